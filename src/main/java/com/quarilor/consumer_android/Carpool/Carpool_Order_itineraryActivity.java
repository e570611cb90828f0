/*
 * Shows the timeline of one carpool trip. The sub and main order IDs from the intent and the phone
 * number saved in the "transition" preferences are posted once, on creation, to the trip-time
 * endpoint. The reply fills the start and end address labels and a ListView of status and time
 * entries through MessListAdapter. A failed result shows the server's message as a toast. The back
 * arrow and the confirm button both just close the screen.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilor.consumer_android.Adapter.MessListAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.listbean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Carpool_Order_itineraryActivity
        extends BaseActivity implements View.OnClickListener{
    private ListView stroke_rv;
    /**
     * Rows for the ListView; initdata is called once from initView and only appends here.
     */
    private ArrayList<listbean> list=new ArrayList<>();
    private TextView startaddress;
    private TextView endaddress;
    private Button carpool_button_determine;
    private String phone;
    private String subOrderId;
    private String mainOrderId;

    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool__order_itinerary);
        Intent intent = getIntent();
        // Without an intent the IDs stay null and are still put into the request map.
        if(intent!=null){
            subOrderId = intent.getStringExtra("subOrderId");
            mainOrderId = intent.getStringExtra("mainOrderId");
        }
        initView();
    }
        private void initView() {
            SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
            // Null if no phone was saved.
            phone = sharedPreferences.getString("phone", null);
            back = (ImageView)findViewById(R.id.back);
            carpool_button_determine = (Button)findViewById(R.id.carpool_button_determine);
            stroke_rv = (ListView)findViewById(R.id.stroke_rv);
            back.setOnClickListener(this);
            carpool_button_determine.setOnClickListener(this);

            startaddress = (TextView)findViewById(R.id.startaddress);
            endaddress = (TextView)findViewById(R.id.endaddress);

            initdata();
        }

    private void initdata() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("subOrderId", subOrderId);
        hashMap.put("mainOrderId", mainOrderId);

        NetworkUtils.sendPost("https://api.example/userCarpool/order/tripTime", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(org.json.JSONObject object) {
                try {
                    String result = object.getString("result");
                    // Read before the result check, so a reply missing "message" throws
                    // JSONException and nothing is shown, even on success.
                    String message = object.getString("message");
                    if (result.equals("true")) {
                        // A successful reply with null data changes nothing on screen.
                        if(!object.isNull("data")){
                            org.json.JSONObject jsonObject = object.getJSONObject("data");
                            String startAddr = jsonObject.getString("startAddr");
                            String endAddr = jsonObject.getString("endAddr");
                            JSONArray yuList = jsonObject.getJSONArray("yuList");
                            // Each yuList entry becomes one row of status and time strings, in the
                            // server's order.
                            for (int i = 0; i < yuList.length(); i++) {
                                org.json.JSONObject jsonObject1 = yuList.getJSONObject(i);
                                listbean list1 = new listbean();
                                list1.setStatus(jsonObject1.getString("status"));
                                list1.setTime(jsonObject1.getString("time"));
                                list.add(list1);
                            }
                            // UI updates go through runOnUiThread so they run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startaddress.setText(startAddr);
                                    endaddress.setText(endAddr);
                                    // The adapter is built over the filled list and set once the
                                    // data has arrived.
                                    MessListAdapter messListAdapter = new MessListAdapter(Carpool_Order_itineraryActivity.this, list);
                                    stroke_rv.setAdapter(messListAdapter);

                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Carpool_Order_itineraryActivity.this, message, Toast.LENGTH_SHORT).show();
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
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                // Confirm does the same as back: it closes the screen without setting a result.
                case R.id.carpool_button_determine:
                    finish();
                    break;
            }
        }
    }
