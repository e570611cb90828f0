/*
 * Lets the user pick a start point or a destination by keyword search against the AMap POI search,
 * limited to a chosen city. Each edit of the search box starts an asynchronous query, and
 * onPoiSearched shows its result only if that query is still the latest one held in lastQuery.
 * Each result row shows its straight-line distance from a starting point and may list sub-POIs in
 * a nested grid. Tapping a row or sub-POI either opens ConfirmCallActivity (when hint is
 * "destination") or returns the place to the caller through setResult. The city can be changed
 * through a picker dialog filled from a downloaded area file, and the new value is used by the
 * next search.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.SubPoiItem;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.WheelDialog.CityDialogFragment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {

    /**
     * Built from double extras with String.valueOf, so a missing extra becomes "0.0"; these
     * strings are forwarded unchanged to ConfirmCallActivity in destination mode.
     */
    private String StartLat;
    private String StartLng;
    private String StartTitle;
    /**
     * Used as the city filter of every search query; replaced by the county picked in the region
     * dialog.
     */
    private String city;
    /**
     * "address" only changes the box hint and the title; "destination" selects the
     * forward-to-ConfirmCallActivity branch on tap. Any other value shows the destination texts
     * but takes the setResult branch when tapped.
     */
    private String hint;
    private Intent intent;
    private EditText search_address_edit;
    private RecyclerView search_address_Rv;
    private ArrayList<PoiItem> poiItems;
    /**
     * The query most recently sent; responses for any other query are dropped, and it is set to
     * null when the box is cleared so that responses still in flight are dropped too.
     */
    private PoiSearch.Query lastQuery;
    private SearchAddressAdapter searchAddressAdapter;
    private TextView home_city;
    private String username;
    private String AdCode;
    /**
     * Origin for the distance shown in each row; stays 0.0 when the extra is absent.
     */
    private double startingpoint_lat;
    private double startingpoint_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        // The launching intent is kept before initView, which reads every extra from it.
        intent = getIntent();
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        search_address_edit = findViewById(R.id.search_address_edit);
        search_address_Rv = findViewById(R.id.search_address_Rv);
        LinearLayout home_City_ll = findViewById(R.id.home_City_ll);
        TextView title = findViewById(R.id.title);
        home_City_ll.setOnClickListener(this);
        home_city = findViewById(R.id.home_City);
        back.setOnClickListener(this);
        search_address_edit.addTextChangedListener(this);

        if (intent != null) {
            StartLat = String.valueOf(intent.getDoubleExtra("startlat", 0.0));
            StartLng = String.valueOf(intent.getDoubleExtra("startlng", 0.0));
            StartTitle = intent.getStringExtra("starttitle");
            city = intent.getStringExtra("city");
            hint = intent.getStringExtra("hint");
            username = intent.getStringExtra("username");
            AdCode = intent.getStringExtra("adCode");
            startingpoint_lat = intent.getDoubleExtra("startingpoint_lat",0.0);
            startingpoint_lng = intent.getDoubleExtra("startingpoint_lng",0.0);
        }
        // With no city extra a placeholder is shown, and searches are sent with a null city until
        // one is picked.
        if (city != null) {
            home_city.setText(city);
        } else {
            home_city.setText("请选择地区");
        }
        if (TextUtils.equals(hint, "address")) {
            search_address_edit.setHint("您在哪儿");
            title.setText("选择起始地");
        } else {
            search_address_edit.setHint("您要去哪儿");
            title.setText("选择目的地");
        }

        // No adapter is attached until the first non-empty search result arrives.
        poiItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    /**
     * Builds a query for page 0 with up to 40 items, asks for sub-POIs and the "all" extension
     * set, and starts it asynchronously; the answer arrives in onPoiSearched. The type string is a
     * pipe-separated list of POI categories passed as the type filter.
     */
    private void doSearchQuery(String KeyWord) {
        String mType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(KeyWord, mType, city);
        // Recorded before the search starts so that onPoiSearched can tell this query's response
        // from older ones.
        lastQuery = query;
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        query.requireSubPois(true);
        query.setExtensions("all");
        // A new PoiSearch is created for each query, so several searches can be in flight at once.
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * An empty search hides the list. On a failed search only notifyDataSetChanged is called; the
     * adapter keeps the list it was built with.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 is treated as success; every other code leaves the list as it is and
        // only refreshes the existing adapter.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {  // 搜索poi的结果
                // Drops stale responses: after typing "ab" then "abc", lastQuery is the "abc"
                // query, so a late "ab" response returns here without touching the list.
                if (!result.getQuery().equals(lastQuery)) {
                    return;
                }
                poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                if (poiItems != null && poiItems.size() > 0) {
                    search_address_Rv.setVisibility(View.VISIBLE);
                    // A new adapter is built for every non-empty result, so the list always shows
                    // exactly the latest page.
                    searchAddressAdapter = new SearchAddressAdapter(poiItems, this);
                    search_address_Rv.setAdapter(searchAddressAdapter);
                    searchAddressAdapter.notifyDataSetChanged();
                }else {
                    // Hiding the list is the only visible change; the old adapter still holds its
                    // previous items.
                    search_address_Rv.setVisibility(View.GONE);
                    if (searchAddressAdapter!= null){
                        searchAddressAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (searchAddressAdapter!= null){
                    searchAddressAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (searchAddressAdapter!= null){
                searchAddressAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so "   " clears the results and starts no search.
        if (TextUtils.isEmpty(s.toString().trim())) {
            search_address_Rv.setVisibility(View.GONE);
            lastQuery = null;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            }
            if (searchAddressAdapter!= null){
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            // Every edit starts a new search with the untrimmed text; the response to the latest
            // one replaces the list.
            doSearchQuery(s.toString());
        }
    }

    /**
     * Time of the last accepted tap on the city selector; 0 at start, so the first tap always
     * passes.
     */
    private long lastClick;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                SearchAddressActivity.this.finish();
                break;
            case R.id.home_City_ll:
                // ignore repeated taps within 2 seconds
                if (System.currentTimeMillis() - lastClick <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
        }
    }

    /**
     * Text of the downloaded area file, filled in the download callback and read by
     * showPickerView.
     */
    String content = "";

    /**
     * Downloads the area file into the cache directory, reads it whole into content and then shows
     * the region picker; nothing is shown if the download callback never reports success.
     */
    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // Uses the external cache directory when there is one, otherwise the internal cache; the
        // same path is used to read the file back.
        final String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        NetworkUtils.download("https://cdn.example/common/app_common/area.json", absolutePath, "area.json",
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
                            // Reset before reading so that a second tap does not append the file
                            // to the previous text.
                            content = "";
                            while ((line = buffreader.readLine()) != null) {
                                // readLine strips line endings, so each line is re-joined with a
                                // single "\n".
                                content += line + "\n";
                            }
                            instream.close();
                            // The dialog is shown through runOnUiThread, so it reaches the UI
                            // thread whichever thread runs this callback.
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

    private void showPickerView() {
        // Empty content means nothing was read, so no dialog is opened.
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
        // The whole area file text is handed to the dialog, which builds its wheels from it.
        bundle.putString("dialog_text", content);
        CityDialogFragment dialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
        dialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
            @Override
            public void onClickLeft(CityDialogFragment dailog, String county) {
                dailog.dismiss();
            }

            @Override
            public void onValueChanged(CityDialogFragment wheelDialogFragment, String value) {

            }

            @Override
            public void onClickRight(CityDialogFragment dailog, String county, String proviceCode, String cityCode, String countyCode) {
                // A null county keeps the current city; a new city only affects later searches,
                // and the current list is not searched again.
                if (county != null) {
                    SearchAddressActivity.this.city = county;
                    home_city.setText(SearchAddressActivity.this.city);
                }
                dailog.dismiss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "");
    }


    /**
     * Binds the POI results; every row reads the activity's hint and start extras to decide what a
     * tap does.
     */
    public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {
        /**
         * The list given at construction; it shadows the activity's poiItems, so a later search
         * changes rows only by replacing the adapter.
         */
        private final List<PoiItem> poiItems;
        private final Context context;

        public SearchAddressAdapter(List<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @NonNull
        @Override
        public SearchAddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchAddressAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
             try {
                 holder.address_item_title.setText(poiItems.get(position).getTitle());
                 holder.address_item_name.setText(poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());
                 List<SubPoiItem> subPois = poiItems.get(position).getSubPois();
                 // Distance is measured from startingpoint_lat/lng, which are 0.0 when the extras
                 // were absent.
                 LatLonPoint startingpoint = new LatLonPoint(startingpoint_lat,startingpoint_lng);
                 LatLonPoint dest = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(),poiItems.get(position).getLatLonPoint().getLongitude());
                 LatLng strat = new LatLng(startingpoint.getLatitude(),startingpoint.getLongitude());
                 LatLng end = new LatLng(dest.getLatitude(),dest.getLongitude());
                 // AMapUtils.calculateLineDistance returns the straight-line distance in metres.
                 float startdistance = AMapUtils.calculateLineDistance(strat, end);//开始距离起始地的距离
                 // Converted to kilometres and formatted with two decimals and at least one
                 // integer digit: 350 m gives "0.35km" and 1500 m gives "1.50km".
                 double v = Double.parseDouble(String.valueOf(startdistance)) / 1000;
                 DecimalFormat df = new DecimalFormat("#####0.00");
                 String format = df.format(v);
                 holder.address_item_distance.setText(format + "km");
                 // Sub-POIs are shown in a three-column grid; rows without any hide the nested
                 // list.
                 if (subPois == null || subPois.size() == 0) {
                     holder.search_address_son.setVisibility(View.GONE);
                 } else {
                     holder.search_address_son.setVisibility(View.VISIBLE);
                     GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
                     holder.search_address_son.setLayoutManager(linearLayoutManager);
                     holder.search_address_son.setHasFixedSize(true);
                     // A new child adapter per bind, given the parent POI so sub-POI titles can be
                     // prefixed with its title.
                     SearchSonAddressAdapter addressAdapter = new SearchSonAddressAdapter(context, subPois, poiItems.get(position));
                     holder.search_address_son.setAdapter(addressAdapter);
                 }
                 holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Destination mode opens the confirmation screen with this POI as the end
                         // point and the start extras passed through, then closes. Otherwise the
                         // keyboard is hidden and the POI is returned as the start point with type
                         // "0" and its own adcode.
                         if (TextUtils.equals(hint, "destination")) {
                             Intent intent = new Intent(context, ConfirmCallActivity.class);
                             intent.putExtra("endlat", poiItems.get(position).getLatLonPoint().getLatitude());
                             intent.putExtra("endlng", poiItems.get(position).getLatLonPoint().getLongitude());
                             intent.putExtra("endtitle", poiItems.get(position).getTitle());
                             intent.putExtra("starttitle", StartTitle);
                             intent.putExtra("username", username);
                             intent.putExtra("startlat", StartLat);
                             intent.putExtra("startlng", StartLng);
                             intent.putExtra("adcode", AdCode);
                             startActivity(intent);
                             finish();
                         } else {
                             InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                             if (imm != null) {
                                 imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                             }
                             Intent intent = new Intent();
                             intent.putExtra("startlat", poiItems.get(position).getLatLonPoint().getLatitude());
                             intent.putExtra("startlng", poiItems.get(position).getLatLonPoint().getLongitude());
                             intent.putExtra("title", poiItems.get(position).getTitle());
                             intent.putExtra("type", "0");
                             intent.putExtra("adcode", poiItems.get(position).getAdCode());
                             setResult(RESULT_OK, intent);
                             finish();
                         }
                     }
                 });
             }catch (Exception e){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                 SearchAddressActivity.this.finish();
                 e.printStackTrace();
             }
        }

        @Override
        public int getItemCount() {
            // Taken from the list the adapter was built with; it never changes after construction.
            return poiItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView address_item_name;
            private final TextView address_item_title;
            private final LinearLayout address_item_ll;
            private final RecyclerView search_address_son;
            private final TextView address_item_distance;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                address_item_name = itemView.findViewById(R.id.address_item_name);
                address_item_title = itemView.findViewById(R.id.address_item_title);
                address_item_ll = itemView.findViewById(R.id.address_item_ll);
                search_address_son = itemView.findViewById(R.id.search_address_son);
                address_item_distance = itemView.findViewById(R.id.address_item_distance);
            }
        }
    }

    /**
     * Binds the sub-POIs of one parent POI; taps behave like parent rows, but titles are
     * "parent-sub" and the adcode comes from the parent.
     */
    public class SearchSonAddressAdapter extends RecyclerView.Adapter<SearchSonAddressAdapter.ViewHolder> {
        List<SubPoiItem> subPois;
        Context context;
        PoiItem mPoiItem;

        public SearchSonAddressAdapter(Context context, List<SubPoiItem> subPois, PoiItem searchPoiItem) {
            this.context = context;
            this.subPois = subPois;
            this.mPoiItem = searchPoiItem;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_son_item, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // An empty sub name leaves the text view as it was and does not clear it.
            if (!TextUtils.isEmpty(subPois.get(position).getSubName())) {
                holder.address_son_tv.setText(subPois.get(position).getSubName());
            }
            holder.relative_address_son.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (TextUtils.equals(hint, "destination")) {
                            Intent intent = new Intent(context, ConfirmCallActivity.class);
                            intent.putExtra("endlat", subPois.get(position).getLatLonPoint().getLatitude());
                            intent.putExtra("endlng", subPois.get(position).getLatLonPoint().getLongitude());
                            // Example: parent "Station" and sub-POI "Exit A" give the end title
                            // "Station-Exit A".
                            intent.putExtra("endtitle", mPoiItem.getTitle() + "-" + subPois.get(position).getSubName());
                            intent.putExtra("starttitle", StartTitle);
                            intent.putExtra("username", username);
                            intent.putExtra("startlat", StartLat);
                            intent.putExtra("startlng", StartLng);
                            intent.putExtra("adcode", AdCode);
                            startActivity(intent);
                            finish();
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("startlat", subPois.get(position).getLatLonPoint().getLatitude());
                            intent.putExtra("startlng", subPois.get(position).getLatLonPoint().getLongitude());
                            intent.putExtra("title", mPoiItem.getTitle() + "-" + subPois.get(position).getSubName());
                            intent.putExtra("type", "0");
                            // Sub-POIs carry no adcode of their own here, so the parent POI's
                            // adcode is returned.
                            intent.putExtra("adcode", mPoiItem.getAdCode());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }catch (Exception e){
                       e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One grid cell per sub-POI of the parent.
            return subPois.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView address_son_tv;
            RelativeLayout relative_address_son;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                address_son_tv = itemView.findViewById(R.id.address_son_tv);
                relative_address_son = itemView.findViewById(R.id.relative_address_son);
            }
        }
    }
}
