/*
 * Lets the user pick a carpool start point and returns it to the caller as an activity result with
 * code 200. On creation it shows the city passed in the intent or, if none, the city from a
 * one-off AMap location fix. It also posts the saved phone number to fetch past places, which
 * appear as tags in a flow layout while the search box is empty. Each edit with non-blank text
 * starts an async AMap POI search in the current city, and only the answer to the latest query
 * fills the RecyclerView through the inner adapter. Tapping a history tag or a search row sends
 * coordinates, title, area code and area name back and finishes; the city button downloads an area
 * JSON file and opens a wheel dialog whose choice replaces the search city.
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

import androidx.annotation.NonNull;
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
 * Acts as its own click, POI search and text-change listener, so the buttons, the search box and
 * the AMap search all report back into this one instance.
 */
public class CarpoolStartAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {

    private RecyclerView search_address_Rv;
    private EditText search_address_edit;
    /**
     * Current search results; replaced by each accepted POI result and cleared in place when the
     * box is emptied, which the adapter sees because it is built on this same list object.
     */
    private ArrayList<PoiItem> poiItems;
    /**
     * Most recently issued query; onPoiSearched drops any result whose query does not equal it, so
     * an older, slower search cannot overwrite newer results.
     */
    private PoiSearch.Query lastQuery;
    private CarpollStartAdapter searchAddressAdapter;
    /**
     * Timestamp of the last accepted click, shared by the clear button (1000 ms guard) and the
     * city button (2000 ms guard), so a tap on one also briefly blocks the other.
     */
    private long lastClick;
    /**
     * City that limits POI searches; set from the intent, the location fix or the wheel dialog,
     * and still empty until the fix returns when none was passed in.
     */
    private String city;
    private TextView home_city;
    private LinearLayout linear_search;

    private String phone;
    private TagFlowLayout search_Tagflowlayout;
    private LayoutInflater mInflater;
    private TextView search_tvs;
    /**
     * History places from the server, indexed the same way as the tags in the flow layout, so a
     * tag's position picks its entry.
     */
    private List<HistoryBean> list_start_title;
    private HistoryBean historyBean;
    /**
     * Raw text of the downloaded area file, filled by initselectregion and read by showPickerView.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_carpool_search_address);
        // May be null or empty; initView then falls back to the device location.
        city = getIntent().getStringExtra("city");
        initView();
    }

    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
        // Phone number saved in the "transition" preferences, null if none was saved; it is the
        // only parameter of the history request.
        phone = sharedPreferences.getString("phone", null);

        ImageView back = (ImageView) findViewById(R.id.back);
        search_address_edit = (EditText) findViewById(R.id.search_address_edit);
        search_address_Rv = (RecyclerView) findViewById(R.id.search_address_Rv);
        LinearLayout home_City_ll = (LinearLayout) findViewById(R.id.home_City_ll);
        home_City_ll.setOnClickListener(this);
        home_city = (TextView) findViewById(R.id.home_City);
        back.setOnClickListener(this);
        // Every edit of the search box now runs afterTextChanged below.
        search_address_edit.addTextChangedListener(this);
        ImageView image_delete = (ImageView) findViewById(R.id.image_delete);
        image_delete.setOnClickListener(this);

        mInflater = LayoutInflater.from(this);
        search_Tagflowlayout = findViewById(R.id.search_Tagflowlayout);

        linear_search = findViewById(R.id.linear_search);

        // With no city from the caller, the label stays unset until the location callback supplies
        // one, and searches made before then use the empty city.
        if (TextUtils.isEmpty(city)) {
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
        // The history request runs while setup continues; its results arrive later through the
        // callback.
        initdata();



        // The list starts empty and no adapter is set here; the first adapter is created when a
        // search returns results.
        poiItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    private void initdata() {
        // A fresh list on each call, so the tag adapter and click handler index only the latest
        // response.
        list_start_title = new ArrayList<>();
        list_start_title.clear();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.example/userCarpool/order/placeHistoryV2", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(org.json.JSONObject object) {
                try {
                    String result = object.getString("result");
                    // Success is reported as the string "true"; any other value hides the history
                    // panel.
                    if (result.equals("true")) {
                        if (!object.isNull("data")) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                                historyBean = new HistoryBean();
                                historyBean.setAddressDetail(jsonObject.getString("addressDetail"));
                                historyBean.setLng(Double.valueOf(jsonObject.getString("lng")));
                                historyBean.setLat(Double.valueOf(jsonObject.getString("lat")));
                                historyBean.setAdcode(jsonObject.getString("adcode"));
                                historyBean.setAdcodeName(jsonObject.getString("adcodeName"));
                                list_start_title.add(historyBean);
                            }
                            // View changes are posted with runOnUiThread so they run on the main
                            // thread, whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linear_search.setVisibility(View.VISIBLE);
                                    //补充数据
                                    search_Tagflowlayout.setAdapter(new TagAdapter<HistoryBean>(list_start_title) {
                                        @Override
                                        public View getView(FlowLayout parent, int position, HistoryBean o) {
                                            search_tvs = (TextView) mInflater.inflate(R.layout.history_layout, search_Tagflowlayout, false);
                                            search_tvs.setText(list_start_title.get(position).getAddressDetail());
                                            return search_tvs;
                                        }
                                    });
                                    //补充点击
                                    search_Tagflowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                        @Override
                                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                                            try {
                                                Log.e("TAG", "onTagClick: -----" + list_start_title.get(position).getAdcode());
                                                // Result extras: coordinates as doubles, the address
                                                // as title, type "0", the area code as citycode and
                                                // its name as startAdcodeName; the search rows send
                                                // the same keys.
                                                Intent intent = new Intent();
                                                intent.putExtra("startlat", list_start_title.get(position).getLat());
                                                intent.putExtra("startlng", list_start_title.get(position).getLng());
                                                intent.putExtra("title", list_start_title.get(position).getAddressDetail());
                                                intent.putExtra("type", "0");
                                                intent.putExtra("citycode", list_start_title.get(position).getAdcode());
                                                intent.putExtra("startAdcodeName", list_start_title.get(position).getAdcodeName());
                                                // The caller must check for result code 200;
                                                // finish() then returns to it.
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
                            // A null data field also hides the history panel.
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

    //搜索
    private void doSearchQuery(String s) {
        // POI category names joined with "|", limiting results to these categories.
        String types = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(s, types, city);//定义检索对象,s是搜索关键字；types:指定搜索的 poi 类型；city:查询城市
        lastQuery = query;
        // Only the first page of up to 40 POIs is requested; no further pages are fetched.
        query.setPageSize(40);
        query.setPageNum(0);
        query.setExtensions("all");
        PoiSearch poiSearch = new PoiSearch(this, query);//初始化poisearch对象
        // Results come back in onPoiSearched on this activity.
        poiSearch.setOnPoiSearchListener(this);//OnPoiSearchListener 异步监听接口，需要实现两个接口方法
        poiSearch.searchPOIAsyn();   // 异步请求
    }

    /**
     * @param poiResult //检索返回的poi列表
     * @param i         //返回结果：1000表示成功返回结果。
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Other codes are ignored, leaving the current list as it is.
        if (i == 1000) {
            // If the box was emptied while the search was in flight, the result is thrown away and
            // the list cleared instead.
            if (!TextUtils.isEmpty(search_address_edit.getText().toString())) {
                if (poiResult != null && poiResult.getQuery() != null) {
                    // Stale-result guard: typing "ab" then "abc" issues two queries; if the "ab"
                    // answer arrives last, it does not match lastQuery and is dropped.
                    if (!poiResult.getQuery().equals(lastQuery)) {
                        return;
                    }
                    poiItems = poiResult.getPois();
                    Log.e("TAG", "onPoiSearchedasa: " + poiItems.toString());

                    if (poiItems != null && poiItems.size() > 0) {
                        // Input made only of spaces passes the check above but is blank after
                        // trim; with no history loaded it clears the list rather than showing
                        // matches.
                        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim()) && list_start_title.size() <= 0) {
                            if (poiItems != null) {
                                poiItems.clear();
                            } else {
                                poiItems = new ArrayList<>();
                            }
                            if (searchAddressAdapter != null) {
                                searchAddressAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Results replace the history panel, and a new adapter is built on the
                            // new list each time.
                            linear_search.setVisibility(View.GONE);
                            searchAddressAdapter = new CarpollStartAdapter(poiItems, this);
                            search_address_Rv.setAdapter(searchAddressAdapter);
                        }
                    } else if (searchAddressAdapter != null) {
                        searchAddressAdapter = new CarpollStartAdapter(poiItems != null ? poiItems : new ArrayList<PoiItem>(), this);
                        search_address_Rv.setAdapter(searchAddressAdapter);
                    }

                }
            } else {
                if (poiItems != null) {
                    poiItems.clear();
                }
                if (searchAddressAdapter != null) {
                    searchAddressAdapter.notifyDataSetChanged();
                }
            }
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

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only input restores the history panel, hides the keyboard and clears
        // results; otherwise each edit starts a new search with the untrimmed text.
        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
            linear_search.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);

            // Clearing in place empties the adapter's own list, since it was built on this same
            // object.
            if (poiItems != null) {
                poiItems.clear();
            } else {
                poiItems = new ArrayList<>();
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            doSearchQuery(s.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                finish();
                break;
            case R.id.image_delete:
                // Taps within 1000 ms of the last accepted click are ignored.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Clearing the text triggers afterTextChanged, which resets the list and shows the
                // history again.
                search_address_edit.setText("");
                break;
            case R.id.home_City_ll:
                // Longer 2000 ms guard, because each accepted tap starts a file download.
                if (System.currentTimeMillis() - lastClick <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
            default:
                break;
        }
    }

    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // Saves to the external cache, or to the internal cache when external storage is
        // unavailable.
        String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        NetworkUtils.download("https://files.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String object) {
                Log.e("TAG", "onSuccess: " + object);
                // Reads back the file saved under the same directory and name passed to download.
                String filePath = absolutePath + "/area.json";
                File file = new File(filePath);
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // Reset before reading so a repeated download does not append to the earlier
                    // text; each line keeps a trailing newline.
                    content = "";
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }
                    instream.close();
                    // The picker opens only after the whole file has been read.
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

    private void showPickerView() {// 弹出选择器
        try {
            // An empty file leaves content empty, and then no dialog appears.
            if (content != null && !content.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("dialog_back", false);
                bundle.putBoolean("dialog_cancelable", false);
                bundle.putBoolean("dialog_cancelable_touch_out_side", false);
                bundle.putString("dialog_left", "取消");
                bundle.putString("dialog_right", "确定");
                bundle.putString("dialog_title", "请选择所在地区");
                // The whole area JSON text is handed to the dialog as dialog_text.
                bundle.putString("dialog_text", content);
                CityDialogFragment dialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
                dialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                    @Override
                    public void onClickLeft(CityDialogFragment cityDialogFragment, String s) {
                        cityDialogFragment.dismiss();
                    }

                    @Override
                    public void onValueChanged(CityDialogFragment cityDialogFragment, String s) {

                    }

                    @Override
                    public void onClickRight(CityDialogFragment cityDialogFragment, String s, String s1, String s2, String s3) {
                        // Only the first selected value becomes the search city; the other three
                        // are not read here, and a null first value keeps the current city.
                        if (s != null) {
                            // The new city applies to later searches only; results already listed
                            // stay.
                            city = s;
                            home_city.setText(city);
                        }
                        cityDialogFragment.dismiss();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists POI search results; tapping a row returns that POI as the start point.
     */
    public class CarpollStartAdapter extends RecyclerView.Adapter<CarpollStartAdapter.ViewHolder> {
        private Context context;
        /**
         * The same list object as the activity's poiItems when built from it, so clearing that
         * list empties this one too.
         */
        private List<PoiItem> poiItems;

        public CarpollStartAdapter(ArrayList<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(inflate);
            return  viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.address_item_title.setText(poiItems.get(position).getTitle());
            // The full address joins province, city, district and POI title with no separator.
            holder.address_item_name.setText(poiItems.get(position).getProvinceName() + poiItems.get(position).getCityName() + poiItems.get(position).getAdName() + poiItems.get(position).getTitle());
            holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                    Intent intent = new Intent();
                    // Same result keys as a history tag, built from the POI's point, title, area
                    // code, and city plus district names.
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
        }

        @Override
        public int getItemCount() {
            return poiItems.size();
        }

        /**
         * Holds the row's two text views and the clickable row container.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView address_item_name;
            private final TextView address_item_title;
            private final LinearLayout address_item_ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                address_item_name = itemView.findViewById(R.id.address_item_name);
                address_item_title = itemView.findViewById(R.id.address_item_title);
                address_item_ll = itemView.findViewById(R.id.address_item_ll);

            }
        }
    }


}
