/*
 * Shows the trip timeline of one carpool order. The order ids come from the launching Intent and
 * the phone number from the "transition" preferences, and all three are posted to the server once
 * the views are bound. The success callback parses the start address, the end address and a list
 * of status/time entries. It touches views only inside runOnUiThread, where it sets the two
 * address labels and hands the entries to a MessListAdapter. The back arrow and the confirm button
 * both just close the screen.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ItineraryBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.MessListAdapter;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单详情
public class Carpool_Order_itineraryActivity extends BaseActivity implements View.OnClickListener {
    private ListView stroke_rv;
    /**
     * phone is read from preferences in initView, and the two order ids are read from the Intent
     * in onCreate; all three are sent unchanged as request parameters.
     */
    private String phone,subOrderId,mainOrderId;
    /**
     * Rows are appended here by the response callback and the same list is then given to the
     * adapter; it is never cleared, so each parsed response adds to whatever is already in it.
     */
    private ArrayList<ItineraryBean> list=new ArrayList<>();
    private TextView startaddress,endaddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool__order_itinerary);
        Intent intent=getIntent();
        // When there is no Intent, both ids stay null and are still put into the request map as
        // null values.
        if(intent !=null){
            subOrderId=intent.getStringExtra("subOrderId");
            mainOrderId=intent.getStringExtra("mainOrderId");
        }
        initView();
    }

    private void initView() {
        // This must run before initdata so that phone is set when the parameters are built; it is
        // null if no phone was ever stored.
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone",null);
        ImageView back = findViewById(R.id.back);
        Button carpool_button_determine = findViewById(R.id.carpool_button_determine);
        stroke_rv = findViewById(R.id.stroke_rv);
        back.setOnClickListener(this);
        carpool_button_determine.setOnClickListener(this);
        startaddress=findViewById(R.id.startaddress);
        endaddress=findViewById(R.id.endaddress);
        // The request is sent only after all views are found, because the callback writes to
        // startaddress, endaddress and stroke_rv.
        initdata();
    }

    private void initdata() {
        HashMap<String,String> params=new HashMap<>();
        params.put("phone",phone);
        params.put("subOrderId",subOrderId);
        params.put("mainOrderId",mainOrderId);
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/tripTime", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                try {
                    // A missing code or message throws JSONException, which drops into the catch
                    // below and leaves the screen empty with no toast.
                    int result = res.getInt("code");
                    String message = res.getString("message");
                    // Only code 1 counts as success; any other code shows the server's message as
                    // a toast.
                    if (result == 1) {
                        // A null data field on success changes nothing on screen.
                        if(!res.isNull("data")){
                            final JSONObject data = res.getJSONObject("data");
                            String startAddr = data.getString("startAddr");
                            String endAddr = data.getString("endAddr");
                            JSONArray yuList = data.getJSONArray("yuList");
                            // Each yuList entry becomes one ItineraryBean, so an empty array
                            // yields an adapter with no rows.
                            for (int i = 0; i < yuList.length(); i++) {
                                JSONObject jsonObject = yuList.getJSONObject(i);
                                ItineraryBean bean=new ItineraryBean();
                                bean.setStatus(jsonObject.getString("status"));
                                bean.setTime(jsonObject.getString("time"));
                                list.add(bean);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startaddress.setText(startAddr);
                                    endaddress.setText(endAddr);
                                    MessListAdapter ada = new MessListAdapter(Carpool_Order_itineraryActivity.this, list);
                                    stroke_rv.setAdapter(ada);
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(Carpool_Order_itineraryActivity.this, message);

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both ids share one branch, so the back arrow and the confirm button behave the same.
        switch (view.getId()){
            case R.id.back:
            case R.id.carpool_button_determine:
                finish();
                break;
        }
    }
}
