/*
 * Lets the user search points of interest by keyword with the AMap POI search, pick one as a taxi
 * start address, and hand it back to the calling screen through setResult. Typing drives the flow.
 * afterTextChanged starts an asynchronous query for non-blank text, and onPoiSearched keeps only
 * the reply to the latest query and shows it through a new adapter. A tap on a row packs that POI
 * into the result Intent and finishes. The city field limits each search; tapping the region bar
 * downloads a region JSON file, reads it into the shared content field and opens a wheel dialog
 * whose confirmed choice replaces city for later searches.
 */
package com.quarilor.consumer_android.Activity;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, POI search and text listener, so the callbacks below all read and write
 * the same fields.
 */
public class CallTaxiSearchAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {
    /**
     * Holds the most recent query; onPoiSearched compares each reply against it to drop answers to
     * earlier keystrokes.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private RecyclerView search_address_Rv;
    private EditText search_address_edit;
    /**
     * After a search this is the same list object the adapter holds, so clearing it in place also
     * empties what the adapter shows.
     */
    private ArrayList<PoiItem> poiItems;

    /**
     * city scopes every search and is replaced by the region dialog's choice; hint decides whether
     * the start-address texts are set.
     */
    private String startlat, startlng, starttitle, city, hint, username;
    private LinearLayout home_City_ll;
    private TextView home_city, title;
    private CallTaxiSearchAddressAdapter searchAddressAdapter;
    private ImageView back;
    /**
     * Time in milliseconds of the last accepted region tap; it starts at 0, so the first tap
     * always passes the two-second check.
     */
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi_search_address);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        search_address_edit = (EditText) findViewById(R.id.search_address_edit);
        search_address_Rv = (RecyclerView) findViewById(R.id.search_address_Rv);
        home_City_ll = (LinearLayout) findViewById(R.id.home_City_ll);
        title = (TextView) findViewById(R.id.title);
        home_City_ll.setOnClickListener(this);
        home_city = (TextView) findViewById(R.id.home_City);
        back.setOnClickListener(this);
        search_address_edit.addTextChangedListener(this);
        Intent intent = getIntent();
        // A missing extra yields 0, so startlat becomes the string "0.0" rather than null.
        startlat = String.valueOf(intent.getDoubleExtra("startlat", 0));
        startlng = String.valueOf(intent.getDoubleExtra("startlng", 0));
        starttitle = intent.getStringExtra("starttitle");
        city = intent.getStringExtra("city");
        hint = intent.getStringExtra("hint");
        username = intent.getStringExtra("username");
        if (city != null) {
            home_city.setText(city);
        } else {
            home_city.setText("请选择地区");
        }
        // Only the value "address" changes the hint and title; any other value keeps the layout's
        // own text.
        if (hint.equals("address")) {
            search_address_edit.setHint("您在哪儿");
            title.setText("选择起始地");
        }
        poiItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(layoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    private void doSearchQuery(String searchText) {
        // Pipe-separated POI category names that restrict results to these kinds of places.
        String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        // city is passed as the search city and is null when neither the intent nor the region
        // dialog has supplied one.
        query = new PoiSearch.Query(searchText, type, city);
        // Only the first page of up to 30 results is requested; later pages are never fetched.
        query.setPageSize(30);
        query.setPageNum(0);
        query.setExtensions("all");
        // A fresh PoiSearch is built for each keystroke, and its reply arrives in onPoiSearched on
        // this activity.
        poiSearch = new PoiSearch(CallTaxiSearchAddressActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // Only result code 1000 is handled; any other code leaves the shown list unchanged.
        if (i == 1000) {
            if (result != null && result.getQuery() != null) {
                // Each keystroke replaces query, so a slower reply to older text fails this check
                // and is dropped, keeping the list matched to the latest input.
                if (!result.getQuery().equals(query)) {
                    return;
                }
                ArrayList<PoiItem> pois = result.getPois();
                Log.e("TAG", "onPoiSearchedasa: " + pois.toString());
                if (pois != null) {
                    if (pois.size() > 0) {
                        // The box may have been emptied while the search ran; in that case the
                        // reply is discarded and the list cleared instead of shown.
                        if (!TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
                            //POI搜索
                            poiItems = pois;
                            // The adapter wraps the reply's own list, so poiItems and the adapter
                            // share one list from here on.
                            searchAddressAdapter = new CallTaxiSearchAddressAdapter(poiItems, CallTaxiSearchAddressActivity.this);
                            search_address_Rv.setAdapter(searchAddressAdapter);
                        } else {
                            if (poiItems != null) {
                                // Clearing in place empties the adapter's list too, because both
                                // refer to the same object.
                                poiItems.clear();
                            } else {
                                poiItems = new ArrayList<>();
                            }
                            if (searchAddressAdapter != null) {
                                searchAddressAdapter.notifyDataSetChanged();
                            }
                        }
                    }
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
        // Text made only of spaces counts as empty and clears the list instead of starting a
        // search.
        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
            Log.e("TAG", "sssonTextChanged1: ");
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
            // The search uses the untrimmed text, so leading or trailing spaces stay in the
            // keyword.
            doSearchQuery(s.toString());
        }
    }

    /**
     * Inner class so its row click handler can reach the activity's keyboard service, search box,
     * setResult and finish.
     */
    public class CallTaxiSearchAddressAdapter extends RecyclerView.Adapter<CallTaxiSearchAddressAdapter.ViewHolder> {
        private List<PoiItem> poiItems;
        private Context context;

        public CallTaxiSearchAddressAdapter(List<PoiItem> poiItems, Context context) {
            this.context = context;
            this.poiItems = poiItems;
        }

        @Override
        public CallTaxiSearchAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
            CallTaxiSearchAddressAdapter.ViewHolder holder = new CallTaxiSearchAddressAdapter.ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CallTaxiSearchAddressAdapter.ViewHolder holder, int position) {
            holder.address_item_title.setText(poiItems.get(position).getTitle());
            // Joins province, city, district and title with no separator, e.g. "Hubei", "Wuhan",
            // "Hongshan" and "Library" show as "HubeiWuhanHongshanLibrary".
            holder.address_item_name.setText(poiItems.get(position).getProvinceName() + poiItems.get(position).getCityName() + poiItems.get(position).getAdName() + poiItems.get(position).getTitle());
            holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before finishing so it does not stay open over the
                    // calling screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                    Intent intent = new Intent();
                    // The result carries the chosen POI's coordinates, its title, its ad code
                    // under the key citycode and its region names; type is always the string "0".
                    intent.putExtra("startlat", poiItems.get(position).getLatLonPoint().getLatitude());
                    intent.putExtra("startlng", poiItems.get(position).getLatLonPoint().getLongitude());
                    intent.putExtra("title", poiItems.get(position).getTitle());
                    intent.putExtra("type", "0");
                    intent.putExtra("citycode", poiItems.get(position).getAdCode());
                    intent.putExtra("provincename", poiItems.get(position).getProvinceName());
                    intent.putExtra("cityname", poiItems.get(position).getCityName());
                    intent.putExtra("adname", poiItems.get(position).getAdName());
                    // RESULT_OK with these extras is what the calling screen receives in its
                    // activity result.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return poiItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView address_item_name;
            private final TextView address_item_title;
            private final LinearLayout address_item_ll;

            public ViewHolder(View view) {
                super(view);
                address_item_name = (TextView) view.findViewById(R.id.address_item_name);
                address_item_title = (TextView) view.findViewById(R.id.address_item_title);
                address_item_ll = (LinearLayout) view.findViewById(R.id.address_item_ll);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_City_ll:
                // Taps within 2000 ms of the last accepted one are ignored, e.g. lastClick 10000
                // and a tap at 11500 gives 1500 and returns, while a tap at 12100 gives 2100 and
                // proceeds.
                if ((System.currentTimeMillis() - lastClick) <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;
            case R.id.back:
                // Back hides the keyboard and finishes without setting a result.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Filled by the download callback and read by showPickerView, so it carries the region JSON
     * text between the two.
     */
    String content = "";

    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // Uses the internal cache directory when getExternalCacheDir returns null.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        String absolutePath = dir.getAbsolutePath();
        // Reading starts only in onSuccess; a download that never reports success never opens the
        // dialog.
        NetworkUtils.download("https://assets.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String url) {
                Log.e("TAG", "onSuccess: " + url);
                File file = new File(absolutePath + "/area.json");
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // Reset so a repeat tap does not append a second copy of the file to the
                    // earlier text.
                    content = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        // Lines are rejoined with a newline after each, so content ends with a
                        // trailing newline.
                        content += line + "\n";
                    }
                    instream.close();//关闭输入流
                    // runOnUiThread puts the dialog on the main thread whichever thread delivers
                    // onSuccess.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPickerView();
                        }
                    });
                } catch (FileNotFoundException e) {
                    // Read failures are only logged, so the region picker just does not appear.
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        });
    }

    private void showPickerView() {
        try {
            // No downloaded text means no region data, so no dialog is shown.
            if (content == null || content.equals("")) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("dialog_back", false);
            bundle.putBoolean("dialog_cancelable", false);
            bundle.putBoolean("dialog_cancelable_touch_out_side", false);
            bundle.putString("dialog_left", "取消");
            bundle.putString("dialog_right", "确定");
            bundle.putString("dialog_title", "请选择所在地区");
            // The whole downloaded JSON text goes to the dialog under the key dialog_text.
            bundle.putString("dialog_text", content);
            CityDialogFragment dialog = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
            dialog.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
                @Override
                public void onClickLeft(CityDialogFragment dialog, String gender) {
                    // Cancel only closes the dialog; city and the header text stay as they were.
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(CityDialogFragment dialog, String county, String proviceCode, String cityCode, String countyCode) {
                    // A null county leaves city unchanged; the province, city and county codes are
                    // ignored and only the name is kept for later searches.
                    if (county != null) {
                        city = county;
                        // Only the header text and the city field change; results already shown
                        // are not searched again until the text changes.
                        home_city.setText(city);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onValueChanged(CityDialogFragment dialog, String text) {
                }
            });
            // Any exception while building or showing the dialog is caught and printed, so the
            // picker simply does not appear.
            dialog.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
