package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;

import de.hdodenhof.circleimageview.CircleImageView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {
    private EditText search_address_edit;
    private Dialog loadingDialog;
    private RecyclerView stroke_rv;
    private SmartRefreshLayout RefreshLayout;
    private List<recordsBean> list = new ArrayList<>();
    private RelativeLayout place_rl,relative_Carpooltype;
    private ImageView place_img;
    private String startLat,startLng,endLat,endLng,adcode,endAdcode,mileage,oneselfmaxnum,oneselfneednum,endTime,starttime,parentid,childid,regionId,callcaller,whetherOrder;
    private Double oneselfmoney;
    private int others;
    private Runnable payRunnable;
    private TextView username,drivers_number;
    private CircleImageView user_circle_avatar;
    private int index=1,searchindex=1;
    private JoininglistxActivity.joininglistAdapter adapter;
    private String phone,endAddressDetails,startAddressDetails;
    private int refresh;
    private long lastClick;
    private TextView carpooltype,text_needPeopleNum,time,text_price;
    private Button carpool_button_join;

    private String peopleNum1;

    private  TimeCount time1=null;

    private void initView() {
        others=0;
        refresh=0;
        SharedPreferences shared = getSharedPreferences("transition", 0);
        phone = shared.getString("phone", null);
        ImageView back=(ImageView) findViewById(R.id.back);
        search_address_edit=findViewById(R.id.search_address_edit);
        ImageView image_delete=findViewById(R.id.image_delete);
        TextView driver_Address=findViewById(R.id.driver_Address);
        TextView driver_Destination=findViewById(R.id.driver_Destination);
        TextView text_mileage=findViewById(R.id.text_mileage);
        carpool_button_join=findViewById(R.id.carpool_button_join);
        place_rl=findViewById(R.id.place_rl);
        place_img=findViewById(R.id.place_img);
        RefreshLayout=findViewById(R.id.RefreshLayout);
        stroke_rv=findViewById(R.id.stroke_rv);
        TextView textisProxyOrder=findViewById(R.id.textisProxyOrder);
        user_circle_avatar=findViewById(R.id.user_circle_avatar);
        username=findViewById(R.id.username);
        drivers_number=findViewById(R.id.drivers_number);
        text_price=findViewById(R.id.text_price);
        time=findViewById(R.id.time);
        carpooltype=findViewById(R.id.carpooltype);
        text_needPeopleNum=findViewById(R.id.text_needPeopleNum);
        relative_Carpooltype=findViewById(R.id.relative_Carpooltype);
        LinearLayout linear_personal=findViewById(R.id.linear_personal);
        search_address_edit.addTextChangedListener(this);
        back.setOnClickListener(this);
        carpool_button_join.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        linear_personal.setOnClickListener(this);
        initNetwork();
        try{
            if (startAddressDetails!=null&&endAddressDetails!=null) {
            driver_Address.setText(startAddressDetails);
            driver_Destination.setText(endAddressDetails);
            }
            if (whetherOrder.equals("0")){
                if (callcaller.equals("0")){
                    carpool_button_join.setText("发起拼团");
                }else {
                    carpool_button_join.setText("发起代叫");
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }
            }else {
                carpool_button_join.setText("订单查看");
                if (callcaller.equals("1")){
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }
                whetherOrder="1";
                carpool_button_join.setText("查看拼团");
                text_price.setVisibility(View.VISIBLE);
                relative_Carpooltype.setVisibility(View.VISIBLE);
                text_price.setText("金额"+oneselfmoney+"元");
                if (oneselfmaxnum.equals("4")) {
                    carpooltype.setText("经济拼车•" + oneselfmaxnum + "人拼•");
                } else if(oneselfmaxnum.equals("3")){
                    carpooltype.setText("小资拼车•" + oneselfmaxnum + "人拼•");
                }else{
                    carpooltype.setText("豪华拼车•" + oneselfmaxnum + "人拼•");
                }
                text_needPeopleNum.setText("还差" + oneselfneednum + "人");
            }
            String starthour=starttime.substring(starttime.lastIndexOf(" ")+1, starttime.length());
            String satrtmonth=starttime.substring(5, 10);
            String endhour=endTime.substring(endTime.lastIndexOf(" ")+1,endTime.length());
            time.setText(satrtmonth +" "+starthour+"-"+endhour+"出发");
            double progress= (Double.valueOf(mileage)/1000);
            DecimalFormat df = new DecimalFormat("#####0.00");
            String str = df.format(progress);
            text_mileage.setText("全程"+str+"km");
        }catch (Exception e){
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        adapter=new joininglistAdapter(JoininglistxActivity.this,list,phone,startLat,startLng,endLat,endLng);
        stroke_rv.setAdapter(adapter);
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index=1;
                searchindex=1;
                initdata();
                initDetails();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                index++;
                searchindex++;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void initNetwork() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("startAdcode",adcode);
        hashMap.put("endAdcode",endAdcode);
        hashMap.put("startLat",startLat);
        hashMap.put("startLng",startLng);
        hashMap.put("phone",phone);
        NetworkUtils.sendPost("http://api.backend.example//userCarpool/order/NearyByDriverNum", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res==null)return;
                try {
                    if (res.getString("result").equals("true")) {
                        if (!res.isNull("data")) {
                            JSONObject data=res.getJSONObject("data");
                            String headImg=data.getString("headImg");
                            String nikeName=data.getString("nikeName");
                            int driverNum=data.getInt("driverNum");
                            JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.logo_image)
                                            .fallback(R.drawable.logo_image)
                                            .error(R.drawable.logo_image);
                                    Glide.with(JoininglistxActivity.this)
                                            .load(headImg)
                                            .apply(options)
                                            .into(user_circle_avatar);
                                    username.setText(nikeName);
                                    drivers_number.setText("附近司机："+driverNum+"个");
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);

                if (time1!=null){
                    time1.cancel();
                }
                if (mHandler!=null){
                    mHandler.removeCallbacks(payRunnable);
                }
                finish();
                break;
            case R.id.linear_personal:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (parentid!=null&&childid!=null){
                    Intent intent=new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                    intent.putExtra("subOrderId", childid);
                    intent.putExtra("mainOrderId", parentid);
                    intent.putExtra("type","4");
                    startActivity(intent);
                }
                break;
            case R.id.image_delete:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                search_address_edit.setText("");
                index=1;
                searchindex=1;
                initdata();
                break;
            case R.id.carpool_button_join:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (carpool_button_join.getText().toString().equals("发起拼团")||carpool_button_join.getText().toString().equals("发起代叫")){
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (regionId!=null){
                        hashMap.put("adcode",regionId);
                    }
                    hashMap.put("mileage", String.valueOf(mileage));
                    hashMap.put("num", String.valueOf(peopleNum1));
                    hashMap.put("phone",phone);
                    if (loadingDialog == null) {
                        if (!isFinishing()) {
                            loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                            loadingDialog.show();
                        }
                    } else {
                        if (!loadingDialog.isShowing()) {
                            if (loadingDialog != null && !isFinishing()) {
                                loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                                loadingDialog.show();
                            }
                        }
                    }
                    NetworkUtils.sendPost("http://api.backend.example/userCarpool/order/computeOrderMoneyByFixed", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result=res.getString("result");
                                String message=res.getString("message");
                                if (result.equals("true")) {
                                    if (!res.isNull("data")) {
                                        String two=res.getJSONObject("data").getString("two");
                                        String three=res.getJSONObject("data").getString("three");
                                        String four=res.getJSONObject("data").getString("four");
                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                showTypeofride(two,three,four,Integer.valueOf(peopleNum1));
                                            }
                                        });
                                    }else {
                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });
                                    }

                                } else {
                                    JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    });
                }else {
                    Log.e("TAG", "onClick1--------"+parentid+"--------"+childid);
                    if (parentid!=null&&childid!=null){
                        Intent intent=new Intent(JoininglistxActivity.this, FailureJoininDetailsActivity.class);
                        intent.putExtra("suborderId", childid);
                        intent.putExtra("mainOrderId", parentid);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
            verification_code.setText("重新获取验证码");
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            obtain_yz.setClickable(false);
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
    }
}
