/*
 * Lets the user pick a carpool starting point and returns it to the calling screen as an activity
 * result. On creation it reads the city and the current start coordinates from the launching
 * intent, then posts the stored phone number to load previously used places, which appear as
 * tappable tags. Each edit of the search box starts an asynchronous POI search in the chosen city,
 * and the results fill a two-level list: places, each with a grid of sub-places. Tapping a tag, a
 * place or a sub-place sets result code 200 with the same six extras and finishes. The city label
 * can also be changed through a region picker built from a downloaded JSON file.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.SubPoiItem;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.FlowLayout;
import com.quarilor.consumer_android.Custom.TagAdapter;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Custom.WheelDialog.CityDialogFragment;
import com.quarilor.consumer_android.Entity.HistoryBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the header views, the POI search callback and the
 * text watcher of the search box, so all three flows run through methods of this class.
 */
public class CarpoolStartAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {
    private EditText search_address_edit;
    private RecyclerView search_address_Rv;
    private CarpollStartAdapter searchAddressAdapter;
    private String city;
    private ArrayList<PoiItem> poiItems;
    /**
     * Newest query sent; onPoiSearched compares each response against it to drop answers to older
     * keystrokes.
     */
    private PoiSearch.Query lastQuery;
    /**
     * Time of the last accepted tap, shared by the clear button and the city selector for their
     * debounce checks.
     */
    private long lastClick;
    private TextView home_city;
    /**
     * Origin for the distance shown on each result row; both stay 0 when the intent lacks them, so
     * distances are then measured from latitude 0, longitude 0.
     */
    private double startlat;
    private double startlng;
    private Intent intent;
    private LinearLayout linear_search;
    private TagFlowLayout search_Tagflowlayout;
    private LayoutInflater mInflater;
    private HistoryBean historyBean;
    /**
     * History places from the server; the tag adapter and the tag click handler both index into
     * this list by position.
     */
    private List<HistoryBean> list_start_title;
    private TextView search_tvs;
    /**
     * Read from the "transition" preferences and may be null if nothing was stored there.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_search_address);
        intent = getIntent();
        initView();
    }

    /**
     * Runs once from onCreate and needs the intent already stored, since it reads the extras
     * before wiring views and starting the history request.
     */
    private void initView() {
        // 记录上一级页面传来的值
        if (intent != null) {
            city = intent.getStringExtra("city");
            startlat = intent.getDoubleExtra("startlat", 0);
            startlng = intent.getDoubleExtra("startlng", 0);
        }
        // The phone number is read before initdata is called because that request sends it as its
        // only parameter.
        SharedPreferences transition = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = transition.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        search_address_edit = findViewById(R.id.search_address_edit);
        search_address_Rv = findViewById(R.id.search_address_Rv);
        LinearLayout home_City_ll = findViewById(R.id.home_City_ll);
        home_City_ll.setOnClickListener(this);
        home_city = findViewById(R.id.home_City);
        back.setOnClickListener(this);
        search_address_edit.addTextChangedListener(this);
        ImageView image_delete = findViewById(R.id.image_delete);
        image_delete.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        search_Tagflowlayout = findViewById(R.id.search_Tagflowlayout);
        linear_search = findViewById(R.id.linear_search);
        // Without a city in the intent the label starts blank and is filled only when the location
        // callback arrives; a search typed before then is built with whatever city holds at that
        // moment.
        if (TextUtils.isEmpty(city)) {
            AMapLocUtils aMapLocUtils = new AMapLocUtils();
            aMapLocUtils.getLonLat(this, new AMapLocUtils.LonLatListener() {
                @Override
                public void getLonLat(AMapLocation aMapLocation) {
                    city = aMapLocation.getCity();
                    home_city.setText(city);
                }
            });
        } else {
            home_city.setText(city);
        }
        //获取起点常用地点
        initdata();

        // Results use a vertical list; the sub-place grids inside each row get their own grid
        // managers in the adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    /**
     * Asks the server for the user's previously used start places and shows them as tags, or hides
     * the history block when the reply code is not 1 or data is null.
     */
    private void initdata() {
        list_start_title = new ArrayList<>();
        list_start_title.clear();
        HashMap<String, String> params = new HashMap<>();
        // The phone is posted as the only parameter, even when it is null.
        params.put("phone", phone);
        NetworkUtils.sendPost("https://api.ridehail.example/userCarpool/order/placeHistoryV2", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    // Only code 1 counts as success; any other code hides the history block.
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONArray data = res.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                historyBean = new HistoryBean();
                                historyBean.setAddressDetail(jsonObject.getString("addressDetail"));
                                // Coordinates are read as strings and parsed, so a reply value of
                                // "30.5" becomes the double 30.5.
                                historyBean.setLng(Double.parseDouble(jsonObject.getString("lng")));
                                historyBean.setLat(Double.parseDouble(jsonObject.getString("lat")));
                                historyBean.setAdcode(jsonObject.getString("adcode"));
                                historyBean.setAdcodeName(jsonObject.getString("adcodeName"));
                                list_start_title.add(historyBean);
                            }
                            // The view changes are posted to the main thread so they run there
                            // whatever thread delivers the network callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_search.setVisibility(View.VISIBLE);
                                    // An empty data array still makes the block visible, with a
                                    // tag layout holding no tags.
                                    search_Tagflowlayout.setAdapter(new TagAdapter<HistoryBean>(list_start_title) {
                                        @Override
                                        public View getView(FlowLayout parent, int position, HistoryBean o) {
                                            search_tvs = (TextView) mInflater.inflate(R.layout.history_layout, search_Tagflowlayout, false);
                                            search_tvs.setText(list_start_title.get(position).getAddressDetail());
                                            return search_tvs;
                                        }
                                    });
                                    // A tag returns the stored history fields rather than running
                                    // a search, so the coordinates and area code come straight
                                    // from the server reply.
                                    search_Tagflowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                        @Override
                                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                                            try {
                                                Log.e("TAG", "onTagClick: -----" + list_start_title.get(position).getAdcode());
                                                Intent intent = new Intent();
                                                // These six extras with result code 200 form the
                                                // reply the caller reads; the two adapter click
                                                // handlers below fill the same keys.
                                                intent.putExtra("startlat", list_start_title.get(position).getLat());
                                                intent.putExtra("startlng", list_start_title.get(position).getLng());
                                                intent.putExtra("title", list_start_title.get(position).getAddressDetail());
                                                intent.putExtra("type", "0");
                                                intent.putExtra("citycode", list_start_title.get(position).getAdcode());
                                                intent.putExtra("startAdcodeName", list_start_title.get(position).getAdcodeName());
                                                setResult(200, intent);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return true;
                                        }
                                    });
                                }
                            });

                        } else {
                            // A null data field also hides the history block, the same as a
                            // failing code.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_search.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                linear_search.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts one asynchronous POI search for the trimmed keyword; the answer arrives in
     * onPoiSearched, and nothing here cancels a search already in flight.
     */
    private void doSearchQuery(String keyWord) {
        // The category list is joined with '|' and limits which kinds of places the search
        // returns.
        String searh_mType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(keyWord, searh_mType, city);
        // Recorded before the search starts so the response check in onPoiSearched always sees the
        // newest query.
        lastQuery = query;
        // Only the first page, of up to 40 places, is requested; there is no paging past it.
        query.setPageSize(40);
        query.setPageNum(0);
        // Sub-places are requested so the second-level grid in each result row has data.
        query.requireSubPois(true);
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Code 1000 is the only one handled as a result; any other code refreshes the current list and
     * shows a toast instead.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Typing "ab" sends one query for "a" and a second for "ab"; if the "a" answer
                // arrives last it no longer equals lastQuery and is discarded. After the box is
                // cleared lastQuery is null, so every pending answer is dropped.
                if (!poiResult.getQuery().equals(lastQuery)) {
                    return;
                }
                poiItems = poiResult.getPois();
                // A non-empty result replaces the history block with a new adapter over the
                // returned list.
                if (poiItems != null && poiItems.size() > 0) {
                    linear_search.setVisibility(View.GONE);
                    search_address_Rv.setVisibility(View.VISIBLE);
                    searchAddressAdapter = new CarpollStartAdapter(poiItems, this);
                    search_address_Rv.setAdapter(searchAddressAdapter);
                    searchAddressAdapter.notifyDataSetChanged();
                } else {
                    // An empty result swaps in an empty adapter only if one was set earlier; on
                    // the first search the list is simply left as it was.
                    if (searchAddressAdapter != null) {
                        searchAddressAdapter = new CarpollStartAdapter(poiItems != null ? poiItems : new ArrayList<PoiItem>(), this);
                        search_address_Rv.setAdapter(searchAddressAdapter);
                    }
                }
            } else { //返回 0 条
                // A null result or query only refreshes the existing list, so its rows stay the
                // same.
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }
            }
        } else { //返回错误
            // Failed searches leave the previous rows in place.
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
            ToastUtils.showToast(this, "未搜索出数据");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, so each keystroke that leaves text starts a new search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so "   " brings back the history tags just as an
        // empty box does.
        if (TextUtils.isEmpty(s.toString().trim())) {
            linear_search.setVisibility(View.VISIBLE);
            // Clearing lastQuery makes onPoiSearched ignore any search still in flight, so it
            // cannot bring the result list back over the history tags.
            lastQuery = null;
            search_address_Rv.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            // The search text is trimmed, so "  mall " searches for "mall".
            doSearchQuery(s.toString().trim());
        }
    }

    /**
     * The back button hides the keyboard before finishing so it does not stay open over the
     * previous screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.image_delete:
                // Taps within 1000 ms of the last accepted tap are ignored.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                search_address_edit.setText("");
                break;
            case R.id.home_City_ll:
                // The city selector needs 2000 ms since the last accepted tap, counting
                // clear-button taps too: clearing at 0 ms and opening the city list at 1500 ms
                // ignores the second tap.
                if (System.currentTimeMillis() - lastClick <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
        }
    }

    // 地区数据（area.json 内容）
    String content = "";

    /**
     * Downloads the region file and, once it has been read into content, opens the region picker
     * on the main thread.
     */
    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // The external cache directory is used when available, otherwise the app's internal cache.
        String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        NetworkUtils.download("https://files.ridehail.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("TAG", "onSuccess: " + s);
                // The path is built the same way as the download target, so it names the file just
                // saved.
                File file = new File(absolutePath + "/area.json");
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    // Reset before reading so a second picker opening does not append to the text
                    // of the first.
                    content = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        // Each line gets a newline back, since readLine strips it.
                        content += line + "\n";
                    }
                    instream.close();//关闭输入流
                    // The dialog is shown from the main thread because the download callback may
                    // arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPickerView();
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the city picker dialog fed with the file text; any exception while building or showing
     * it is caught and only logged.
     */
    private void showPickerView() {// 弹出选择器
        try {
            // An empty file or failed read leaves content empty, and then no dialog is shown.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            Bundle bundle = new Bundle();
            // All three flags are false, so the picker can only be closed by its left or right
            // button.
            bundle.putBoolean("dialog_back", false);
            bundle.putBoolean("dialog_cancelable", false);
            bundle.putBoolean("dialog_cancelable_touch_out_side", false);
            bundle.putString("dialog_left", "取消");
            bundle.putString("dialog_right", "确定");
            bundle.putString("dialog_title", "请选择所在地区");
            // The raw file text is passed whole for the dialog to parse.
            bundle.putString("dialog_text", content);
            final CityDialogFragment dialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
            dialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                @Override
                public void onClickLeft(CityDialogFragment dialog, String value) {
                    dialog.dismiss();
                }

                @Override
                public void onValueChanged(CityDialogFragment dialog, String value) {
                }

                @Override
                public void onClickRight(CityDialogFragment dialog, String s, String proviceCode, String cityCode, String areaId) {
                    if (s != null) {
                        // Only the picked name is kept; the province, city and area codes are
                        // ignored, and the next search uses the new city.
                        city = s;
                        home_city.setText(city);
                    }
                    dialog.dismiss();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 第二级adapter定义
    public class CarpollStartsonAdapter extends RecyclerView.Adapter<CarpollStartsonAdapter.ViewHolder> {

        /**
         * Binds the sub-places of one parent place into a grid; the parent is kept so a tap can
         * return its area code and names.
         */
        Context context;
        List<SubPoiItem> subPois;
        PoiItem mPoiItem;

        /**
         * The list is held as given, so getItemCount reflects its current size.
         */
        public CarpollStartsonAdapter(Context context, List<SubPoiItem> subPois, PoiItem mPoiItem) {
            this.context = context;
            this.subPois = subPois;
            this.mPoiItem = mPoiItem;
        }

        @Override
        public CarpollStartsonAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_son_item, viewGroup, false);
            return new ViewHolder(inflate);
        }

        /**
         * Inflates one grid cell per sub-place from the child item layout.
         */
        @Override
        public void onBindViewHolder(CarpollStartsonAdapter.ViewHolder holder, final int position) {
            // An empty sub-name leaves the text view untouched.
            if (!TextUtils.isEmpty(subPois.get(position).getSubName())) {
                holder.address_son_tv.setText(subPois.get(position).getSubName());
            }
            holder.relative_address_son.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("startlat", subPois.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("startlng", subPois.get(position).getLatLonPoint().getLongitude());
                        // The title joins the parent and sub-place names with a dash, for example
                        // "Station-North Exit".
                        intent.putExtra("title", mPoiItem.getTitle() + "-" + subPois.get(position).getSubName());
                        intent.putExtra("type", "0");
                        intent.putExtra("citycode", mPoiItem.getAdCode());
                        // Area code and area name come from the parent, because the sub-place data
                        // used here carries only its name and coordinates.
                        intent.putExtra("startAdcodeName", mPoiItem.getCityName() + mPoiItem.getAdName());
                        // A failure while building the reply is logged and the screen stays open.
                        setResult(200, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


        }

        @Override
        public int getItemCount() {
            // One grid cell per sub-place.
            return subPois.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView address_son_tv;
            RelativeLayout relative_address_son;

            public ViewHolder(View itemView) {
                super(itemView);
                address_son_tv = itemView.findViewById(R.id.address_son_tv);
                relative_address_son = itemView.findViewById(R.id.relative_address_son);
            }
        }
    }

    // 第一级adapter定义
    public class CarpollStartAdapter extends RecyclerView.Adapter<CarpollStartAdapter.ViewHolder> {
        /**
         * Binds each search result as a row with title, area and address line, straight-line
         * distance from the start point and an optional grid of sub-places.
         */
        private final Context context;
        private final List<PoiItem> poiItems;

        public CarpollStartAdapter(ArrayList<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @Override
        public CarpollStartAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates one result row from the place item layout.
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_item, viewGroup, false);
            return new ViewHolder(inflate);
        }


        /**
         * Each bind creates a new click listener and, when sub-places exist, a new grid adapter,
         * so recycled rows always show the current place.
         */
        @Override
        public void onBindViewHolder(CarpollStartAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                holder.address_item_title.setText(poiItems.get(position).getTitle());
                // Area name and snippet are joined with no separator.
                holder.address_item_name.setText(poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
                List<SubPoiItem> subPois = poiItems.get(position).getSubPois();
                // Distance is measured from the start coordinates passed into this screen, not
                // from the current location.
                LatLonPoint startingpoint = new LatLonPoint(startlat, startlng);
                LatLonPoint dest = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(), poiItems.get(position).getLatLonPoint().getLongitude());
                LatLng strat = new LatLng(startingpoint.getLatitude(), startingpoint.getLongitude());
                LatLng end = new LatLng(dest.getLatitude(), dest.getLongitude());
                // The straight-line distance comes back in metres as a float.
                float startdistance = AMapUtils.calculateLineDistance(strat, end);
                // Going through String.valueOf keeps the float's printed digits: 1534.7 m becomes
                // 1.5347 km.
                double v1 = Double.parseDouble(String.valueOf(startdistance)) / 1000;
                // The pattern always shows two decimals and at least one integer digit, so 1.5347
                // becomes "1.53km" and 0 m becomes "0.00km".
                DecimalFormat df = new DecimalFormat("#####0.00");
                String format = df.format(v1);
                holder.address_item_distance.setText(format + "km");
                // The sub-place grid shows only when the place returned sub-places; otherwise it
                // is hidden so a recycled row cannot show an old grid.
                if (subPois != null && subPois.size() != 0) {
                    holder.search_address_son.setVisibility(View.VISIBLE);
                    // Three columns per row of sub-places.
                    GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
                    holder.search_address_son.setLayoutManager(linearLayoutManager);
                    holder.search_address_son.setHasFixedSize(true);
                    // The parent place is passed along so a sub-place tap can return the parent's
                    // area data.
                    CarpollStartsonAdapter adapter = new CarpollStartsonAdapter(context, subPois, poiItems.get(position));
                    holder.search_address_son.setAdapter(adapter);
                } else {
                    holder.search_address_son.setVisibility(View.GONE);
                }
                // Tapping the row returns the place itself, with title, area code and city plus
                // area name as the reply fields.
                holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("startlat", poiItems.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("startlng", poiItems.get(position).getLatLonPoint().getLongitude());
                        intent.putExtra("title", poiItems.get(position).getTitle());
                        intent.putExtra("type", "0");
                        intent.putExtra("citycode", poiItems.get(position).getAdCode());
                        intent.putExtra("startAdcodeName", poiItems.get(position).getCityName() + poiItems.get(position).getAdName());
                        setResult(200, intent);
                        finish();
                    }
                });

            } catch (Exception e) {
                // Any exception while binding closes the screen after hiding the keyboard, without
                // setting a result.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            // One row per place in the result list.
            return poiItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView address_item_name;
            private final TextView address_item_title;
            private final LinearLayout address_item_ll;
            private final RecyclerView search_address_son;
            private final TextView address_item_distance;

            public ViewHolder(View view) {
                super(view);
                address_item_name = view.findViewById(R.id.address_item_name);
                address_item_title = view.findViewById(R.id.address_item_title);
                address_item_ll = view.findViewById(R.id.address_item_ll);
                search_address_son = view.findViewById(R.id.search_address_son);
                address_item_distance = view.findViewById(R.id.address_item_distance);
            }
        }
    }

}
