/*
 * Shows an order's fare breakdown. The order, discount and paid amounts come as string extras and
 * go straight into their text views. A JSON array string under "map" is parsed element by element
 * into Details rows of a RunningAdapter list, and the back button only finishes the activity.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quarilor.consumer_android.Adapter.RunningAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.Details;
import com.quarilor.consumer_android.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RunningwaterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw JSON array text from the "map" extra; malformed text throws JSONException, which is
     * caught, leaving the list empty or partly filled.
     */
    private String mapx;
    private Intent intent;
    private String orderMoney;
    private String discountMoney;
    private String payMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runningwater);
        intent = getIntent();
        initView();
    }

    private void initView() {
        if (intent !=null){
            mapx = intent.getStringExtra("map");
            orderMoney = intent.getStringExtra("orderMoney");
            discountMoney = intent.getStringExtra("discountMoney");
            payMoney = intent.getStringExtra("payMoney");
        }
        ImageView back = findViewById(R.id.back);
        TextView tv_orderMoney = findViewById(R.id.tv_orderMoney);
        TextView tv_payMoney = findViewById(R.id.tv_payMoney);
        TextView tv_discountMoney = findViewById(R.id.tv_discountMoney);
        RecyclerView wallet_RecyclerView = findViewById(R.id.wallet_RecyclerView);
        // Each amount is set only when its extra exists, so a missing one keeps the layout's
        // default text.
        if (orderMoney!=null){
            tv_orderMoney.setText(orderMoney);
        }
        if (payMoney!=null){
            tv_payMoney.setText(payMoney);
        }
        if (discountMoney!=null){
            tv_discountMoney.setText(discountMoney);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        wallet_RecyclerView.setLayoutManager(linearLayoutManager);
        wallet_RecyclerView.setHasFixedSize(true);
        RunningAdapter adapter = new RunningAdapter();
        wallet_RecyclerView.setAdapter(adapter);
        try {
            // Each element is read back as a string and parsed by Gson; e.g. a two-object array
            // yields two rows in array order.
            JSONArray jsonArray = new JSONArray(mapx);
            for (int i = 0; i < jsonArray.length(); i++){
                String string = jsonArray.getString(i);
                Details details = new Gson().fromJson(string, Details.class);
                adapter.addObj(details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
