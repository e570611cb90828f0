/*
 * Shows the details of one carpool order together with the riders on it. onCreate reads the order
 * ids, and initView binds views, reads the phone and user id from the "transition" preferences,
 * and registers the user id as the push alias. It then calls initdata, which fires two independent
 * POSTs. The first fills the header with addresses, time, seat count and a status label. The
 * second fills a list through the nested FailureJoininAdapter and is the only request wrapped in
 * the loading dialog. The back arrow ignores repeat taps within 500 ms.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.FailureJoininDetailsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.ListViewForScrollView;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailureJoininDetailsActivity extends BaseActivity {
    private ListViewForScrollView listview;
    private TextView time,maxnum,carpool_end_Address,carpool_start_Address,texttype;
    /**
     * A fresh list is built for each successful riders response and is then wrapped by a new
     * adapter.
     */
    private List<FailureJoininDetailsBean> list;
    /**
     * suborderId is read from the extra key "suborderId" but sent under the parameter name
     * "subOrderId".
     */
    private String mainOrderId,phone,suborderId;
    /**
     * Holds the loading dialog shown during the riders request; it is set to null after every
     * dismiss so the null checks below can tell whether one is still live.
     */
    private Dialog loadingDialog;
    /**
     * Time in milliseconds of the last accepted back tap; it starts at 0, so the first tap always
     * passes the check.
     */
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_joinin_details);
        Intent intent=getIntent();
        mainOrderId= intent.getStringExtra("mainOrderId");
        suborderId= intent.getStringExtra("suborderId");
        initView();
    }

    private void initView() {
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone=transition.getString("phone", null);
        String userId = transition.getString("userId",null);
        // The push alias is set only when a userId has been stored, and it uses sequence number 0.
        if(userId != null){
            JPushInterface.setAlias(this,0,userId);
        }
        ImageView back = findViewById(R.id.back);
        listview = findViewById(R.id.listview);
        time = findViewById(R.id.time);
        maxnum = findViewById(R.id.maxnum);
        texttype = findViewById(R.id.texttype);
        carpool_start_Address = findViewById(R.id.carpool_start_Address);
        carpool_end_Address = findViewById(R.id.carpool_end_Address);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With lastClick = 10000, a tap at 10400 (400 ms later) is ignored, while a tap at
                // 10600 finishes the activity.
                long millis = System.currentTimeMillis();
                if (millis- lastClick <= 500) {
                    return;
                }
                lastClick = millis;
                finish();

            }
        });
        initdata();
    }

    private void initdata() {
        HashMap<String,String> params=new HashMap<>();
        // The detail request leaves out any null key, whereas the riders request below puts
        // mainOrderId and phone in even when they are null.
        if(mainOrderId!=null){
            params.put("mainOrderId",mainOrderId);
        }
        if(suborderId!=null){
            params.put("subOrderId",suborderId);
        }
        if(phone!=null){
            params.put("phone",phone);
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findOrderDetail", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    String message = res.getString("message");
                    if (result == 1) {
                        if(!res.isNull("data")){
                            final JSONObject data = res.getJSONObject("data");
                            // All of these fields are required, because getInt or getString throws
                            // if one is missing, and the whole header then stays unfilled.
                            final int orderstatus = data.getInt("subOrderStatus");
                            final String startAddr = data.getString("subStartAddressDetails");
                            final String endaddr = data.getString("subEndAddressDetails");
                            final String startDay = data.getString("startDay");
                            final String startTime = data.getString("startTime");
                            final String endTime = data.getString("endTime");
                            final int maxPeopleNum = data.getInt("maxPeopleNum");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    carpool_start_Address.setText(startAddr);
                                    carpool_end_Address.setText(endaddr);
                                    // For a startDay of A, a startTime of B and an endTime of C,
                                    // the label reads "A B-C 出发•".
                                    time.setText(startDay+" "+startTime+"-"+endTime+" 出发•");
                                    maxnum.setText(maxPeopleNum+"人拼•");

                                    // Status codes 0 to 5 each set a label, with 3 and 4 sharing
                                    // the same text; any other code leaves texttype as the layout
                                    // set it.
                                    if (orderstatus == 0){
                                        texttype.setText("拼单中");
                                    }else if (orderstatus == 1){
                                        texttype.setText("待接单");
                                    }else if (orderstatus == 2){
                                        texttype.setText("已接单");
                                    }else if (orderstatus == 3){
                                        texttype.setText("已出发");
                                    }else if (orderstatus == 4){
                                        texttype.setText("已出发");
                                    }else if (orderstatus == 5){
                                        texttype.setText("已到达");
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(FailureJoininDetailsActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The riders request is sent right after the detail request without waiting for it, so the
        // two responses can arrive in either order.
        HashMap<String,String> param=new HashMap<>();
        param.put("mainOrderId",mainOrderId);
        param.put("phone",phone);
        // 加载dialog
        if(loadingDialog == null){
            if(!isFinishing()){
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }else if(!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()){
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }

        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findRiders", param, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    String message = res.getString("message");
                    if (result == 1) {
                        // On code 1 the dialog is closed first, before data is checked, so it is
                        // gone both when rows follow and when data is null.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if(!res.isNull("data")){
                            list=new ArrayList<>();
                            // Each array element becomes one row; all five fields are read with
                            // getString, so a row missing any of them aborts the parse and no
                            // adapter is set.
                            JSONArray data = res.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                FailureJoininDetailsBean failureJoininDetailsBean=new FailureJoininDetailsBean();
                                failureJoininDetailsBean.setUrl(jsonObject.getString("userHeadImg"));
                                failureJoininDetailsBean.setName(jsonObject.getString("userName"));
                                failureJoininDetailsBean.setStartaddress(jsonObject.getString("startAddr"));
                                failureJoininDetailsBean.setEndaddress(jsonObject.getString("endAddr"));
                                failureJoininDetailsBean.setExceptionalCase(jsonObject.getString("exceptionalCase"));
                                list.add(failureJoininDetailsBean);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FailureJoininAdapter failureJoininAdapter = new FailureJoininAdapter(FailureJoininDetailsActivity.this,list);
                                    listview.setAdapter(failureJoininAdapter);
                                }
                            });
                        }else {
                            // On success with null data, the dialog is dismissed again on the UI
                            // thread and no adapter is set.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    } else {
                        // On a failure code the dialog is closed before the server message is
                        // toasted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }

                                ToastUtils.showToast(FailureJoininDetailsActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // If code or message is missing, the exception skips every dismiss call and
                    // the dialog stays up until onDestroy closes it.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Only a dialog that is no longer showing is released here; one that is still visible is
        // left alone.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached to the destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
    /**
     * Binds each rider bean to a failuredetaild_layout row, showing the avatar, the name, both
     * addresses, and a block of special-case notes when there are any.
     */
    public static class FailureJoininAdapter extends BaseAdapter {
        Context context;
        List<FailureJoininDetailsBean> list;
        public FailureJoininAdapter(Context context, List<FailureJoininDetailsBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows expose no item or id, so callers cannot fetch a bean through the adapter.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean isEnabled(int i) {
            // Returning false for every position makes all rows non-clickable and non-selectable.
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in a ViewHolder tag so that reused rows skip findViewById.
            if (view ==null){
                view = LayoutInflater.from(context).inflate(R.layout.failuredetaild_layout,null);
                viewHolder = new ViewHolder();
                viewHolder.avatar_img = view.findViewById(R.id.avatar_img);
                viewHolder.name = view.findViewById(R.id.name);
                viewHolder.start_Address = view.findViewById(R.id.start_Address);
                viewHolder.end_Address = view.findViewById(R.id.end_Address);
                viewHolder.exceptionalCase = view.findViewById(R.id.exceptionalCase);
                viewHolder.linear_exceptionalCase = view.findViewById(R.id.linear_exceptionalCase);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The avatar is loaded again on every bind, so a recycled row shows the current
            // rider's image rather than the previous one.
            Glide.with(context).load(list.get(i).getUrl()).into(viewHolder.avatar_img);
            viewHolder.name.setText(list.get(i).getName());
            viewHolder.start_Address.setText(list.get(i).getStartaddress());
            viewHolder.end_Address.setText(list.get(i).getEndaddress());
            // An empty exceptionalCase hides the notes block; a non-empty one is a comma-separated
            // list of codes.
            if (list.get(i).getExceptionalCase().equals("")){
                viewHolder.linear_exceptionalCase.setVisibility(View.GONE);
            }else {
                viewHolder.linear_exceptionalCase.setVisibility(View.VISIBLE);
                String exceptionalCase =list.get(i).getExceptionalCase();
                // "0,2" splits into two codes and gives the code 0 text, a newline, then the code
                // 2 text. A code other than 0, 1 or 2 appends nothing, so "0,7" leaves a trailing
                // newline after the code 0 text.
                String[] split = exceptionalCase.split(",");
                StringBuilder stringBuffer = new StringBuilder();
                for (int j = 0; j < split.length; j++) {
                    // Only the last code is appended without a newline, so the block never ends in
                    // an empty line when all its codes are known.
                    if (j==split.length-1){
                        switch (split[j]) {
                            //0有婴幼儿同行
                            case "0":
                                stringBuffer.append("有婴幼儿同行");
                                break;
                            //1有大件行李(如：大号行李箱、大号行李袋等)
                            case "1":
                                stringBuffer.append("有大件行李(如：大号行李箱、大号行李袋等)");
                                break;
                            //有宠物，主人自行照看好
                            case "2":
                                stringBuffer.append("有宠物，主人自行照看好");
                                break;
                        }
                    }else {
                        switch (split[j]) {
                            //0有婴幼儿同行
                            case "0":
                                stringBuffer.append("有婴幼儿同行\n");
                                break;
                            //1有大件行李(如：大号行李箱、大号行李袋等)
                            case "1":
                                stringBuffer.append("有大件行李(如：大号行李箱、大号行李袋等)\n");
                                break;
                            //有宠物，主人自行照看好
                            case "2":
                                stringBuffer.append("有宠物，主人自行照看好\n");
                                break;
                        }
                    }
                }
                viewHolder.exceptionalCase.setText(stringBuffer.toString());
            }
            return view;
        }

        static class ViewHolder{
            CircleImageView avatar_img ;
            TextView name ;
            TextView start_Address;
            TextView end_Address;
            TextView exceptionalCase;
            LinearLayout linear_exceptionalCase;
        }
    }
}
