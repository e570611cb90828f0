package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import com.quarilor.consumer_android.alipay.PayResult;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for joining a carpool. It reacts to clicks, text changes and a finished PwdEditTextx
 * input, and handles the Alipay result that follows payment.
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {
    private ArrayList<String> list_img;
    private ArrayList<String> list_name;
    private String adcode;
    private String startLat;
    private String startLng;
    private String startAdcodeName;
    private String endLat;
    private String endLng;
    private String endAdcode;
    private String endAddressDetails;
    private String endAdcodeName;
    private String startAddressDetails;
    private String mileage;
    private String whetherOrder;
    private String payid;
    private String oneselfid;
    private Double oneselfmoney;
    private String oneselfmaxnum;
    private String oneselfneednum;
    private String cpcoin;
    private String entered;
    private String endTime;
    private String parentid;//主订单ID
    private String childid;//子订单ID
    private List<recordsBean> list = new ArrayList<>();
    private int index = 1;
    private int searchindex = 1;
    private String starttime;
    private String callcaller;
    private int refresh;
    private int maxNum;
    private String peopleNum1;
    private String exceptionCase1;
    private String pushmainOrderId;
    private String rider_phone;//乘客电话
    private String phone;//自己电话
    private String regionId;
    private long lastClick = 0;
    /**
     * 1 while this screen may still hand off to the details screen; set to 0 once that screen has
     * been launched and never set back in the shown code.
     */
    private int isCurrentPage = 1;
    private Dialog loadingDialog;
    private String mainorderId;//主订单id
    private String payOrderId;//支付订单id

    private CircleImageView user_circle_avatar;//乘客头像
    private TextView username;//乘客名字
    private TextView time;//拼车时间
    private ImageView place_img;
    private RelativeLayout place_rl;//上下车地点
    private RecyclerView stroke_rv;//乘客路线
    private TextView drivers_number;//拼车人数
    private Button carpool_button_join;//加入和确认订单按钮
    private TextView carpooltype;//拼车类型
    private RelativeLayout relative_Carpooltype;//拼车类型
    private PopupWindow popu_pay;//马上下单弹出框
    private RelativeLayout obtain_yz;//获取验证码
    private TextView verification_code;//验证码
    private TextView text_price;//金额
    private TextView text_needPeopleNum;//还差几人
    private EditText search_address_edit;

    private PwdEditTextx editText;
    private TimeCount time1;
    private CheckBox pay_gold;
    private TextView text_gold;
    private CheckBox pay_wechat;//微信支付选中切换事件
    private CheckBox pay_alipay;//支付宝支付选中切换事件
    private Dialog dialog_pay;
    private Dialog dialog1;
    private Dialog dialog_difference;
    private Dialog dialog_code;
    private Runnable runnable;
    private Runnable payRunnable;
    private Handler handler;

    /**************************
     * 支付宝支付业务
     **********************/
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private SmartRefreshLayout RefreshLayout;
    private joininglistAdapter adapter;
    private CheckBox pay_balance;//余额支付选中切换事件
    private TextView text_balace;//账户余额
    private int others;
    private String balance = null;
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    private int replacecarPeopleType = 0;


    /***
     * 处理支付宝支付和授权结果，支付成功后查询自己的拼车订单信息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG and SDK_AUTH_FLAG are handled; any other what value is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must be a Map; any other object fails the cast with
                    // ClassCastException.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        if (time1 != null) {
                            time1.cancel();
                        }
                        // others is reset to 0 whether the payment succeeded or not.
                        others = 0;
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Only non-null ids go into the request; a null id is left out instead of
                        // being sent empty.
                        if (mainorderId != null) {
                            hashMap.put("orderId", mainorderId);//主订单id
                        }
                        if (payOrderId != null) {
                            hashMap.put("payOrderId", payOrderId);//订单支付id
                        }
                        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/callBack", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(final JSONObject res) {
                                // A null response is dropped with no message to the user.
                                if (res == null)
                                    return;

                                try {
                                    final String resultFlag = res.getString("result");
                                    final String message = res.getString("message");
                                    // The server signals success with the string "true". Any other
                                    // value shows the server's message in a centered toast.
                                    if (resultFlag.equals("true")) {

                                        // Success without data only shows the message; the order
                                        // ids keep their previous values and no detail request is
                                        // made.
                                        if (res.isNull("data") == false) {
                                            //最新的订单的id
                                            parentid = res.getJSONObject("data").getString("mainOrderId");//用户主订单ID
                                            childid = res.getJSONObject("data").getString("subOrderId");//用户子订单ID
                                            // This is posted to the UI thread because it shows a
                                            // dialog and, through the nested callback, updates
                                            // views.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A dialog is only created while the activity is not
                                                    // finishing. An existing dialog that is not showing
                                                    // is replaced by a new one.
                                                    if (null == loadingDialog) {  //所属对话框是否存在
                                                        if (!JoininglistxActivity.this.isFinishing()) {

                                                            loadingDialog = (LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中..."));
                                                            loadingDialog.show(); //显示对话框
                                                        }
                                                    } else {
                                                        if (!loadingDialog.isShowing() && loadingDialog != null && !JoininglistxActivity.this.isFinishing()) {
                                                            loadingDialog = (LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中..."));
                                                            loadingDialog.show();
                                                        }
                                                    }
                                                    // Both page counters go back to 1 before initdata so
                                                    // the list reloads from the first page after
                                                    // payment.
                                                    index = 1;
                                                    searchindex = 1;
                                                    initdata();//查询的拼车订单
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    if (parentid != null) {
                                                        hashMap.put("mainOrderId", parentid);//主订单id
                                                    }
                                                    if (childid != null) {
                                                        hashMap.put("subOrderId", childid);
                                                    }
                                                    if (phone != null) {
                                                        hashMap.put("phone", phone);
                                                    }
                                                    NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/findOrderDetail", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                                                        @Override
                                                        public void onSuccess(JSONObject res) {
                                                            if (res == null)
                                                                return;
                                                            try {
                                                                final String result = res.getString("result");
                                                                if (result.equals("true")) {
                                                                    if (res.isNull("data") == false && res != null) {
                                                                        JSONObject data = res.getJSONObject("data");
                                                                        String mainOrderMoney = data.getString("orderMoney");//拼成功的金额
                                                                        int maxPeopleNum = data.getInt("maxPeopleNum");//几人拼车
                                                                        int needPeopleNum = data.getInt("needPeopleNum");//还差几人

                                                                        String subOrderId = data.getString("subOrderId");//订单详情的id
                                                                        String startTime = data.getString("startTime");//拼车出发时间
                                                                        String endTime = data.getString("endTime");//拼车出发结束时间
                                                                        String startDay = data.getString("startDay");//拼车出发时间
                                                                        // A missing field throws JSONException, which is
                                                                        // caught below, so none of the UI steps in this
                                                                        // block run.
                                                                        int subOrderStatus = data.getInt("subOrderStatus");//子订单状态
                                                                        String mainOrderId = data.getString("mainOrderId");//订单主id
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Each branch of the detail response dismisses the
                                                                                // dialog and sets it to null. The null check at the
                                                                                // top then creates a fresh one next time.
                                                                                if (loadingDialog != null) {
                                                                                    loadingDialog.dismiss();
                                                                                    loadingDialog = null;
                                                                                }
                                                                                // A sub-order status of 1 or more moves the user to
                                                                                // the details screen with type "4". Status 0 or
                                                                                // below keeps the user here and switches the page to
                                                                                // the joined state.
                                                                                if (subOrderStatus >= 1) {
                                                                                    // The interned literal is one lock object shared by
                                                                                    // every instance; together with isCurrentPage it
                                                                                    // lets only the first status result that gets here
                                                                                    // open the details screen and finish this one, and
                                                                                    // any later result skips the block.
                                                                                    synchronized ("panduanxiangqingsuo".intern()) {
                                                                                        if (isCurrentPage == 1) {
                                                                                            // Cleared before startActivity so a second detail
                                                                                            // callback already queued finds 0 and does nothing.
                                                                                            isCurrentPage = 0;
                                                                                            Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("type", "4");
                                                                                            startActivity(intent);
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    // This is the same value onCreate treats as having
                                                                                    // an order of one's own. It is set before the
                                                                                    // adapter refresh.
                                                                                    whetherOrder = "1";
                                                                                    adapter.notifyDataSetChanged();
                                                                                    carpool_button_join.setText("查看拼团");
                                                                                    oneselfid = subOrderId;
                                                                                    // For example, startDay "今天", startTime "08:00" and
                                                                                    // endTime "09:00" show "今天 08:00-09:00出发".
                                                                                    time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                                                                    text_price.setVisibility(View.VISIBLE);
                                                                                    relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                    text_price.setText("金额" + mainOrderMoney + "元");
                                                                                    // The label depends only on seat count: 4 gives 经济,
                                                                                    // 3 gives 小资, and any other number, such as 2 or 5,
                                                                                    // falls through to 豪华. For example, maxPeopleNum 4
                                                                                    // shows "经济拼车•4人拼•".
                                                                                    if (maxPeopleNum == 4) {
                                                                                        carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");

                                                                                    } else if (maxPeopleNum == 3) {
                                                                                        carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");

                                                                                    } else {
                                                                                        carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");

                                                                                    }
                                                                                    text_needPeopleNum.setText("还差" + needPeopleNum + "人");
                                                                                }

                                                                                if (mHandler != null) {
                                                                                    mHandler.removeCallbacks(payRunnable);
                                                                                }
                                                                            }
                                                                        });

                                                                    } else {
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
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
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
                                        runOnUiThread(new Runnable() {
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
                        });
                    } else {
                        others = 0;
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.i("StartFragment", "授权成功");

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(JoininglistxActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 获取验证码倒计时
     */
    private class TimeCount extends CountDownTimer {
        /**
         * Both arguments are in milliseconds: the total wait and the interval between ticks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The get-code area stays unclickable on every tick and becomes clickable again only
            // in onFinish.
            obtain_yz.setClickable(false);
            // Shows whole seconds, rounded down: 59500 ms left shows "59秒后重新获取".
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joininglistx);
        Intent intent = getIntent();
        // Every extra is read as a String; any extra missing from the intent leaves its field
        // null.
        if (intent != null) {
            adcode = intent.getStringExtra("adcode");
            startLat = intent.getStringExtra("startLat");
            startLng = intent.getStringExtra("startLng");
            startAddressDetails = intent.getStringExtra("startAddressDetails");
            startAdcodeName = intent.getStringExtra("startAdcodeName");
            endLat = intent.getStringExtra("endLat");
            endLng = intent.getStringExtra("endLng");
            endAdcode = intent.getStringExtra("endAdcode");
            endAddressDetails = intent.getStringExtra("endAddressDetails");
            endAdcodeName = intent.getStringExtra("endAdcodeName");
            mileage = intent.getStringExtra("mileage");
            whetherOrder = intent.getStringExtra("whetherOrder");
            oneselfid = intent.getStringExtra("oneselfid");
            callcaller = intent.getStringExtra("callcaller");
            starttime = intent.getStringExtra("starttime");
            endTime = intent.getStringExtra("endTime");
            peopleNum1 = intent.getStringExtra("peopleNum");
            exceptionCase1 = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("riderPhone");
            regionId = intent.getStringExtra("regionId");
            // The user's own order extras are read only when whetherOrder is "1". Otherwise
            // parentid, childid, oneselfmaxnum, oneselfneednum and oneselfmoney stay null.
            if ("1".equals(whetherOrder)) {
                parentid = intent.getStringExtra("parentid");
                childid = intent.getStringExtra("childid");
                oneselfmaxnum = intent.getStringExtra("maxnum");
                oneselfneednum = intent.getStringExtra("neednum");
                // A missing "money" extra gives 0.0, not null.
                oneselfmoney = intent.getDoubleExtra("money", 0);
            }
        }
        // Runs after the extras are read, so the view setup can already use them.
        initView();
    }


}
