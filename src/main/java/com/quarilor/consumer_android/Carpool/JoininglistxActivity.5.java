package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {



    private TextView time, text_needPeopleNum, text_price, carpooltype;
    private String phone,mainorderId,payOrderId;

    private joininglistAdapter adapter;
    private String endTime;

    private PopupWindow popu_pay;
    private CheckBox pay_gold;

    private String whetherOrder,parentid,childid,oneselfid;

    private CheckBox pay_wechat, pay_alipay, pay_balance;

    private TimeCount time1;

    private Dialog dialog_pay, dialog_code;

    private String payid;

    private Button carpool_button_join;

    private int others;

    private Runnable payRunnable;

    private int index = 1,searchindex = 1,isCurrentPage=1;

    private RelativeLayout relative_Carpooltype;

    private Dialog loadingDialog;

    /**
     * Countdown for the payment verification code. Getting a new code is blocked while it runs and
     * allowed again once it ends.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //millisInFuture    总计时长
            //countDownInterval 时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays blocked for the whole countdown.
            obtain_yz.setClickable(false);
            // Integer division drops the remainder. For example, 59999 ms left shows "59秒后重新获取".
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }

        @Override
        public void onFinish() {
            verification_code.setText("重新获取验证码");
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));

        }
    }

    /**
     * Starts payment of an order. The checked box decides the payment type: WeChat "1", Alipay
     * "0", balance with gold "3", balance alone "2". The reply then either opens the matching pay
     * SDK or starts SMS verification for a balance payment.
     */
    private void initpay(String payprice,String orderId){

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId",orderId);
        map.put("amount",payprice);
        // WeChat wins over every other box and Alipay over balance. If no box is checked, no
        // payTypeStr key is sent at all.
        if (pay_wechat.isChecked()){
            map.put("payTypeStr","1");
        }else if (pay_alipay.isChecked()){
            map.put("payTypeStr","0");
        }else if (pay_balance.isChecked() && pay_gold.isChecked()){
            map.put("payTypeStr","3");
        }else if (pay_balance.isChecked()){
            map.put("payTypeStr","2");
        }

        // payWayStr is always "0" here, whatever the payment type.
        map.put("payWayStr","0");
        map.put("phone",phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/pay", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response ends the call silently, so any loading dialog stays as it is.
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")) {
                        // The callback may arrive off the main thread, so all view and dialog work
                        // is posted to the UI thread.
                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // others = 1 marks a payment as started. onGetMessage sets it back
                                // to 0 on code "0" or "-2".
                                others = 1;
                               if (loadingDialog != null){
                                   loadingDialog.dismiss();
                                   loadingDialog = null;
                               }
                                // The same checkbox order as in the request picks the branch, so
                                // the reply is read in the shape matching the type that was sent.
                                if (pay_wechat.isChecked()){
                                    try {
                                        //调取后台接口，传入订单id。获取一些支付需要的参数
                                        JSONObject data =res.getJSONObject("data");
                                        String appid = data.getJSONObject("body").getString("appid");
                                        String prepay_id = data.getJSONObject("body").getString("prepayid");
                                        String pack = data.getJSONObject("body").getString("package");
                                        String timestamp = data.getJSONObject("body").getString("timestamp");
                                        String sign = data.getJSONObject("body").getString("sign");
                                        String noncestr = data.getJSONObject("body").getString("noncestr");
                                        String partnerId = data.getJSONObject("body").getString("partnerid");

                                        // The ids are read only after every body field parsed. If
                                        // any key is missing, JSONException skips the WeChat
                                        // request and the ids keep their earlier values.
                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));

                                        PayReq request = new PayReq();
                                        request.appId = appid;
                                        request.partnerId = partnerId;
                                        request.prepayId = prepay_id;
                                        request.packageValue = pack;
                                        request.nonceStr = noncestr;
                                        request.timeStamp = timestamp;
                                        request.sign = sign;

                                        // The request is only handed to WeChat here. Its outcome
                                        // comes back later as a Code event handled by
                                        // onGetMessage.
                                        MyApplication.mWXapi.sendReq(request);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if (pay_alipay.isChecked()){
                                    try {
                                        // For Alipay, data.body is the whole order string passed
                                        // to payV2, not an object like the WeChat body.
                                        String body = res.getJSONObject("data").getString("body");

                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));

                                        // payV2 blocks until the Alipay flow ends, so it runs on
                                        // its own thread. The result map reaches the UI side only
                                        // through mHandler with what = 1.
                                        payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(JoininglistxActivity.this);
                                                Map<String, String> result = alipay.payV2(body, true);
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                else if (pay_balance.isChecked()){
                                    try {
                                        // The ids are stored before the verification code is
                                        // requested, so they stay available for the later callBack
                                        // query in onGetMessage.
                                        payid = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");

                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));


                                        HashMap<String, String> map1 = new HashMap<>();
                                        map1.put("phone", phone);
                                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/sendPayVerCode", map1, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject res) {
                                                if (res == null) return;
                                                try {
                                                    String data1 = res.getString("data");
                                                    String message = res.getString("message");
                                                    // This reply is judged by its "data" field being the
                                                    // string "true", not by "result" as the other
                                                    // replies here are.
                                                    if (data1.equals("true")) {
                                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER,0,0);
                                                                toast.show();
                                                                // The pay dialog is closed before the code dialog
                                                                // opens, so the two never show together.
                                                                dialog_pay.dismiss();
                                                                dialog_pay.cancel();
                                                                // The countdown runs 60000 ms in 1000 ms ticks,
                                                                // about 60 updates. Getting a new code stays
                                                                // disabled until onFinish.
                                                                time1 = new TimeCount(60000, 1000);
                                                                time1.start();

                                                                if (dialog_code == null) {
                                                                    dialog_code = dialog_password(JoininglistxActivity.this);
                                                                    if (!isFinishing()) {
                                                                        dialog_code.show();
                                                                    }
                                                                } else {
                                                                    // A code dialog is built again only when the current
                                                                    // one is not showing, so repeated successes never
                                                                    // stack two dialogs. isFinishing() keeps a window
                                                                    // from being shown on an activity that is closing.
                                                                    if (dialog_code.isShowing() == false) {
                                                                        dialog_code = dialog_password(JoininglistxActivity.this);
                                                                        if (dialog_code != null) {
                                                                            if (!isFinishing()) {
                                                                                dialog_code.show();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });

                                                    } else {
                                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER,0,0);
                                                                toast.show();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    } else {
                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the pay summary popup and fills its labels. For example, milage "12.5" gives
     * "里程数：12.5km" and type "4" gives "拼车类型:4人拼".
     */
    private void initSearchPopupWindow(String peoplenumber,String type,String milage,String order_money) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentview = inflater.inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_milage_popu = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number_popu = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type_popu = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        // The popup is full width and as tall as its content.
        popu_pay = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popu_pay.setFocusable(true);
        popu_pay.setOutsideTouchable(false);// 设置点击外部PopopWindow不消失
        carpool_milage_popu.setText("里程数："+milage+"km");
        carpool_number_popu.setText("乘车人数："+peoplenumber+"人");
        carpool_type_popu.setText("拼车类型:"+type+"人拼");
        carpool_order_amount.setText("订单金额："+order_money+"元");
        contentview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed while the popup has focus, so it closes only the popup and not
                // the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Only checks that WeChat is installed and shows a toast if it is not. Nothing else happens
     * here.
     */
    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(this, "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            return;
        }


    }


    /**
     * Delivered on the main thread, so dialogs and views can be touched directly. Code "0"
     * confirms the payment with the server and refreshes the screen; "-2" only clears the
     * in-progress flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message){
        if (message.getCode().equals("0")){
            // Stops the verification countdown, since no further code is needed once payment is
            // settled.
            if (time1 != null){
                time1.cancel();
            }
            if (mHandler != null)
            mHandler.removeCallbacks(payRunnable);//移除回调
            others = 0;
            // The callBack query needs both ids, and they are only set by a successful pay
            // response. An event that arrives before any payment was started posts nothing and
            // only cancels the timer.
            if (mainorderId != null && payOrderId != null){
                HashMap<String, String> map = new HashMap<>();
                if (mainorderId != null) {
                    map.put("orderId", mainorderId);
                }
                if (payOrderId != null)
                map.put("payOrderId", payOrderId);
                // A new loading dialog is made only when none exists or the old one is hidden, so
                // one stays on screen during the callBack request.
                if (loadingDialog == null){
                    if (!isFinishing()){
                        loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                        loadingDialog.show();
                    }
                }else{
                    if (loadingDialog.isShowing() == false && loadingDialog != null) {
                        if (!isFinishing()){
                            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                            loadingDialog.show();
                        }

                    }
                }
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                // A null "data" is treated like a failure: the loader closes and
                                // the server message is shown.
                                if (!res.isNull("data")) {
                                    parentid = res.getJSONObject("data").getString("mainOrderId");
                                    childid = res.getJSONObject("data").getString("subOrderId");


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null){
                                                        loadingDialog.dismiss();
                                                        loadingDialog =null;
                                                    }
                                                    // Both the pay dialog and the loader are closed
                                                    // before the list reloads.
                                                    dialog_pay.dismiss();
                                                    dialog_pay.cancel();
                                                    // Both counters go back to 1 before initdata() runs
                                                    // again.
                                                    index = 1;
                                                    searchindex = 1;
                                                    initdata();

                                                    HashMap<String, String> map = new HashMap<>();
                                                    if (parentid != null) {
                                                        map.put("mainOrderId", parentid);
                                                    }
                                                    if (childid != null) {
                                                        map.put("subOrderId", childid);
                                                    }
                                                    if (phone != null) {
                                                        map.put("phone", phone);
                                                    }
                                                    // The detail request carries only the ids and phone
                                                    // that are known, and leaves out any that are null.
                                                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", map, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject res) {
                                                            if (res == null) return;
                                                            try {
                                                                String result = res.getString("result");
                                                                if (result.equals("true")) {
                                                                    if (!res.isNull("data")) {
                                                                        JSONObject data = res.getJSONObject("data");
                                                                            String orderMoney = data.getString("orderMoney");
                                                                            int maxPeopleNum = data.getInt("maxPeopleNum");
                                                                            int needPeopleNum = data.getInt("needPeopleNum");
                                                                            String subOrderId = data.getString("subOrderId");
                                                                            String startTimex = data.getString("startTime");
                                                                            String endTimex = data.getString("endTime");
                                                                            String carpool_start_time = data.getString("startDay");
                                                                            int subOrderStatus = data.getInt("subOrderStatus");//详情的状态

                                                                            String mainOrderId = data.getString("mainOrderId");
                                                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // A sub-order status of 1 or higher leaves this
                                                                                // screen for the failure details page with type "4".
                                                                                // Status 0 or below stays here and shows the user's
                                                                                // own order.
                                                                                if (subOrderStatus >= 1) {
                                                                                    // isCurrentPage is flipped to 0 before the details
                                                                                    // screen starts, so a second reply for the same
                                                                                    // payment cannot open CarpoolFailureDetailsActivity
                                                                                    // again or call finish() twice.
                                                                                    synchronized ("panduanxiangqingsuo".intern()) {
                                                                                        if (isCurrentPage == 1) {
                                                                                            isCurrentPage = 0;
                                                                                            Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            intent.putExtra("mainOrderId",mainOrderId);
                                                                                            intent.putExtra("type","4");
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                            }else{
                                                                                    // whetherOrder "1" marks that the user has joined,
                                                                                    // and the adapter is refreshed so the list reflects
                                                                                    // it.
                                                                                    whetherOrder = "1";
                                                                                    adapter.notifyDataSetChanged();
                                                                                    carpool_button_join.setText("查看拼团");
                                                                                    oneselfid = subOrderId;
                                                                                    // For example, startDay "06-01", startTime "08:00"
                                                                                    // and endTime "09:00" show "06-01 08:00-09:00出发".
                                                                                    time.setText(carpool_start_time+" "+startTimex +"-"+endTimex+"出发");
                                                                                    text_price.setVisibility(View.VISIBLE);
                                                                                    relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                    text_price.setText("金额"+orderMoney+"元");

                                                                                // The label depends only on seat count: 4 gives
                                                                                // economy, 3 gives small, and any other value gives
                                                                                // luxury. For example, 4 shows "经济拼车•4人拼•".
                                                                                if (maxPeopleNum == 4){
                                                                                    carpooltype.setText("经济拼车•"+maxPeopleNum + "人拼•");
                                                                                }else if (maxPeopleNum == 3){
                                                                                    carpooltype.setText("小资拼车•"+maxPeopleNum + "人拼•");
                                                                                }else{
                                                                                    carpooltype.setText("豪华拼车•"+maxPeopleNum + "人拼•");
                                                                                }

                                                            // Shown only when the user stays on this page, with
                                                            // the number of seats still open, for example
                                                            // "还差2人".
                                                            text_needPeopleNum.setText("还差"+needPeopleNum+"人");

                                                                            }
                                                                        }
                                                                    });



                                                                    } else {
                                                                        // When the detail reply has no data or a failed
                                                                        // result, only the loader is closed; the screen
                                                                        // keeps its earlier state.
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

                                                                } else {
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
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    });



                                } else {
                                    JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null){
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                        }
                                    });
                                }
                            } else {
                                JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null){
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else if (message.getCode().equals("-2")){
            Log.e("TAG", "onGetMessage10: ----走了");
            others = 0 ;
        }

    }
}
