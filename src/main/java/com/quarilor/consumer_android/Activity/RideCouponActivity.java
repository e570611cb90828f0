/*
 * Lets the user choose at most one coupon for a ride order and hands the choice back to the
 * caller. initUI reads the order id, phone, current coupon and car type from the launching intent.
 * It picks one of three coupon-list endpoints by car type, shows the current discount and calls
 * initPreOrderId, which posts the order and passes the reply to handleData. handleData turns the
 * usable and unusable arrays into adapter rows and preselects the incoming coupon. onItemClick
 * toggles the selection, and the confirm button returns it; the view helpers go through
 * runOnUiThread so the network callbacks can call them.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quarilor.consumer_android.Adapter.CarpoolPayAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Interface.ItemOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideCouponActivity extends BaseActivity implements View.OnClickListener , ItemOnClickListener {
    public static final String CART_YPE = "carType";
    private Intent intent;
    private CarpoolPayAdapter adapter;
    /**
     * Currently selected coupon, seeded from the intent and replaced or cleared by onItemClick;
     * null means no coupon, and that null is what the confirm button returns.
     */
    private CouponBean couponBean;
    private TextView tv_price, tv_money, tv_text;
    private RelativeLayout rtl_sure, place_rl;
    private String carType , preOrderId , phone;
    /**
     * Set only in initUI from carType; it stays null when carType is missing or is not "0", "1" or
     * "2".
     */
    private String COUPON_LIST_URL;
    /**
     * Non-null only while the loading dialog is on screen: openDialog creates it only when null
     * and disDialog dismisses and nulls it, so repeated calls never stack two dialogs.
     */
    private Dialog loadingDialog;

    /**
     * Result-intent key for the car type; the type arrives under "carType" but goes back under
     * this key, while the coupon uses "couponBean" in both directions through DATA_KEY.
     */
    public static final String CAR_TYPE = "Type";

    public static final String DATA_KEY = "couponBean";
    private RecyclerView rlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_ride_coupon);
        intent = getIntent();
        initUI();
    }

    private void initUI() {
        ImageView iv_back = findViewById(R.id.iv_back);
        rlv = findViewById(R.id.rlv);
        tv_price = findViewById(R.id.tv_price);
        RelativeLayout btn_sure = findViewById(R.id.btn_sure);
        rtl_sure = findViewById(R.id.rtl_sure);
        place_rl = findViewById(R.id.place_rl);
        tv_text = findViewById(R.id.tv_text);
        tv_money = findViewById(R.id.tv_money);
        // Without a launching intent every extra stays null, which leaves the URL unset and shows
        // the no-coupon text.
        if (intent!=null){
            preOrderId = intent.getStringExtra("preOrderId");
            phone = intent.getStringExtra("phone");
            couponBean = (CouponBean) intent.getSerializableExtra("couponBean");
            carType = intent.getStringExtra("carType");
        }
        // Each car type has its own coupon-list endpoint, e.g. "2" selects the carpool order
        // endpoint and "0" the first taxi endpoint.
        if (carType!=null){
            switch (carType) {
                case "0":
                    COUPON_LIST_URL = "https://api.service.example/taxiApp/TxOrderController/getPayCouponList";
                    break;
                case "1":
                    COUPON_LIST_URL = "https://api.service.example/taxiApp/TxOrderDd/getPayCouponList";
                    break;
                case "2":
                    COUPON_LIST_URL = "https://api.service.example/userCarpool/order/getPayCouponList";
                    break;
            }

        }
        // Shows the incoming coupon's offset money with a currency sign, or the no-coupon text
        // with blank amount fields; onItemClick repeats this branch after every tap.
        if (couponBean!=null){
            String money = couponBean.getOffsetMoney();
            tv_text.setText("已优惠金额:");
            tv_money.setText("￥");
            tv_price.setText(money);
        }else {
            tv_text.setText("未使用优惠券");
            tv_money.setText("");
            tv_price.setText("");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rlv.setLayoutManager(linearLayoutManager);
        rlv.setHasFixedSize(true);
        // The activity is passed both as context and as ItemOnClickListener, so row taps come back
        // to onItemClick.
        adapter = new CarpoolPayAdapter(this,this);
        rlv.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // The request starts first, then the list and confirm bar are hidden behind the
        // placeholder until handleData finds at least one coupon.
        initPreOrderId();
        notDataVisible(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Returns couponBean (possibly null) and carType with result code 117; the back button
            // finishes without setting any result.
            case R.id.btn_sure:
                Intent intent = new Intent();
                intent.putExtra(DATA_KEY,couponBean);
                intent.putExtra(CAR_TYPE,carType);
                setResult(117,intent);
                RideCouponActivity.this.finish();
                break;
        }
    }

    /**
     * Posts orderId and phone to the endpoint chosen in initUI; success hands the whole reply to
     * handleData, which dismisses the dialog, while errors dismiss it here and keep the
     * placeholder showing.
     */
    private void initPreOrderId(){
        openDialog();
        HashMap<String,String> params = new HashMap<>();
        params.put("orderId",preOrderId);
        params.put("phone",phone);
        NetworkUtils.sendPost(COUPON_LIST_URL,params,this,new NetworkUtils.HttpCallback(){
            @Override
            public void onSuccess(JSONObject res) {
                handleData(res);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                disDialog();
                notDataVisible(false);
            }
        });
    }
    void disDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog!=null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }
    /**
     * Expects code plus data.canUseCouponList and data.noCanUseCouponList; a missing key throws
     * JSONException and shows the placeholder, while a code other than 1 only closes the dialog.
     * Example: 3 usable and 2 unusable coupons give 5 rows, the usable ones first and marked USE
     * with count 3, then the unusable ones marked UN_USE with count 2.
     */
    void  handleData(JSONObject resultData){
        try {
            int code = resultData.getInt("code");
            disDialog();
            if (code == 1) {
                JSONArray canUseCouponList = resultData.getJSONObject("data").getJSONArray("canUseCouponList");
                JSONArray noCanUseCouponList = resultData.getJSONObject("data").getJSONArray("noCanUseCouponList");
                notDataVisible(true);
                if (canUseCouponList.length() ==0&&noCanUseCouponList.length()==0){
                    notDataVisible(false);
                    return;
                }
                // Every row gets the length of its own list rather than its index.
                for (int i = 0; i < canUseCouponList.length(); i++){
                    String string = canUseCouponList.getString(i);
                    CouponBean couponBean = new Gson().fromJson(string,CouponBean.class);
                    couponBean.setDistinguish(CouponBean.USE);
                    couponBean.setCanUseNumber(canUseCouponList.length());
                    notifyUi(couponBean);
                }
                for (int i = 0; i < noCanUseCouponList.length(); i++){
                    String string = noCanUseCouponList.getString(i);
                    CouponBean couponBean = new Gson().fromJson(string,CouponBean.class);
                    couponBean.setDistinguish(CouponBean.UN_USE);
                    couponBean.setNoCanUseNumber(noCanUseCouponList.length());
                    notifyUi(couponBean);
                }
                // Uses the field couponBean (the incoming selection), not the loop locals that
                // shadow it; it is queued after the row additions, so the adapter already holds
                // the rows when the lookup runs.
                selectPosition(couponBean);
            }
        } catch (JSONException e) {
            notDataVisible(false);
            e.printStackTrace();
        }
    }
    private void openDialog() {
        // The isFinishing check keeps a dialog from being shown on an activity that is closing.
        if(loadingDialog==null&&!isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(this,"正在加载中...");
            loadingDialog.show();
        }
    }
    /**
     * Adds one row per call and refreshes the whole list each time.
     */
    void notifyUi(CouponBean couponBean){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addObj(couponBean);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void selectPosition(CouponBean couponBean){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (couponBean!=null&&adapter!=null){
                        int position = adapter.getPosition(couponBean);
                        adapter.setPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(int position, Object t, View view) {
        try {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()){
                checkBox.setChecked(false);
                couponBean = null;
                adapter.setPosition(-1);
            }else {
                couponBean = (CouponBean) t;
                adapter.setPosition(position);
            }
            if (couponBean!=null){
                String money = couponBean.getOffsetMoney();
                tv_text.setText("已优惠金额:");
                tv_money.setText("￥");
                tv_price.setText(money);
            }else {
                tv_text.setText("未使用优惠券");
                tv_money.setText("");
                tv_price.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the list and confirm bar and hides the placeholder; false does the reverse.
     */
    void notDataVisible(Boolean isVisible){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible){
                        rlv.setVisibility(View.VISIBLE);
                        rtl_sure.setVisibility(View.VISIBLE);
                        place_rl.setVisibility(View.GONE);
                    }else {
                        rlv.setVisibility(View.GONE);
                        rtl_sure.setVisibility(View.GONE);
                        place_rl.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
