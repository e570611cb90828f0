/*
 * Lets the user search for a place by typing, then either returns the chosen place to the caller
 * or moves on to a ride-confirmation screen. Every edit in the search box sends a fresh
 * asynchronous POI search limited to the current city; the reply arrives in onPoiSearched, which
 * shows the hits in a list through the inner adapter. The intent extra "hint" chooses what a tap
 * on a hit does: "destination" opens ConfirmCallActivity, and any other value hands the place back
 * with setResult. The city label opens a region picker whose data is downloaded to a cache file,
 * read into the shared content field, and shown in a wheel dialog that can replace the city used
 * by later searches.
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

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, TextWatcher {
    private ImageView back;
    private EditText search_address_edit;
    private LinearLayout home_City_ll;
    private TextView home_city, title;
    /**
     * Latest query sent; onPoiSearched compares each reply against it to drop stale answers.
     */
    private PoiSearch.Query query;
    private ArrayList<PoiItem> poiItems;
    private PoiSearch poiSearch;
    /**
     * Search area passed to every query; null when the caller sent no city and none has been
     * picked yet.
     */
    private String city;
    private String adcode;
    /**
     * 记录最后点击时间
     */
    private long lastClick;
    private RecyclerView search_address_Rv;
    private SearchAddressAdapter searchAddressAdapter;
    private String hint;
    /**
     * startlat and startlng hold text, not numbers, because initView stores String.valueOf of the
     * double extras (a missing extra becomes "0.0"); they are passed on in that string form.
     */
    private String startlat, startlng, starttitle, username;
    /**
     * Whole downloaded region file, one "\n" after every line; reset before each read and checked
     * by showPickerView.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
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
        startlat = String.valueOf(intent.getDoubleExtra("startlat", 0));
        startlng = String.valueOf(intent.getDoubleExtra("startlng", 0));
        starttitle = intent.getStringExtra("starttitle");
        city = intent.getStringExtra("city");
        hint = intent.getStringExtra("hint");
        username = intent.getStringExtra("username");
        adcode = intent.getStringExtra("adCode");
        if (city != null) {
            home_city.setText(city);
        } else {
            home_city.setText("请选择地区");
        }
        // Only the exact value "address" gives the start-point texts; any other hint, including
        // "destination", gets the destination texts.
        if (hint.equals("address")) {
            search_address_edit.setHint("您在哪儿");
            title.setText("选择起始地");
        } else {
            search_address_edit.setHint("您要去哪儿");
            title.setText("选择目的地");
        }
        poiItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        search_address_Rv.setLayoutManager(linearLayoutManager);
        search_address_Rv.setHasFixedSize(true);
    }

    /**
     * 开始搜索
     */
    private void doSearchQuery(String s) {
        // Category filter, with the category names separated by '|'.
        String mType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|地名地址信息|公共设施";
        query = new PoiSearch.Query(s, mType, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        // Only page 0 is ever requested, so at most 30 places are shown for one search text.
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        query.setExtensions("all");
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();//异步搜索
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 表示查询成功
        if (rCode == 1000) {
            // A failed code or a null result leaves whatever rows are already shown unchanged; an
            // empty list hides them.
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Each keystroke replaces query, so a reply to an older, slower request no longer
                // equals it and is dropped instead of overwriting newer rows.
                if (!result.getQuery().equals(query)) {
                    return;
                }
                // The adapter built below wraps this same list object, so a later clear() on
                // poiItems empties the rows on screen.
                poiItems = result.getPois();
                //取得第一页的poiitem数据，页数从数字0开始
                if (poiItems != null && poiItems.size() > 0) {
                    // The box may have been emptied while the request was in flight; then the late
                    // hits are thrown away instead of shown.
                    if (!TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
                        search_address_Rv.setVisibility(View.VISIBLE);
                        searchAddressAdapter = new SearchAddressAdapter(poiItems, this);
                        search_address_Rv.setAdapter(searchAddressAdapter);
                    } else {
                        if (poiItems != null) {
                            poiItems.clear();
                        } else {
                            poiItems = new ArrayList();
                        }
                        if (searchAddressAdapter != null) {
                            searchAddressAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Zero hits hide the list rather than show an empty one.
                    search_address_Rv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * POI详情查询回调方法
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
        // Whitespace-only text counts as empty, so spaces clear the rows instead of starting a
        // search.
        if (TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
            if (poiItems != null) {
                poiItems.clear();
            } else {
                poiItems = new ArrayList();
            }
            if (searchAddressAdapter != null) {
                searchAddressAdapter.notifyDataSetChanged();
            }
        } else {
            // The untrimmed text is sent, so one search is fired per edit, e.g. typing three
            // letters sends three queries.
            doSearchQuery(s.toString());//开始搜索
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager1.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                finish();
                break;

            case R.id.home_City_ll:
                // Taps within 2000 ms of the last accepted tap are ignored, so quick repeated taps
                // don't start several downloads and pickers.
                if (System.currentTimeMillis() - lastClick <= 2000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initselectregion();
                break;

        }
    }

    /**
     * Inner, non-static class so its click handler can read hint, starttitle, username, adcode and
     * the start coordinates straight from the activity.
     */
    public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {


        private Context context;
        private List<PoiItem> list;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView address_item_name, address_item_title;
            private final LinearLayout address_item_ll;

            public ViewHolder(View view) {
                super(view);
                address_item_name = (TextView) view.findViewById(R.id.address_item_name);
                address_item_title = (TextView) view.findViewById(R.id.address_item_title);
                address_item_ll = (LinearLayout) view.findViewById(R.id.address_item_ll);
            }
        }

        public SearchAddressAdapter(List<PoiItem> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.address_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder,final int position) {
            holder.address_item_title.setText(list.get(position).getTitle());
            // Province, city, district and place title are joined with no separator into one line
            // of text.
            holder.address_item_name.setText(list.get(position).getProvinceName() + list.get(position).getCityName() + list.get(position).getAdName() + list.get(position).getTitle());
            holder.address_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Destination mode passes both ends onward: end coordinates go as doubles,
                    // start coordinates as the strings built in initView, and adcode is the one
                    // the caller sent, not the tapped place's.
                    if (hint.equals("destination")) {
                        Intent intent = new Intent(context, ConfirmCallActivity.class);
                        intent.putExtra("endlat", list.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("endlng", list.get(position).getLatLonPoint().getLongitude());
                        intent.putExtra("endtitle", list.get(position).getTitle());
                        intent.putExtra("starttitle", starttitle);
                        intent.putExtra("username", username);
                        intent.putExtra("startlat", startlat);
                        intent.putExtra("startlng", startlng);
                        intent.putExtra("adcode", adcode);
                        startActivity(intent);
                        finish();
                    } else {
                        // Start-point mode hides the keyboard and returns the tapped place to the
                        // caller with RESULT_OK, including that place's own adcode.
                        InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager1.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                        Intent intent = new Intent();
                        intent.putExtra("startlat", list.get(position).getLatLonPoint().getLatitude());
                        intent.putExtra("startlng", list.get(position).getLatLonPoint().getLongitude());
                        intent.putExtra("title", list.get(position).getTitle());
                        intent.putExtra("type", "0");
                        intent.putExtra("adcode", list.get(position).getAdCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private void initselectregion() {
        Log.e("TAG", "initData: ");
        // Falls back to the internal cache directory when external storage gives no cache
        // directory.
        String absolutePath = (getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
        NetworkUtils.download("https://files.example/common/app_common/area.json", absolutePath, "area.json", new NetworkUtils.downloadCallback() {
            @Override
            public void onSuccess(String res) {
                Log.e("TAG", "onSuccess: " + res);
                // Reads the file written by the download at the same directory and name.
                File file = new File(absolutePath + "/area.json");
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    content = "";
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }
                    instream.close();
                    // runOnUiThread makes sure the picker is shown on the main thread, whichever
                    // thread runs the download callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPickerView();
                        }
                    });
                } catch (FileNotFoundException e) {
                    // A read failure is only logged, so no picker appears for that tap.
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        });
    }

    /**
     * 弹出城市选择器
     */
    private void showPickerView() {
        // Nothing is shown until a region file has been read into content.
        if (content == null || content.equals("")) {
            return;
        }
        // The three false flags keep the picker open on back press, on taps and on touches outside
        // it; only its buttons close it.
        Bundle bundle = new Bundle();
        //是否可以点击返回键取消
        bundle.putBoolean("dialog_back", false);
        //点击是否可以取消
        bundle.putBoolean("dialog_cancelable", false);
        //是否可以点击对话框外部取消
        bundle.putBoolean("dialog_cancelable_touch_out_side", false);
        //点击左边按钮的文字
        bundle.putString("dialog_left", "取消");
        //点击右边按钮的文字
        bundle.putString("dialog_right", "确定");
        //弹框的标题
        bundle.putString("dialog_title", "请选择所在地区");
        //初始化数据
        bundle.putString("dialog_text", content);
        CityDialogFragment wheelDialogFragment = CityDialogFragment.newInstance(CityDialogFragment.class, bundle);
        wheelDialogFragment.setWheelDialogListener(new CityDialogFragment.OnWheelDialogListener() {
            @Override
            public void onClickLeft(CityDialogFragment cityDialogFragment, String value) {
                cityDialogFragment.dismiss();
            }

            @Override
            public void onValueChanged(CityDialogFragment cityDialogFragment, String value) {

            }

            @Override
            public void onClickRight(CityDialogFragment cityDialogFragment, String county, String proviceCode, String cityCode, String countyCode) {
                // The value returned as county becomes the new search city and label; rows already
                // shown stay as they are until the text is edited again.
                if (county != null) {
                    city = county;
                    home_city.setText(city);
                }
                cityDialogFragment.dismiss();
            }
        });
        wheelDialogFragment.show(getSupportFragmentManager(), "");
    }
}
