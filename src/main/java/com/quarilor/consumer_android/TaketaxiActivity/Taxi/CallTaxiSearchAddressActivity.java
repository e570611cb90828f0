/*
 * An address search screen for calling a taxi. Typing in the edit box runs a keyword POI search
 * limited to the chosen city, and matches are listed with their title, district plus snippet, and
 * straight-line distance from the starting point the caller passed in. Tapping a place, or one of
 * its sub-places, returns its coordinates and names with result code 200 and closes the screen.
 * The region picker replaces the city used by later searches. It is fed by an area file that is
 * downloaded to the cache and read into a shared string. lastQuery ties each asynchronous search
 * response to the newest text, so older responses are dropped.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi;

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

/**
 * Acts as its own click listener, POI search listener and text watcher, so every callback below
 * shares the fields of this one instance.
 */
public class CallTaxiSearchAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {

    /**
     * Holds the whole downloaded area file, with line breaks kept. It becomes the picker's dialog
     * text, and while it is empty the picker is not shown.
     */
    String content = "";
    private EditText search_address_edit;
    private Intent intent;
    private ArrayList<PoiItem> poiItems;
    /**
     * The most recently issued query. A response whose query does not equal it is ignored. It is
     * set to null when the box is emptied, so any response still pending is dropped too.
     */
    private PoiSearch.Query lastQuery;
    private RecyclerView search_address_Rv;
    private TextView home_city;
    /**
     * Time in milliseconds of the last region tap that was accepted. It starts at 0, so the first
     * tap always passes the 2000 ms check.
     */
    private long lastClick;
    /**
     * Comes from the "city" extra or from the picker and is passed as the city of each new query.
     * It may stay null when the extra is absent.
     */
    private String city;
    private CallTaxiSearchAddressAdapter searchAddressAdapter;
    /**
     * Both coordinates default to 0.0 when the extras are missing, and every distance is then
     * measured from that point.
     */
    private double StartingPoint_lat;
    private double StartingPoint_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi_search_address);
        // Captured before initView because initView reads the city and starting point from its
        // extras.
        intent = getIntent();
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        search_address_edit = findViewById(R.id.search_address_edit);
        search_address_Rv = findViewById(R.id.search_address_Rv);
        LinearLayout home_City_ll = findViewById(R.id.home_City_ll);
        home_City_ll.setOnClickListener(this);
        home_city = findViewById(R.id.home_City);
        back.setOnClickListener(this);
        search_address_edit.addTextChangedListener(this);
        if (intent != null) {
            city = intent.getStringExtra("city");
            StartingPoint_lat = intent.getDoubleExtra("startingpoint_lat", 0.00);
            StartingPoint_lng = intent.getDoubleExtra("startingpoint_lng", 0.00);
        }

        if (city != null) {
            home_city.setText(city);
        } else {
            home_city.setText("请选择地区");
        }

        // Starts empty. It is replaced by each result's list, and no adapter is attached until the
        // first non-empty result arrives.
        poiItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }


    //实现PoiSearch.OnPoiSearchListener接口
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }


    /**
     * Issues one asynchronous search per call, and afterTextChanged calls it on every edit. The
     * type string limits results to the listed categories, separated by "|". The response arrives
     * in onPoiSearched, because this activity is registered as the listener.
     */
    private void doSearchQuery(String content) {
        String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";

        //构造PoiSearch.Query对象，第一个参数是查询关键字，第二个参数是POI类型，第三个参数是城市
        PoiSearch.Query query = new PoiSearch.Query(content, type, city);
        // Recorded before the search starts so that the response can be matched against the newest
        // request.
        lastQuery = query;
        //设置每页返回结果的数量
        query.setPageSize(40);
        //设置查询页数，从零开始
        query.setPageNum(0);
        //返回子POI列表
        query.requireSubPois(true);
        //返回详细信息
        query.setExtensions("all");
        //构造PoiSearch对象，并设置监听
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();
    }

    //实现PoiSearch.OnPoiSearchListener接口
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        //第一个参数是搜索结果，第二个参数是搜索结果状态
        //对搜索结构状态进行判断，1000为成功
        if (rCode == 1000) {
            // Even a successful code can carry no result or no query. In that case the current
            // list is only refreshed and left as it is.
            if (result == null || result.getQuery() == null) {
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }
                return;
            }

            // Drops stale responses. For example, typing "a" and then "ab" issues two searches. If
            // the "a" response arrives after "ab" was sent, it no longer equals lastQuery and is
            // discarded.
            if (!result.getQuery().equals(lastQuery)) {
                return;
            }
            // Each non-empty result gets a new adapter bound to that result's list. An empty
            // result hides the list.
            poiItems = result.getPois();
            // Each non-empty result builds a new adapter bound to that result's own list, so rows
            // always index the list that was searched.
            if (poiItems != null && poiItems.size() > 0) {
                search_address_Rv.setVisibility(View.VISIBLE);
                searchAddressAdapter = new CallTaxiSearchAddressAdapter(poiItems, CallTaxiSearchAddressActivity.this);
                search_address_Rv.setAdapter(searchAddressAdapter);
                searchAddressAdapter.notifyDataSetChanged();
            } else {
                // The previous adapter stays attached but hidden. A later non-empty result
                // replaces it.
                search_address_Rv.setVisibility(View.GONE);
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // On a failure code the visible list keeps the previous results.
            if (searchAddressAdapter != null) {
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
        // Whitespace-only text counts as empty. For example, "  " hides the list, cancels matching
        // of pending responses and hides the keyboard.
        if (TextUtils.isEmpty(s.toString().trim())) {
            search_address_Rv.setVisibility(View.GONE);
            lastQuery = null;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            // The untrimmed text is searched, so leading and trailing spaces are part of the
            // keyword.
            doSearchQuery(s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.home_City_ll:
                // Debounce for the region picker. A tap within 2000 ms of the last accepted one is
                // ignored, which avoids a second download and a second dialog.
                if (System.currentTimeMillis() - lastClick <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();

                break;
        }

    }

    /**
     * Each accepted tap downloads area.json again into the external cache directory, or the
     * internal cache if there is none. On success it reads the file into content and then opens
     * the picker on the UI thread.
     */
    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // getExternalCacheDir can return null when shared storage is unavailable, so the internal
        // cache is the fallback.
        String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();

        NetworkUtils.download("https://assets.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String res) {
                Log.e("TAG", "onSuccess: " + res);
                // Builds the same path as the directory and file name given to download.
                File file = new File(absolutePath + "/area.json");
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // start from an empty buffer so repeated selections don't append the file twice
                    content = "";
                    // readLine strips line terminators, so "\n" is appended to keep the file's
                    // line structure in content.
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }

                    instream.close();
                    // The dialog must be shown from the main thread, whichever thread this
                    // callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPickerView();
                        }
                    });
                } catch (FileNotFoundException e) {
                    // If the file is missing nothing is shown, and content keeps whatever it held
                    // before.
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the area text and fixed button labels to CityDialogFragment through a Bundle. The
     * three boolean flags are all set to false. Any exception is only printed.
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
            CityDialogFragment dialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
            dialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                @Override
                public void onClickRight(CityDialogFragment dialog, String county, String proviceCode, String cityCode, String countyCode) {
                    // A non-null selection replaces city and its label, and only searches started
                    // afterwards use it. The current results are not searched again.
                    if (county != null) {
                        city = county;
                        home_city.setText(city);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onValueChanged(CityDialogFragment dialog, String value) {
                }

                @Override
                public void onClickLeft(CityDialogFragment dialog, String value) {
                    dialog.dismiss();
                }
            });
            // Shown with an empty tag.
            dialogFragment.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row per POI. Each row shows its title, district plus snippet, distance, and a grid of
     * sub-places when it has any.
     */
    public class CallTaxiSearchAddressAdapter extends RecyclerView.Adapter<CallTaxiSearchAddressAdapter.ViewHolder> {

        Context context;
        /**
         * The same list object that the activity received from the search result.
         */
        private List<PoiItem> poiItems;

        public CallTaxiSearchAddressAdapter(List<PoiItem> poiItems, Context context) {
            this.poiItems = poiItems;
            this.context = context;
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


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
            CallTaxiSearchAddressAdapter.ViewHolder holder = new CallTaxiSearchAddressAdapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            try {
                holder.address_item_title.setText(poiItems.get(position).getTitle());
                holder.address_item_name.setText(poiItems.get(position).getAdName() + poiItems.get(position).getSnippet());


                List<SubPoiItem> subPois = poiItems.get(position).getSubPois();
                // The distance comes from AMapUtils.calculateLineDistance in metres, then is
                // divided by 1000 and formatted to two decimals. For example, 1500 m gives 1.5,
                // shown as "1.50km", and 250 m gives "0.25km".
                LatLonPoint startingpoint = new LatLonPoint(StartingPoint_lat, StartingPoint_lng);
                LatLonPoint dest = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(), poiItems.get(position).getLatLonPoint().getLongitude());
                LatLng strat = new LatLng(startingpoint.getLatitude(), startingpoint.getLongitude());
                LatLng end = new LatLng(dest.getLatitude(), dest.getLongitude());
                float startdistance = AMapUtils.calculateLineDistance(strat, end);
                // The float goes through its decimal string form before the double division.
                double v = Double.parseDouble(String.valueOf(startdistance)) / 1000;
                // The pattern always keeps at least one integer digit and exactly two decimals.
                DecimalFormat df = new DecimalFormat("#####0.00");
                String format = df.format(v);
                holder.address_item_distance.setText(format + "km");

                // Sub-places are laid out three per row in a nested grid with its own adapter.
                if (subPois != null && subPois.size() != 0) {
                    holder.search_address_son.setVisibility(View.VISIBLE);
                    GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
                    holder.search_address_son.setLayoutManager(linearLayoutManager);
                    holder.search_address_son.setHasFixedSize(true);
                    CallTaxiSearchSonAddressAdapter addressAdapter = new CallTaxiSearchSonAddressAdapter(context, subPois, poiItems.get(position));
                    holder.search_address_son.setAdapter(addressAdapter);
                } else {
                    holder.search_address_son.setVisibility(View.GONE);
                    // Clearing the adapter keeps a recycled row from showing the sub-places of the
                    // POI it was last bound to.
                    holder.search_address_son.setAdapter(null);
                }


                // Returns the tapped POI to the caller. The keys here match those used for
                // sub-places, and type is always "0".
                holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        }
                        Intent intent1 = new Intent();
                        intent1.putExtra("startlat", poiItems.get(position).getLatLonPoint().getLatitude());
                        intent1.putExtra("startlng", poiItems.get(position).getLatLonPoint().getLongitude());
                        intent1.putExtra("title", poiItems.get(position).getTitle());
                        intent1.putExtra("type", "0");
                        // The area code is sent under the key "citycode".
                        intent1.putExtra("citycode", poiItems.get(position).getAdCode());
                        intent1.putExtra("provincename", poiItems.get(position).getProvinceName());
                        intent1.putExtra("cityname", poiItems.get(position).getCityName());
                        intent1.putExtra("adname", poiItems.get(position).getAdName());
                        // Result code 200 is what the caller receives for a picked address.
                        setResult(200, intent1);
                        finish();
                    }
                });

            } catch (Exception e) {
                // Any exception while binding a row closes the whole screen, after hiding the
                // keyboard first.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                finish();
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Counts the list handed to the constructor, not the activity's current field.
            return poiItems.size();
        }
    }

    /**
     * Grid adapter for the sub-places of one parent POI. A tap returns the sub-place's coordinates
     * along with the parent's names and codes.
     */
    public class CallTaxiSearchSonAddressAdapter extends RecyclerView.Adapter<CallTaxiSearchSonAddressAdapter.ViewHolder> {

        Context context;
        /**
         * The list of sub-places shown in this grid.
         */
        List<SubPoiItem> subPois;
        /**
         * The parent POI, which supplies the title prefix and the area fields of the result.
         */
        PoiItem mPoiItem;

        public CallTaxiSearchSonAddressAdapter(Context context, List<SubPoiItem> subPois, PoiItem mPoiItem) {
            this.context = context;
            this.subPois = subPois;
            this.mPoiItem = mPoiItem;
        }




       public class ViewHolder extends RecyclerView.ViewHolder{

             TextView address_son_tv;
             RelativeLayout relative_address_son;
             public ViewHolder(View itemView) {
                 super(itemView);
                 address_son_tv = itemView.findViewById(R.id.address_son_tv);
                 relative_address_son = itemView.findViewById(R.id.relative_address_son);
             }
         }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_son_item, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Text is set only for a non-empty sub-name.
            if (!TextUtils.isEmpty(subPois.get(position).getSubName())) {
                holder.address_son_tv.setText(subPois.get(position).getSubName());
            }

            holder.relative_address_son.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        }
                        Intent intent1 = new Intent();
                        intent1.putExtra("startlat", subPois.get(position).getLatLonPoint().getLatitude());
                        intent1.putExtra("startlng", subPois.get(position).getLatLonPoint().getLongitude());
                        // Joins the parent and sub-place titles with "-". For example, parent
                        // "Station" and sub-place "Gate A" give "Station-Gate A". The coordinates
                        // come from the sub-place, while the codes and names come from the parent.
                        intent1.putExtra("title", mPoiItem.getTitle()+"-"+subPois.get(position).getSubName());
                        intent1.putExtra("type", "0");
                        intent1.putExtra("citycode", mPoiItem.getAdCode());
                        intent1.putExtra("provincename", mPoiItem.getProvinceName());
                        intent1.putExtra("cityname", mPoiItem.getCityName());
                        intent1.putExtra("adname", mPoiItem.getAdName());
                        // Uses the same result code as a top-level POI, so the caller handles both
                        // cases alike.
                        setResult(200, intent1);
                        finish();

                    }catch (Exception e){

                        // A failure here is only printed, and the screen stays open.
                        e.printStackTrace();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return subPois.size();
        }
    }
}
