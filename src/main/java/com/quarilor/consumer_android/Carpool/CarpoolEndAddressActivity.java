/*
 * Lets the user choose a carpool destination and hands it back to the calling activity with result
 * code 201. On start it fetches recent destinations for the stored phone number and shows them as
 * tags. While the search field holds non-blank text, each edit starts an asynchronous POI search
 * in the current city, and the results fill a RecyclerView. The city comes from the intent,
 * otherwise from a location fix, and can be changed in a wheel dialog built from a downloaded
 * region file. Tapping a tag or a result row finishes the activity with the same extras: endlat,
 * endlng, endtitle, endtype "1", endcitycode and endAdcodeName.
 */
package com.quarilor.consumer_android.Carpool;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quarilor.consumer_android.Adapter.TagAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.FlowLayout;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Custom.WheelDialog.CityDialogFragment;
import com.quarilor.consumer_android.Entity.HistoryBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, text and POI listener, so city, lastQuery, poiItems and the
 * adapter are fields shared by all these callbacks.
 */
public class CarpoolEndAddressActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener {
    private RecyclerView search_address_Rv;
    /**
     * Holds the latest accepted POI page. The current adapter was built over this same list
     * object, so clearing it in place and then notifying the adapter empties the rows on screen.
     */
    private ArrayList<PoiItem> poiItems;
    /**
     * Only the query from the most recent doSearchQuery call is kept. onPoiSearched drops any
     * result whose query is not equal to it, so a late reply to earlier typing cannot replace
     * newer rows.
     */
    private PoiSearch.Query lastQuery;
    private TextView home_city;
    /**
     * Search city. It comes from the intent extra, the location fix or the dialog, and stays null
     * until the location callback runs when no extra was given.
     */
    private String city;
    private EditText search_address_edit;
    /**
     * Text of the downloaded region file. initselectregion fills it and showPickerView reads it.
     */
    String content = "";
    private CarpollEndAdapter searchAddressAdapter;
    /**
     * The city button and the clear button share this timestamp, so a click on one also blocks the
     * other. For example, if clear is pressed at t, a city press at t+1500 is ignored because 1500
     * <= 2000.
     */
    private long lastClick;
    private TagFlowLayout search_Tagflowlayout;
    /**
     * History entries in server order; tag positions index straight into this list.
     */
    private List<HistoryBean> list_end_title;
    private LayoutInflater mInflater;
    private TextView search_tvs;
    private LinearLayout linear_search;
    private HistoryBean historyBean;
    /**
     * Read from the "transition" preferences and sent unchanged as the history request's phone
     * parameter, even when null.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_end_address);
        // A missing or empty extra makes initView look up the city from the device location
        // instead.
        city = getIntent().getStringExtra("city");
        initView();
    }

    private void initView() {
        SharedPreferences preferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
        // Must be read before initdata runs below, because the history request sends it.
        phone = preferences.getString("phone", null);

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
        //定位当前城市
        if (TextUtils.isEmpty(city)) {
            // The location fix fills both the label and the field city, so searches use the
            // city shown until another is picked in the dialog.
            new AMapLocUtils().getLonLat(this, new AMapLocUtils.LonLatListener() {
                @Override
                public void getLonLat(AMapLocation aMapLocation) {
                    city = aMapLocation.getCity();
                    home_city.setText(city);
                }
            });
        } else {
            home_city.setText(city);
        }
        // poiItems is set to an empty list right after this, so the text and POI callbacks find a
        // non-null list before any search result arrives.
        initdata();
        poiItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        search_address_Rv.setHasFixedSize(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 初始化最近搜索
     */
    private void initdata() {
        // A fresh list on each call. The tag adapter and tag click listener built below read this
        // field when they run, not a copy.
        list_end_title = new ArrayList<>();
        list_end_title.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        // Posts the phone number; the reply is expected to hold a "result" string and a "data"
        // array of address objects.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/placeHistoryV2", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject Response) {
                try {
                    // Only the exact string "true" counts as success. Any other result, or a null
                    // data field, hides the history panel.
                    if (Response.getString("result").equals("true")) {
                        if (!Response.isNull("data")) {
                            JSONArray data = Response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                // The historyBean field is reassigned each iteration, so every
                                // list entry is a separate object.
                                historyBean = new HistoryBean();
                                historyBean.setAddressDetail(jsonObject.getString("addressDetail"));
                                // Coordinates arrive as strings and are parsed to Double. A
                                // missing key throws JSONException, which ends the loop before the
                                // UI update is posted, so no tags are shown.
                                historyBean.setLng(Double.valueOf(jsonObject.getString("lng")));
                                historyBean.setLat(Double.valueOf(jsonObject.getString("lat")));
                                historyBean.setAdcode(jsonObject.getString("adcode"));
                                historyBean.setAdcodeName(jsonObject.getString("adcodeName"));
                                list_end_title.add(historyBean);
                            }
                            // Showing the panel and attaching the adapter are posted with
                            // runOnUiThread, after the whole array has been parsed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_search.setVisibility(View.VISIBLE);
                                    // Each tag inflates history_layout and shows that entry's
                                    // addressDetail, looked up by position.
                                    search_Tagflowlayout.setAdapter(new TagAdapter<HistoryBean>(list_end_title) {
                                        @Override
                                        public View getView(FlowLayout parent, int position, HistoryBean s) {
                                            search_tvs = (TextView) mInflater.inflate(R.layout.history_layout, search_Tagflowlayout,
                                                    false);
                                            search_tvs.setText(list_end_title.get(position).getAddressDetail());
                                            return search_tvs;
                                        }
                                    });
                                    // Tapping a tag returns the stored entry. endAdcodeName is the
                                    // server's adcodeName as received, not rebuilt from names.
                                    search_Tagflowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                        @Override
                                        public boolean onTagClick(View view, final int position, FlowLayout parent) {
                                            //隐藏软键盘
                                            try {
                                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                                                Intent intent = new Intent();
                                                intent.putExtra("endlat", list_end_title.get(position).getLat());
                                                intent.putExtra("endlng", list_end_title.get(position).getLng());
                                                intent.putExtra("endtitle", list_end_title.get(position).getAddressDetail());
                                                intent.putExtra("endtype", "1");
                                                intent.putExtra("endcitycode", list_end_title.get(position).getAdcode());
                                                intent.putExtra("endAdcodeName", list_end_title.get(position).getAdcodeName());
                                                // Uses the same result code and extra keys as a POI
                                                // row, so the caller can treat both sources alike.
                                                setResult(201, intent);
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

    private void doSearchQuery(String keyWord) {
        // POI type filter: category names joined with "|", which limit the search to these types.
        String mType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        // city is passed as it stands, so a search typed before the location fix arrives runs with
        // a null city.
        PoiSearch.Query query = new PoiSearch.Query(keyWord, mType, city);
        lastQuery = query;
        // Asks for the first page (pages start at 0) of at most 40 items, with the "all"
        // extensions setting for fuller item details.
        query.setPageSize(40);
        query.setPageNum(0);
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 is handled; any other code leaves the list and adapter as they were.
        if (rCode == 1000) {
            // If the field was emptied after the query was sent, this result is ignored and the
            // shared list is cleared instead.
            if (!TextUtils.isEmpty(search_address_edit.getText().toString())) {
                if (result != null && result.getQuery() != null) {
                    // Stale replies are discarded here by comparing with lastQuery.
                    if (!result.getQuery().equals(lastQuery)) {
                        return;
                    }
                    // 取得第一页的poiitem数据，页数从数字0开始
                    poiItems = result.getPois();
                    Log.e("TAG", "onPoiSearchedasa: " + poiItems.toString());
                    // With an empty page, poiItems now points to that page while the adapter keeps
                    // its older list, so the previous rows stay on screen.
                    if (poiItems != null && poiItems.size() > 0) {
                        // The untrimmed text is known to be non-empty here, so this branch is
                        // reached only for whitespace-only text with no history. For example, "  "
                        // with no history entries clears the rows instead of showing results.
                        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim()) && list_end_title.size() <= 0) {
                            if (poiItems != null) {
                                poiItems.clear();
                            } else {
                                poiItems = new ArrayList<>();
                            }
                            if (searchAddressAdapter != null) {
                                searchAddressAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Hides the history panel and builds a new adapter over this page on
                            // every accepted result, rather than notifying the old one.
                            linear_search.setVisibility(View.GONE);
                            searchAddressAdapter = new CarpollEndAdapter(poiItems, CarpoolEndAddressActivity.this);
                            search_address_Rv.setAdapter(searchAddressAdapter);
                        }
                    }

                }
            } else {
                // Clears the list the adapter shares, then notifies it so the rows disappear.
                if (poiItems != null) {
                    poiItems.clear();
                }
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }

            }

        }
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only text shows the history panel, hides the keyboard and clears the
        // results. Any other text is searched untrimmed, so " a" searches " a" while "   " starts
        // no search.
        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
            Log.e("TAG", "sssonTextChanged1: ");
            linear_search.setVisibility(View.VISIBLE);
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            if (poiItems != null) {
                poiItems.clear();
            } else {
                poiItems = new ArrayList<>();
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            Log.e("TAG", "sssonTextChanged2: ");
            // Every edit starts a new query with no delay. Only the one still in lastQuery will be
            // shown.
            doSearchQuery(s.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Hides the keyboard before closing so it does not stay open over the previous
                // screen.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                finish();
                break;
            case R.id.home_City_ll:
                // Ignores presses within 2000 ms of the last city or clear press, since each press
                // downloads the region file again.
                if (System.currentTimeMillis() - lastClick <= 2000) return;
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
            case R.id.image_delete:
                if (System.currentTimeMillis() - lastClick <= 1000) return;
                lastClick = System.currentTimeMillis();
                // Setting empty text runs afterTextChanged, which restores the history panel and
                // clears the results.
                search_address_edit.setText("");
                break;
        }
    }

    /**
     * 选择城市
     */
    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // Uses the external cache directory when present, otherwise internal cache.
        String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        // Downloads the region file into the cache directory each time the picker is opened, then
        // reads it back from that path.
        NetworkUtils.download("https://assets.carpool.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAG", "onSuccess: " + response);
                // The path is rebuilt from the same directory and the "area.json" name given to
                // the download call.
                File file = new File(absolutePath + "/area.json");
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;

                    //分行读取
                    content = "";
                    while ((line = buffreader.readLine()) != null) {
                        // Each line is added onto the field content rather than a local string.
                        // showPickerView reads the field, which is reset before each read.
                        content += line + "\n";
                    }
                    instream.close();
                    // The picker is shown on the UI thread only after the whole file has been read
                    // into content.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPickerView();
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        });

    }

    /**
     * 加载选择框
     */
    private void showPickerView() {// 弹出选择器
        try {
            // Empty or null content shows no dialog.
            if (content == null || content.equals("")) {

            } else {
                // Dialog settings go in as bundle keys, and the whole region file text is passed
                // as dialog_text.
                Bundle bundle = new Bundle();
                bundle.putBoolean("dialog_back", false);
                bundle.putBoolean("dialog_cancelable", false);
                bundle.putBoolean("dialog_cancelable_touch_out_side", false);
                bundle.putString("dialog_left", "取消");
                bundle.putString("dialog_right", "确定");
                bundle.putString("dialog_title", "请选择所在地区");
                bundle.putString("dialog_text", content);
                CityDialogFragment wheelDialogFragment = CityDialogFragment.newInstance(
                        CityDialogFragment.class, bundle);
                wheelDialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                    @Override
                    public void onClickRight(CityDialogFragment wheelDialog, String text, String provinceCode, String cityCode, String countyCode) {
                        if (text != null) {
                            city = text;
                            home_city.setText(city);
                        }
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onClickLeft(CityDialogFragment wheelDialog, String text) {
                        // The left button only closes the dialog and leaves city unchanged.
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onValueChanged(CityDialogFragment wheelDialog, String text) {

                    }


                });

                wheelDialogFragment.show(getSupportFragmentManager(), "");


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Inner, non-static adapter, so row clicks can use the activity's search field, setResult and
     * finish. It keeps the list reference it was given, which is why clearing the activity's
     * poiItems also empties it.
     */
    public class CarpollEndAdapter extends RecyclerView.Adapter<CarpollEndAdapter.ViewHolder>{
        private Context context;
        /**
         * Shadows the activity's poiItems field; inside this adapter the name always means the
         * list passed to the constructor.
         */
        private List<PoiItem> poiItems;

        public CarpollEndAdapter(ArrayList<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.address_item_title.setText(poiItems.get(position).getTitle());
            // Joins province, city, district and title with no separator, for example province
            // "A", city "B", district "C" and title "D" give "ABCD".
            holder.address_item_name.setText(poiItems.get(position).getProvinceName() + poiItems.get(position).getCityName() + poiItems.get(position).getAdName() + poiItems.get(position).getTitle());
            // The listener is set again on every bind and captures the position of that bind.
            holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                    Intent intent = new Intent();
                    // Coordinates come from the item's LatLonPoint, while history tags use stored
                    // lat and lng values.
                    intent.putExtra("endlat", poiItems.get(position).getLatLonPoint().getLatitude());
                    intent.putExtra("endlng", poiItems.get(position).getLatLonPoint().getLongitude());
                    intent.putExtra("endtitle", poiItems.get(position).getTitle());
                    intent.putExtra("endtype", "1");
                    intent.putExtra("endcitycode", poiItems.get(position).getAdCode());
                    // Built from city name plus district name, unlike history tags, which return
                    // the server's adcodeName.
                    intent.putExtra("endAdcodeName", poiItems.get(position).getCityName() + poiItems.get(position).getAdName());
                    setResult(201, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so a clear done by the activity shows up once
            // notifyDataSetChanged runs.
            return poiItems.size();
        }

        /**
         * Looks up the title, full-address and clickable row views once per inflated row so
         * binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView address_item_title;
            private final TextView address_item_name;
            private final LinearLayout address_item_ll;

            public ViewHolder(View itemView) {
                super(itemView);
                address_item_name = itemView.findViewById(R.id.address_item_name);
                address_item_title = itemView.findViewById(R.id.address_item_title);
                address_item_ll = itemView.findViewById(R.id.address_item_ll);
            }
        }
    }
}
