/*
 * Lets the user pick a carpool destination and hands it back to the calling screen as result
 * extras. On start it reads a city and start coordinates from the launching intent, falls back to
 * the device location for the city, and loads the user's past places from the server into a tag
 * list. Typing in the search box runs an asynchronous POI keyword search in the current city.
 * Results fill a list whose rows show the distance from the start point and may hold a grid of
 * sub-POIs. Choosing a history tag, a result row or a sub-POI puts the same extra keys into an
 * intent, sets result code 201 and finishes. The city label can be changed through a region picker
 * built from a downloaded area file.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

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
 * Acts as its own click listener, POI search listener and text watcher. The field city feeds every
 * search and is rewritten by the location callback and by the region picker.
 */
public class CarpoolEndAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {
    /**
     * Reassigned each time a history tag view is inflated, so it only ever points at the most
     * recently built tag.
     */
    private TextView search_tvs;
    private String city;
    private RecyclerView search_address_Rv;
    /**
     * Holds the list from the latest accepted search; the result adapter keeps its own reference
     * to the same list.
     */
    private ArrayList<PoiItem> poiItems;
    /**
     * The only query whose results are shown. onPoiSearched drops any result whose query differs,
     * so answers to older keystrokes arriving late cannot overwrite newer ones.
     */
    private PoiSearch.Query lastQuery;
    private CarpollEndAdapter searchAddressAdapter;
    private EditText search_address_edit;
    /**
     * Sent as the only parameter of the history request; it is null when the "transition"
     * preferences hold no phone entry.
     */
    private String phone;
    private List<HistoryBean> list_end_title;
    private HistoryBean historyBean;
    private LayoutInflater mInflater;
    private TagFlowLayout search_Tagflowlayout;
    private LinearLayout linear_search;
    private TextView    home_city;
    /**
     * Start point of the trip, used only to compute the distance shown on each result row; both
     * default to 0 when the intent lacks them.
     */
    private double startlat, startlng;
    private Intent intent;
    /**
     * Single timestamp shared by the clear button and the city button for debouncing, so a tap on
     * one also delays the other.
     */
    private long lastClick;

    /**
     * The intent must be stored before initView runs, because initView reads the city and start
     * coordinates from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_end_address);
        intent = this.getIntent();
        initView();

    }

    /**
     * Wires the views, settles the current city and starts the history request. The city comes
     * from the intent if it is non-empty; otherwise the location callback fills it in later. Until
     * that callback fires, any search uses whatever city the intent gave.
     */
    private void initView() {
        if (intent != null) {
            city = intent.getStringExtra("city");
            startlat = intent.getDoubleExtra("startlat", 0);
            startlng = intent.getDoubleExtra("startlng", 0);
        }
        // The phone number is read here, before initdata, because initdata puts it into the
        // request body.
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone", null);

        ImageView back = (ImageView) findViewById(R.id.back);
        search_address_edit = (EditText) findViewById(R.id.search_address_edit);
        search_address_Rv = (RecyclerView) findViewById(R.id.search_address_Rv);
        LinearLayout home_City_ll = (LinearLayout) findViewById(R.id.home_City_ll);
        home_City_ll.setOnClickListener(this);
        home_city = (TextView)findViewById(R.id.home_City);
        back.setOnClickListener(this);
        search_address_edit.addTextChangedListener(this);
        ImageView image_delete = (ImageView) findViewById(R.id.image_delete);
        image_delete.setOnClickListener(this);

        mInflater = LayoutInflater.from(this);
        search_Tagflowlayout = (TagFlowLayout) findViewById(R.id.search_Tagflowlayout);
        linear_search = (LinearLayout) findViewById(R.id.linear_search);
        // With no city from the caller, the label and the search city both come from the
        // asynchronous location result rather than being set now.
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
        Log.e("TAG", "initView: ---------" + city);
        initdata();

        // The result list gets its layout manager here, but it has no adapter until the first
        // non-empty search result arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    /**
     * Fetches the user's past destinations and shows them as tappable tags. Only a reply with code
     * 1 and a non-null data array shows the tag area; any other code, or null data, hides it. A
     * missing key in any entry throws JSONException, which ends the loop, skips the UI update and
     * leaves the tag area as the layout inflated it.
     */
    private void initdata() {
        // A fresh list is made on every call, so tags from an earlier response are never kept.
        list_end_title = new ArrayList<>();
        list_end_title.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/placeHistoryV2", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONArray data = res.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                historyBean = new HistoryBean();
                                historyBean.setAddressDetail(jsonObject.getString("addressDetail"));
                                // Coordinates are read as strings and parsed to doubles, so a
                                // numeric value that arrives as text is also accepted.
                                historyBean.setLng(Double.valueOf(jsonObject.getString("lng")));
                                historyBean.setLat(Double.valueOf(jsonObject.getString("lat")));
                                historyBean.setAdcode(jsonObject.getString("adcode"));
                                historyBean.setAdcodeName(jsonObject.getString("adcodeName"));
                                list_end_title.add(historyBean);
                            }
                            // All view changes are posted through runOnUiThread, so they run on
                            // the main thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_search.setVisibility(View.VISIBLE);
                                    // The tag adapter reads labels from list_end_title by position
                                    // rather than from the item passed in; both hold the same
                                    // entries here.
                                    search_Tagflowlayout.setAdapter(
                                            new TagAdapter<HistoryBean>(list_end_title)

                                    {
                                        @Override
                                        public View getView(FlowLayout parent, int position, HistoryBean
                                                historyBean) {
                                            search_tvs = (TextView) mInflater.inflate(R.layout.history_layout,
                                                    search_Tagflowlayout, false);
                                            search_tvs.setText(list_end_title.get(position).getAddressDetail());
                                            return search_tvs;
                                        }
                                    });

                                    // Tapping a tag returns that history entry directly, with no
                                    // search; its stored adcode and adcodeName are passed through
                                    // as they came from the server.
                                    search_Tagflowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                        @Override
                                        public boolean onTagClick(View view, int position, FlowLayout
                                                parent) {
                                            try {
                                                // The keyboard is hidden before finishing so it does
                                                // not stay open over the calling screen.
                                                InputMethodManager imm = (InputMethodManager) getSystemService
                                                        (Context.INPUT_METHOD_SERVICE);
                                                if (imm != null) {
                                                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(),
                                                            0);
                                                }
                                                Intent intent = new Intent();
                                                intent.putExtra("endlat", list_end_title.get(position).getLat());
                                                intent.putExtra("endlng", list_end_title.get(position).getLng());
                                                intent.putExtra("endtitle", list_end_title.get(position).getAddressDetail
                                                        ());
                                                // All three selection paths set endtype to "1" and
                                                // use result code 201, so the caller cannot tell a
                                                // history pick from a search pick by these extras.
                                                intent.putExtra("endtype", "1");
                                                intent.putExtra("endcitycode", list_end_title.get(position).getAdcode());
                                                intent.putExtra("endAdcodeName", list_end_title.get(position)
                                                        .getAdcodeName());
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

    /**
     * Starts one asynchronous keyword search restricted to the categories in mType and to the
     * current city. The query is stored in lastQuery before the search starts, so the listener can
     * recognise its own answer. Each keystroke replaces lastQuery, so only the newest query's
     * results pass the check in onPoiSearched.
     */
    private void doSearchQuery(String keyWord) {
        // Category names joined by "|", the separator the POI search accepts for several types in
        // one query.
        String mType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(keyWord, mType, city);
        lastQuery = query;
        // Asks for the first page, numbered 0, with up to 40 results; later pages are never
        // requested.
        query.setPageSize(40);
        query.setPageNum(0);
        query.requireSubPois(true);// true 代表显示子POI;false 代表不显示子POI
        // Requests the extended result detail, along with sub-POIs, so rows can show the district,
        // the snippet and the child locations.
        query.setExtensions("all");

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        //开启搜索
        poiSearch.searchPOIAsyn();
    }

    /**
     * Handles a search answer. Only result code 1000 is treated as success; any other code shows a
     * toast. A successful answer whose query is not lastQuery is ignored, including every answer
     * that arrives after the box was cleared, since lastQuery is then null. A non-empty result
     * replaces the adapter and hides the history tags. An empty one hides the list but leaves the
     * history tags as they were.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // Query comparison uses equals, so an answer is accepted only for the query
                // object, or an equal one, made by the latest doSearchQuery call.
                if (!poiResult.getQuery().equals(lastQuery)) {
                    return;
                }
                ArrayList<PoiItem> pois = poiResult.getPois();
                poiItems = pois;//POI 数据
                if (pois != null && pois.size() > 0) {
                    linear_search.setVisibility(View.GONE);
                    search_address_Rv.setVisibility(View.VISIBLE);
                    // A new adapter is built for every accepted result, so its rows always show
                    // exactly this result's list.
                    searchAddressAdapter = new CarpollEndAdapter(poiItems, this);
                    search_address_Rv.setAdapter(searchAddressAdapter);
                    searchAddressAdapter.notifyDataSetChanged();
                } else {
                    search_address_Rv.setVisibility(View.GONE);
                    if (searchAddressAdapter != null) {
                        searchAddressAdapter.notifyDataSetChanged();

                    }
                }

            } else {
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }
            }

        } else {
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
     * Decides between history view and search view from the trimmed text. For example "  " counts
     * as empty and brings the history back, while " mall" is searched with its leading space kept,
     * because only the emptiness test trims.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString().trim())) {
            linear_search.setVisibility(View.VISIBLE);
            // Clearing lastQuery makes any search still in flight be ignored when it returns, so
            // the list cannot reappear over the history after the box is emptied.
            lastQuery = null;
            search_address_Rv.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();

            }
        } else {
            doSearchQuery(s.toString());
        }
    }

    /**
     * Text of the downloaded area file, filled by initselectregion and read by showPickerView; it
     * is reset to empty before each read.
     */
    String content = "";

    /**
     * Back hides the keyboard and closes the screen with no result set. The clear and city buttons
     * are debounced against the shared lastClick.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:

                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.image_delete:
                // For example, a city tap at 0 ms sets lastClick; a clear tap at 800 ms is
                // ignored, while one at 1500 ms clears the box.
                long l = System.currentTimeMillis() - lastClick;
                if (l <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Setting empty text goes through afterTextChanged, which restores the history
                // view and cancels interest in pending results.
                search_address_edit.setText("");
                break;
            case R.id.home_City_ll:

                long l2 = System.currentTimeMillis() - lastClick;
                // The city button waits 2000 ms, longer than the clear button's 1000 ms, since
                // each tap starts a download.
                if (l2 <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
        }

    }

    /**
     * Downloads the area file into the external cache directory, or the internal cache when none
     * is available, and then reads it whole into content. The picker is opened on the main thread
     * only after the file was read without error; a missing file or read error logs and opens
     * nothing. The file is downloaded again on every call, so the picker always uses the latest
     * copy.
     */
    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // getExternalCacheDir is called twice; the path comes from the second call's result, or
        // from getCacheDir when the first call returned null.
        final String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        NetworkUtils.download("https://cdn.carpool.example/common/app_common/area.json", absolutePath, "area.json",
                new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Log.e("TAG", "onSuccess: " + res);
                        File file = new File(absolutePath + "/area.json");
                        try {
                            InputStream instream = new FileInputStream(file);
                            InputStreamReader inputreader = new InputStreamReader(instream);
                            BufferedReader buffreader = new BufferedReader(inputreader);
                            String line;
                            content = "";
                            while ((line = buffreader.readLine()) != null) {
                                // Each line gets a newline back, since readLine strips it; the
                                // picker receives the file text line for line.
                                content += line + "\n";

                            }
                            instream.close();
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
     * Opens the region wheel dialog with the area text, and with back and outside-tap dismissal
     * disabled, so only the two buttons close it. Nothing opens if content is empty.
     */
    private void showPickerView() {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("dialog_back", false);
            bundle.putBoolean("dialog_cancelable", false);
            bundle.putBoolean("dialog_cancelable_touch_out_side", false);
            bundle.putString("dialog_left", "取消");
            bundle.putString("dialog_right", "确定");
            bundle.putString("dialog_title", "请选择所在地区");
            bundle.putString("dialog_text", content);
            CityDialogFragment
                    cityDialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
            cityDialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                @Override
                public void onClickLeft(CityDialogFragment wheelDialog, String text) {
                    wheelDialog.dismiss();
                }

                @Override
                public void onValueChanged(CityDialogFragment wheelDialog, String text) {

                }

                // The confirmed text becomes the new search city and label. Results already on
                // screen are not refreshed; the next keystroke searches in the new city.
                @Override
                public void onClickRight(CityDialogFragment wheelDialog, String text, String timeCode, String
                        province, String city) {
                    // A null selection leaves the city unchanged but still closes the dialog.
                    if (text != null) {
                        CarpoolEndAddressActivity.this.city=text;
                        home_city.setText(CarpoolEndAddressActivity.this.city);
                    }
                    wheelDialog.dismiss();
                }
            });
            cityDialogFragment.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //地址
    public class CarpollEndAdapter extends RecyclerView.Adapter<CarpollEndAdapter.ViewHolder> {
        /**
         * Shadows the activity's poiItems; the adapter only ever reads the list passed to its
         * constructor.
         */
        private final List<PoiItem> poiItems;
        private final Context context;

        public CarpollEndAdapter(ArrayList<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @Override
        public CarpollEndAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
            return new CarpollEndAdapter.ViewHolder(inflate);
        }

        /**
         * Binds one result and sets the row's click handler. Any exception while binding hides the
         * keyboard and finishes the screen without setting a result.
         */
        @Override
        public void onBindViewHolder(CarpollEndAdapter.ViewHolder holder, final int position) {
            try {
                holder.address_item_title.setText(poiItems.get(position).getTitle());
                holder.address_item_name.setText(poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
                List<SubPoiItem> subPois = poiItems.get(position).getSubPois();

                LatLonPoint startingpoint = new LatLonPoint(startlat, startlng);
                LatLonPoint dest = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(), poiItems.get(position).getLatLonPoint().getLongitude());
                LatLng strat = new LatLng(startingpoint.getLatitude(), startingpoint.getLongitude());
                LatLng end = new LatLng(dest.getLatitude(), dest.getLongitude());
                // The line distance is in metres and is converted to kilometres with two decimals,
                // for example 1500 m gives "1.50km" and 50 m gives "0.05km".
                float startdistance = AMapUtils.calculateLineDistance(strat, end);
                // The float is turned into a double through its decimal string, so the kilometre
                // value keeps the float's printed digits rather than its wider binary value.
                double v = Double.parseDouble(String.valueOf(startdistance)) / 1000;
                DecimalFormat df = new DecimalFormat("#####0.00");
                String format = df.format(v);
                holder.address_item_distance.setText(format + "km");

                if (subPois != null && subPois.size() > 0) {
                    holder.search_address_son.setVisibility(View.VISIBLE);
                    // Sub-POIs are laid out in a grid of three columns, each backed by its own
                    // adapter that also knows the parent POI.
                    GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
                    holder.search_address_son.setLayoutManager(linearLayoutManager);
                    holder.search_address_son.setHasFixedSize(true);
                    CarpoolEndsonAdapter carpolStartsonAdapter = new CarpoolEndsonAdapter(context, subPois, poiItems.get(position));
                    holder.search_address_son.setAdapter(carpolStartsonAdapter);
                } else {
                    holder.search_address_son.setVisibility(View.GONE);
                }

                holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        // No null check is done on the input service here, unlike the other paths;
                        // this runs outside the bind try block, inside the click handler.
                        imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        Intent intent = new Intent();
                        intent.putExtra("endlat", poiItems.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("endlng", poiItems.get(position).getLatLonPoint().getLongitude());
                        intent.putExtra("endtitle", poiItems.get(position).getTitle());
                        intent.putExtra("endtype", "1");
                        intent.putExtra("endcitycode", poiItems.get(position).getAdCode());
                        // The area name is built by joining the city name and the district name
                        // with no separator.
                        intent.putExtra("endAdcodeName", poiItems.get(position).getCityName() + poiItems.get(position).getAdName
                                ());
                        setResult(201, intent);
                        finish();

                    }
                });
            } catch (Exception e) {
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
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
                address_item_name = (TextView) view.findViewById(R.id.address_item_name);
                address_item_title = (TextView) view.findViewById(R.id.address_item_title);
                address_item_ll = (LinearLayout) view.findViewById(R.id.address_item_ll);
                search_address_son = (RecyclerView) view.findViewById(R.id.search_address_son);
                address_item_distance = (TextView) view.findViewById(R.id.address_item_distance);

            }
        }
    }

    //地址下面的子地址
    public class CarpoolEndsonAdapter extends RecyclerView.Adapter<CarpoolEndsonAdapter.ViewHolder> {
        PoiItem mPoiItem;
        List<SubPoiItem> subPois;
        Context context;

        public CarpoolEndsonAdapter(Context context, List<SubPoiItem> subPois, PoiItem poiItem) {
            this.context = context;
            this.subPois = subPois;
            this.mPoiItem = poiItem;
        }

        @Override
        public CarpoolEndsonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_son_item, parent, false);
            return new CarpoolEndsonAdapter.ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(CarpoolEndsonAdapter.ViewHolder holder, final int position) {
            // An empty sub name leaves the text view with whatever text it already has.
            if (!TextUtils.isEmpty(subPois.get(position).getSubName())) {
                holder.address_son_tv.setText(subPois.get(position).getSubName());
            }

            holder.relative_address_son.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("endlat", subPois.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("endlng", subPois.get(position).getLatLonPoint().getLongitude());
                        // The returned title joins the parent title and the sub name with "-", so
                        // the caller can show which part of the place was chosen.
                        intent.putExtra("endtitle", mPoiItem.getTitle() + "-" + subPois.get(position).getSubName());
                        intent.putExtra("endtype", "1");
                        // Adcode and area name come from the parent POI, since only the
                        // coordinates and name are taken from the sub-POI.
                        intent.putExtra("endcitycode", mPoiItem.getAdCode());
                        intent.putExtra("endAdcodeName", mPoiItem.getCityName() + mPoiItem.getAdName());
                        setResult(201, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return subPois.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView address_son_tv;
            RelativeLayout relative_address_son;

            public ViewHolder(View itemView) {
                super(itemView);
                address_son_tv = (TextView) itemView.findViewById(R.id.address_son_tv);
                relative_address_son = (RelativeLayout) itemView.findViewById(R.id.relative_address_son);
            }
        }
    }
}
