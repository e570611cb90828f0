/*
 * Shows the user's wallet: the balance and three voucher amounts at the top, a paged list of
 * transaction records below, and a recharge button. The phone number from the "transition"
 * SharedPreferences keys both requests. Every onResume reloads page 1 of the list and the totals.
 * Pull-to-refresh reloads page 1, and load-more appends the next page of 20. Responses are read
 * with org.json, list items are mapped to RunningwaterBean with Gson, and all view changes are
 * posted to the UI thread. onItemClick opens RunningwaterActivity with a record's amounts and
 * custom map.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Adapter.WalletAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.RunningwaterBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.RechargeActivity;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {

    private SmartRefreshLayout RefreshLayout;
    private TextView text_balance,carpool_voucher,taxi_voucher,driver_voucher,tv_totalAssets;
    /**
     * Balance text from the totals response; the recharge click passes it on, so it is null until
     * the first totals response has arrived.
     */
    private String balance;
    private WalletAdapter adapter;
    /**
     * 1-based page number shared by refresh, load-more and onResume.
     */
    private int index =1;
    /**
     * Shared by the recharge button and item clicks, so a tap on either within 500 ms of an
     * accepted tap on the other is ignored too.
     */
    private long lastClick;//点击LastTime
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();

    }

    private void initView() {
        SharedPreferences sp = getSharedPreferences("transition", Context.MODE_PRIVATE);
         // Null when the preference was never written; requests are sent regardless.
         phone = sp.getString("phone",null);
        ImageView back = findViewById(R.id.back);
        RefreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView wallet_RecyclerView = findViewById(R.id.wallet_RecyclerView);
        RelativeLayout recharge = findViewById(R.id.recharge);
         text_balance = findViewById(R.id.text_balance);
        carpool_voucher = findViewById(R.id.carpool_voucher);
        taxi_voucher = findViewById(R.id.taxi_voucher);
        driver_voucher = findViewById(R.id.driver_voucher);
        tv_totalAssets = findViewById(R.id.tv_totalAssets);
        recharge.setOnClickListener(this);
        back.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        wallet_RecyclerView.setLayoutManager(linearLayoutManager);
        wallet_RecyclerView.setHasFixedSize(true);
        adapter=new WalletAdapter(this);
        wallet_RecyclerView.setAdapter(adapter);

        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
           @Override
           public void onRefresh(@NonNull RefreshLayout refreshLayout) {
               // Page 1 with isRefresh true makes the response replace the list rather than append
               // to it.
               index=1;
               initNetwork(true);
               // Closes the header at once instead of waiting for the response.
               RefreshLayout.closeHeaderOrFooter();
           }
       });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances the page before requesting it; e.g. with page 1 shown, load-more
                // fetches page 2 and appends it. The footer is closed straight away, and no
                // no-more-data state is set here.
                index=index+1;
                initNetwork(false);
                RefreshLayout.closeHeaderOrFooter();
            }
        });
        RefreshLayout.setRefreshHeader(new ClassicsHeader(WalletActivity.this));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }


    private void initNetwork(Boolean isRefresh) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);
        hashMap.put("pageNum",String.valueOf(index));
        // Page size 20; pageNum is the current index.
        hashMap.put("pageSize","20");
        NetworkUtils.sendPost("https://api.app-service.example/userCarpool/trans/getTransDetailsV3", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        // A null or absent data field skips the update and leaves the list as it
                        // was.
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            // getJSONArray throws if list is missing, and the catch below logs it.
                            JSONArray jsonArray = data.getJSONArray("list");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing and refilling run in the same UI-thread task, so
                                    // the adapter is emptied and refilled in one step.
                                    if (isRefresh) {
                                        adapter.clear();
                                    }
                                    // An empty page still notifies, so a refresh that returns
                                    // nothing shows an empty list.
                                    if (jsonArray.length() == 0 || jsonArray == null) {
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                    // Appends after any clearing, so load-more pages keep the
                                    // earlier items.
                                    handleData(jsonArray);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });

    }

    /**
     * Turns each array element back into JSON text and maps it with Gson; a failing element stops
     * the loop, and the records added before it are kept.
     */
    void handleData(JSONArray jsonArray) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                RunningwaterBean runningwaterBean = new Gson().fromJson(jsonArray.getString(i), RunningwaterBean.class);
                adapter.addObj(runningwaterBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void notifyUi() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        // Resets to page 1 so that coming back to the screen, for example after recharging,
        // reloads the list from the start; the totals are fetched alongside.
        index=1;
        initNetwork(true);
        initData();
        // super.onResume is called after both requests have been sent.
        super.onResume();
    }

    private void initData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);
        NetworkUtils.sendPost("https://api.app-service.example/userCarpool/trans/getTransTotalV3", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                             // Stored in the field so the recharge click can pass it along.
                             balance = res.getJSONObject("data").getString("balance");//余额
                            String cpcoin = res.getJSONObject("data").getString("cpcoin");//拼车代金卷
                            String taxicoin = res.getJSONObject("data").getString("taxicoin");//出租车代金卷
                            String ddcoin = res.getJSONObject("data").getString("ddcoin");//顺风车代金卷
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    text_balance.setText(balance);
                                    carpool_voucher.setText(cpcoin);
                                    taxi_voucher.setText(taxicoin);
                                    driver_voucher.setText(ddcoin);
                                    // Total assets shows the same balance string; the voucher
                                    // amounts are not added in.
                                    tv_totalAssets.setText(balance);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.recharge://充值
                // Taps within 500 ms of the last accepted tap are ignored; e.g. a tap 300 ms after
                // an item tap does nothing.
                if (System.currentTimeMillis() - lastClick <= 500)
                    return;
                lastClick = System.currentTimeMillis();
                Intent intent_recharge = new Intent(this, RechargeActivity.class);
                intent_recharge.putExtra("distinguish",200);
                intent_recharge.putExtra("balance","");
                // lump_sum carries the balance from the last totals response, or null if none has
                // arrived yet.
                intent_recharge.putExtra("lump_sum",balance);
                // Started with request code 200; on return, onResume reloads the list and the
                // totals.
                startActivityForResult(intent_recharge, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, Object dat) {
        if (System.currentTimeMillis() - lastClick <= 500)
            return;
        lastClick = System.currentTimeMillis();
        // dat is cast to RunningwaterBean, and a null item opens nothing.
        RunningwaterBean runningwaterBean=(RunningwaterBean)dat;
        if (runningwaterBean==null){
            return;
        }
        Intent intent=new Intent(this, RunningwaterActivity.class);
        if (runningwaterBean.getCustomMap()!=null){
           // customMap travels as a JSON string under "map" and is added only when present.
           String s = new Gson().toJson(runningwaterBean.getCustomMap());
           intent.putExtra("map",s);

        }
        // The three amounts are passed as separate extras, taken from the record's own getters.
        intent.putExtra("orderMoney",runningwaterBean.getOrderMoney());
        intent.putExtra("discountMoney",runningwaterBean.getDiscountMoney());
        intent.putExtra("payMoney",runningwaterBean.getPayMoney());

        startActivity(intent);
    }
}
