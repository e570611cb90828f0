/*
 * Lists carpool groups going the same way as the trip passed in through the intent, and lets the
 * user start a group, join one or move their own booking into another, then pay for it. The intent
 * fields read in onCreate feed initdata, which pages results into list for joininglistAdapter. The
 * confirm requests built from the same fields return a pre-order, which showpay turns into a
 * payment sheet. Every payment path ends in a callBack request that stores parentid and childid,
 * after which findOrderDetail either opens the detail screen or redraws the header with the user's
 * own group. EventBus strings, Code results and push CustomMessages can close the screen or rerun
 * that flow, gated by the shared isCurrentPage and others fields.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.jpush.android.api.CustomMessage;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import com.quarilor.consumer_android.Utils.PwdKeyboardViewx;
import com.quarilor.consumer_android.alipay.PayResult;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

import de.hdodenhof.circleimageview.CircleImageView;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for joining a carpool. It reacts to clicks, text changes and a finished PwdEditTextx
 * input, and handles the Alipay result that follows payment.
 *
 * 拼车 - 加入已有的行程页面
 *
 * Carpool join-list screen. It sends order-confirm requests built from the trip fields below, and
 * reacts to push messages about the sub-order childid through EventBus.
 *
 * Screen for joining a carpool. It takes a six-character code for payment, confirms the payment,
 * and then shows the user's own order. It also reloads that order when a screen started with
 * request code 200 or 201 returns.
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {
    /**
     * Avatar URLs of the record initdata is parsing at the moment. A new ArrayList is made for
     * each record and given to setUserHeadImgs, so after a page is parsed this field refers only
     * to the last record's list.
     */
    private ArrayList<String> list_img;
    /**
     * Names of the record initdata is parsing at the moment. It is rebuilt per record exactly like
     * list_img and handed to setUserNames, so no two rows share one names list.
     */
    private ArrayList<String> list_name;
    /**
     * Start region code from the adcode extra. initdata and initNetwork send it as startAdcode,
     * both confirm requests send it, and the row adapter sends it to joinCheck and passes it to
     * the detail screens as adcodes.
     */
    private String adcode;
    /**
     * Start latitude, kept as the intent string and never parsed here. initdata, initNetwork and
     * the confirm requests send it, and the row adapter keeps a copy that goes to joinCheck as
     * myStartLat and to the detail screens as startLats.
     */
    private String startLat;
    /**
     * Start longitude, handled like startLat. The adapter's copy goes to joinCheck as myStartLng
     * and to the detail screens as startLngs.
     */
    private String startLng;
    /**
     * Name of the start region. Only the two confirm requests send it, as startAdcodeName, and the
     * detail screens receive it as startAdcodeNames.
     */
    private String startAdcodeName;
    /**
     * End latitude from the intent. initdata and the confirm requests send it, and the row adapter
     * keeps a copy in endLats for joinCheck and the detail screens.
     */
    private String endLat;
    /**
     * End longitude from the intent. initdata and the confirm requests send it, and the adapter
     * keeps a copy in endlngs that joinCheck receives as myEndLng.
     */
    private String endLng;
    /**
     * Destination region code. initdata, initNetwork and both confirm requests send it as
     * endAdcode, and the detail screens receive it under the same key.
     */
    private String endAdcode;
    /**
     * Destination address text. initView shows it only when the start address is present too, and
     * both confirm requests send it as endAddressDetails.
     */
    private String endAddressDetails;
    /**
     * Destination region name. The confirm requests send it as endAdcodeName and the detail
     * screens receive it as endAdcodeNames.
     */
    private String endAdcodeName;
    /**
     * Start address text for driver_Address. It is written only together with endAddressDetails,
     * so if either is null both labels keep their layout text.
     */
    private String startAddressDetails;
    /**
     * Trip length as the intent string. initView divides it by 1000 for the km label, so "8500"
     * shows as 全程8.50km. The price and confirm requests send it unchanged, and String.valueOf
     * sends the text null when it is missing.
     */
    private String mileage;
    /**
     * "0" while the user has no group of their own here and "1" once they have one. initView
     * branches on it, and every row's button reads 加入拼团 for "0" or 更换拼团 for "1"; any other value
     * leaves the row button at its layout text.
     */
    private String whetherOrder;
    /**
     * Pay-order id from the body of a balance payment reply. onInputFinish adds it to the
     * verification-code check only when it is non-null.
     */
    private String payid;
    /**
     * The user's own sub-order id, from the intent or from the latest order-detail reply. The
     * replace check sends it as mySubOrderId, and the detail screens receive it.
     */
    private String oneselfid;
    /**
     * Price of the user's own order. It is read, with a default of 0, only when whetherOrder is
     * "1" and stays null otherwise. initView prints the Double as it is, so 12.5 shows as 金额12.5元.
     */
    private Double oneselfmoney;
    /**
     * Group size of the user's own order as a string. initView maps "4" to 经济拼车, "3" to 小资拼车 and
     * every other value to 豪华拼车.
     */
    private String oneselfmaxnum;
    /**
     * Seats still missing in the user's group, shown as 还差…人. initDetails or an order-detail reply
     * later replaces that text with a fresh server value.
     */
    private String oneselfneednum;
    /**
     * Carpool coin amount as a server string, fetched by initbalancecheck. showpay prints it twice
     * in the coin label, and the balance-plus-coin check parses it to a Double.
     */
    private String cpcoin;
    /**
     * Last text typed into the search box, saved by afterTextChanged. initdata sends it as addr
     * only while the box is non-empty, so stale text is never sent after the box is cleared.
     */
    private String entered;
    /**
     * End of the departure window from the intent. initView shows only the text after its last
     * space, and it is sent as endDate to the list and as endLeaveTime to both confirm requests.
     */
    private String endTime;
    /**
     * Set from the intent, from each callBack reply and from results for request codes 200 and
     * 201. initDetails and the linear_personal click do nothing until this field and childid are
     * both non-null.
     */
    private String parentid;//主订单ID
    /**
     * Also the key the push handler matches on: a push is acted on only when its subOrderId equals
     * this value, so every push is ignored while it is null.
     */
    private String childid;//子订单ID
    /**
     * Rows of the group list. The adapter holds this same instance, so initdata clears and refills
     * it in place and then calls notifyDataSetChanged instead of swapping in a new list.
     */
    private List<recordsBean> list = new ArrayList<>();
    /**
     * Both are reset to 1 before the data is reloaded after payment.
     *
     * These are the paging counters for the normal list and the search list. Both go back to 1
     * before initdata reloads the list after a group turns out to be formed or expired.
     */
    private int index = 1;
    /**
     * Page number used instead of index while the search box has text. Every shown change moves it
     * together with index, so the two always hold the same value.
     */
    private int searchindex = 1;
    /**
     * Start of the departure window as the intent string. initView shows substring(5, 10) as the
     * day part and the text after the last space as the hour, so the string must be at least ten
     * characters long.
     */
    private String starttime;
    /**
     * "0" or "1" from the intent. "1" shows the proxy label, sends isProxy 1 with riderPhone in
     * the confirm requests and excludeIsProxy 1 in the list request. "0" sends 0 for both; any
     * other value sends neither key.
     */
    private String callcaller;
    /**
     * 0 until showpay builds the payment sheet, then 1. initbalancecheck writes the balance and
     * coin labels only at 1, because text_balace and text_gold are null until showpay assigns
     * them.
     */
    private int refresh;
    /**
     * Group size picked in the ride-type sheet: 2, 3 or 4. It starts at 0, and initDetermineorder1
     * sends it as orderMaxPeopleNum.
     */
    private int maxNum;
    /**
     * Seat count from the peopleNum extra. It is sent as peopleNum or num, and it is parsed with
     * Integer.valueOf before showTypeofride runs, so it must hold a decimal number there.
     */
    private String peopleNum1;
    /**
     * Optional extra passed through unchanged. The confirm requests add it as exceptionCase and
     * the detail screens receive it, each only when it is non-null.
     */
    private String exceptionCase1;
    /**
     * Main order id taken from a push only when its orderStatus is "0", "1" or "16". It keeps its
     * last value across pushes and is passed as mainOrderId to the detail screens the push handler
     * opens.
     */
    private String pushmainOrderId;
    /**
     * Sent as riderPhone only when callcaller is "1", and handed to the detail screens when
     * non-null.
     */
    private String rider_phone;//乘客电话
    /**
     * The user's phone, read from the "transition" preferences in initView and null when absent.
     * Almost every request sends it, and the row adapter keeps its own copy taken at construction.
     */
    private String phone;//自己电话
    /**
     * Optional region id, sent as adcode in the price request only when non-null.
     */
    private String regionId;
    /**
     * Time of the last accepted tap, shared by the main buttons, the payment sheets, the ride-type
     * sheet and the rows. A gated tap within 500 ms of any other accepted tap is dropped; the
     * ride-type sheet uses 300 or 200 ms.
     */
    private long lastClick = 0;
    /**
     * 1 while this screen may still hand off to the details screen; set to 0 once that screen has
     * been launched and never set back in the shown code.
     *
     * This is also the gate that lets the detail screen be opened only once.
     */
    //1 while this page may still react to push messages and navigate away
    //0为不在当前页面，1为当前页面
    private int isCurrentPage = 1;//是否是当前页
    /**
     * Single shared loading dialog. Every show path makes a new one only when this is null or not
     * showing and the activity is not finishing, and every close path dismisses it and sets it to
     * null.
     */
    private Dialog loadingDialog;//加载框
    /**
     * Main order id from payOrderDto.orderId in a successful pay reply. The Alipay, WeChat and
     * code-check callBack requests send it as orderId.
     */
    private String mainorderId;//主订单id
    /**
     * Pay order id from payOrderDto.id in the same reply, sent as payOrderId in those callBack
     * requests.
     */
    private String payOrderId;//支付订单id

    /**
     * Header avatar loaded by initNetwork through Glide. logo_image shows while it loads, on error
     * and for a null URL.
     */
    private CircleImageView user_circle_avatar;//乘客头像
    /**
     * Header nickname filled from the nikeName field of initNetwork's reply.
     */
    private TextView username;//乘客名字
    //时间
    private TextView time;//拼车时间
    /**
     * Image inside the empty state. Only initdata's error path changes it, to placeholder_network,
     * and nothing in this screen changes it back.
     */
    private ImageView place_img;
    /**
     * Empty-state block. initdata shows it and hides stroke_rv when page one comes back empty,
     * when the result is not "true" and on a network error; arriving records reverse this.
     */
    private RelativeLayout place_rl;//上下车地点
    /**
     * The group list, set up in initView with a vertical LinearLayoutManager and bound to adapter.
     */
    private RecyclerView stroke_rv;//乘客路线
    /**
     * Shows 附近司机：N个 using driverNum from initNetwork's reply.
     */
    private TextView drivers_number;//拼车人数
    /**
     * Main button whose text also serves as its state. onClick compares the label with 发起拼团 and
     * 发起代叫 to choose between pricing a new group and opening the joined group.
     */
    private Button carpool_button_join;//加入和确认订单按钮
    private TextView carpooltype;//拼车类型
    /**
     * Row holding the type label. It is hidden until the user has an order, and then initView or
     * an order-detail reply makes it visible.
     */
    private RelativeLayout relative_Carpooltype;//拼车类型
    /**
     * Fee popup built by initSearchPopupWindow and shown by the rules icon in the payment sheet.
     * Every shown caller builds it right after showpay, so it is set before that icon can be
     * tapped.
     */
    private PopupWindow popu_pay;//马上下单弹出框
    /**
     * Resend area in the verification-code dialog, assigned by dialog_password. TimeCount keeps it
     * unclickable while counting down.
     */
    private RelativeLayout obtain_yz;//获取验证码
    /**
     * 重新获取验证码
     */
    private TextView verification_code;//验证码
    /**
     * Own-order price label. It is made visible and filled only on the paths that show the user's
     * own group.
     */
    private TextView text_price;//金额
    //还差人数
    private TextView text_needPeopleNum;//还差几人
    /**
     * Search box. Its TextWatcher is this activity, so every edit resets paging and reloads the
     * list through afterTextChanged.
     */
    private EditText search_address_edit;

    /**
     * Six-digit input in the verification-code dialog, replaced each time dialog_password builds
     * one. onInputFinish clears it when the server rejects a code.
     */
    private PwdEditTextx editText;
    /**
     * Current 60-second resend countdown. A new one replaces it each time a code is sent, and it
     * is cancelled on back, on destroy, after payment results, on closeorderlist and on pushes
     * that leave the screen.
     */
    private TimeCount time1;
    /**
     * Coin checkbox in the payment sheet, assigned in showpay. initpay reads it together with
     * pay_balance, so initpay can run only after showpay has built the sheet.
     */
    private CheckBox pay_gold;
    /**
     * Coin label in the payment sheet. It is null until showpay runs, which is why
     * initbalancecheck checks refresh before touching it.
     */
    private TextView text_gold;
    /**
     * Assigned in showpay; initpay and the pay button read whether it is ticked to choose the
     * WeChat path.
     */
    private CheckBox pay_wechat;//微信支付选中切换事件
    /**
     * Assigned in showpay; ticking it unticks the others and hides the coin row, and initpay then
     * sends payTypeStr 0.
     */
    private CheckBox pay_alipay;//支付宝支付选中切换事件
    //拼车支付弹框
    private Dialog dialog_pay;
    /**
     * Warning dialog of the replace flow. A new one is built only when none exists or the old one
     * is not showing, so a visible warning is never stacked.
     */
    private Dialog dialog1;
    /**
     * Insufficient-balance dialog built by dialog_Insufficientbalance. Its own buttons close it
     * through this field, so the field must hold that same dialog.
     */
    private Dialog dialog_difference;
    /**
     * Verification-code dialog built by dialog_password. It is reused while showing and closed
     * after the code check gets a callBack reply.
     */
    private Dialog dialog_code;
    /**
     * Delayed task that dismisses the loading dialog 400 ms after initdata gets an answer. Each
     * answer overwrites it together with handler.
     */
    private Runnable runnable;
    /**
     * Runnable that calls the Alipay payV2 on a worker thread; several paths remove it from
     * mHandler after a result.
     */
    private Runnable payRunnable;
    /**
     * Handler for the delayed dismissal above, replaced on each initdata answer.
     */
    private Handler handler;

    /**************************
     * 支付宝支付业务
     **********************/
    private static final int SDK_PAY_FLAG = 1;
    /**
     * what value of messages carrying an Alipay auth result; mHandler logs success or shows 授权失败.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Pull-down reloads page one and the seat count, pull-up loads the next page, and both close
     * their header or footer at once instead of waiting for the reply.
     */
    private SmartRefreshLayout RefreshLayout;
    /**
     * Row adapter built once in initView over list. It reads whetherOrder and other activity
     * fields while binding, so notifyDataSetChanged reflects changes to them.
     */
    private joininglistAdapter adapter;//拼车适配器
    /**
     * Balance checkbox. Ticking it also reveals and ticks the coin row, so balance plus coin is
     * the default balance mode.
     */
    private CheckBox pay_balance;//余额支付选中切换事件
    /**
     * Balance label in the payment sheet, written by showpay and refreshed by initbalancecheck
     * once refresh is 1.
     */
    private TextView text_balace;//账户余额
    /**
     * Set to 1 as soon as a pay request succeeds, and back to 0 by payment results, the -2 code or
     * a passed code check. The push handler ignores pushes while it is 1, so a push cannot move
     * the screen away in the middle of a payment.
     */
    private int others;
    /**
     * Balance as a server string, null until initbalancecheck succeeds. The balance pay paths
     * return early while it or cpcoin is null, and showpay prints "null" in the label if the sheet
     * opens first.
     */
    private String balance = null;
    /**
     * Pre-order id from a replace check. It and the fields below are overwritten only when canNext
     * is true, so otherwise they keep the last accepted check's values.
     */
    private String replacepreOrderId = null;
    /**
     * Whether the replace check says no payment is needed. Together with canNext, it selects
     * dialog_nopayment, which posts callBack directly, over the paying dialog_nopayment1.
     */
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    /**
     * Amount from the last accepted replace check, handed to showpay and the fee popup.
     */
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    /**
     * Group type of the last accepted replace check as an int, turned into text for
     * dialog_nopayment1 and the fee popup.
     */
    private int replacecarPeopleType = 0;


    /***
     * 处理支付宝支付和授权结果，支付成功后查询自己的拼车订单信息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG and SDK_AUTH_FLAG are handled; every other what value is dropped.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2 returned on the worker thread started
                    // by initpay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success this closes the payment sheet and the countdown, then clears
                        // others so pushes are handled again before the server is told about the
                        // payment.
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        if (time1 != null) {
                            time1.cancel();
                        }
                        others = 0;
                        // Each id is left out when it is null rather than sent empty, so a
                        // callBack before initpay has saved both carries only what is known.
                        HashMap<String, String> hashMap = new HashMap<>();
                        if (mainorderId != null) {
                            hashMap.put("orderId", mainorderId);//主订单id
                        }
                        if (payOrderId != null) {
                            hashMap.put("payOrderId", payOrderId);//订单支付id
                        }
                        // The server settles the paid order with the ids initpay saved from
                        // payOrderDto and answers with the user's main and sub order ids.
                        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/callBack", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(final JSONObject res) {
                                if (res == null)
                                    return;

                                try {
                                    final String resultFlag = res.getString("result");
                                    final String message = res.getString("message");
                                    // org.json's getString turns a JSON boolean true into the text
                                    // "true", so both a boolean and a string pass this check.
                                    if (resultFlag.equals("true")) {

                                        if (res.isNull("data") == false) {
                                            //最新的订单的id
                                            parentid = res.getJSONObject("data").getString("mainOrderId");//用户主订单ID
                                            childid = res.getJSONObject("data").getString("subOrderId");//用户子订单ID
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Shows a fresh loading dialog unless one is already
                                                    // showing or the activity is finishing; the reply
                                                    // handlers below dismiss it.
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
                                                    // Paging goes back to page one so initdata replaces
                                                    // the list instead of appending. Since a dialog is
                                                    // already showing, initdata does not create another.
                                                    index = 1;
                                                    searchindex = 1;
                                                    initdata();//查询的拼车订单
                                                    // Fetches the now-paid order by main id, sub id and
                                                    // phone, leaving out any that are null, to decide
                                                    // between leaving for the detail screen and
                                                    // redrawing the header here.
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
                                                                        int subOrderStatus = data.getInt("subOrderStatus");//子订单状态
                                                                        String mainOrderId = data.getString("mainOrderId");//订单主id
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (loadingDialog != null) {
                                                                                    loadingDialog.dismiss();
                                                                                    loadingDialog = null;
                                                                                }
                                                                                // subOrderStatus of 1 or more opens
                                                                                // CarpoolFailureDetailsActivity with type 4 and
                                                                                // finishes this screen; 0 or below keeps the user
                                                                                // here and redraws the header.
                                                                                if (subOrderStatus >= 1) {
                                                                                    // Every path that opens the detail screen checks and
                                                                                    // clears isCurrentPage under this same
                                                                                    // interned-string lock, so only the first of them
                                                                                    // that runs starts the screen.
                                                                                    synchronized ("panduanxiangqingsuo".intern()) {
                                                                                        if (isCurrentPage == 1) {
                                                                                            isCurrentPage = 0;
                                                                                            Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                            intent.putExtra("subOrderId", subOrderId);
                                                                                            intent.putExtra("mainOrderId", mainOrderId);
                                                                                            intent.putExtra("type", "4");
                                                                                            startActivity(intent);
                                                                                            // Finishing right after startActivity makes the back
                                                                                            // button from the detail screen skip this list.
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    // Marks that the user now owns a group, so every row
                                                                                    // rebinds with 更换拼团, and oneselfid becomes the
                                                                                    // sub-order that later replace checks send.
                                                                                    whetherOrder = "1";
                                                                                    adapter.notifyDataSetChanged();
                                                                                    carpool_button_join.setText("查看拼团");
                                                                                    oneselfid = subOrderId;
                                                                                    time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                                                                    text_price.setVisibility(View.VISIBLE);
                                                                                    relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                    text_price.setText("金额" + mainOrderMoney + "元");
                                                                                    // 4 gives 经济拼车, 3 gives 小资拼车 and any other value,
                                                                                    // including 2, gives 豪华拼车; for 3 the label reads
                                                                                    // 小资拼车•3人拼•.
                                                                                    if (maxPeopleNum == 4) {
                                                                                        carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");

                                                                                    } else if (maxPeopleNum == 3) {
                                                                                        carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");

                                                                                    } else {
                                                                                        carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");

                                                                                    }
                                                                                    text_needPeopleNum.setText("还差" + needPeopleNum + "人");
                                                                                }

                                                                                // Removes any queued post of payRunnable from
                                                                                // mHandler once the outcome is on screen.
                                                                                if (mHandler != null) {
                                                                                    mHandler.removeCallbacks(payRunnable);
                                                                                }
                                                                            }
                                                                        });

                                                                    } else {
                                                                        // A true result without data only closes the loading
                                                                        // dialog; the header keeps its previous text.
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
                                                                    // A result other than "true" closes the loading
                                                                    // dialog without a message.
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
                                                                // A malformed detail reply is only printed; a
                                                                // loading dialog shown above stays until another
                                                                // path dismisses it.
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // callBack reported true but sent no data: the loading
                                            // dialog closes and the server message shows centred.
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
                                        // callBack failed: the loading dialog closes and the
                                        // server message shows centred.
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
                        // Any status other than 9000 only clears others so pushes are handled
                        // again; the payment sheet stays open for another try.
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
     *
     * 定义一个倒计时的内部类
     *
     * Countdown for the payment verification code. Getting a new code is blocked while it runs and
     * allowed again once it ends.
     *
     * This ticks on the views obtain_yz and verification_code, so both must be assigned before
     * start() is called.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Set on every tick so the resend area stays blocked for the whole countdown.
            obtain_yz.setClickable(false);
            // Integer division drops the fraction, so 4,500 ms left shows 4秒后重新获取.
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));

        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the resend text, makes the area clickable and turns the text back to the
            // theme colour.
            verification_code.setText("重新获取验证码");
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joininglistx);
        // Every trip field comes from extras, and a missing extra leaves its field null;
        // initView's string handling below depends on several of them.
        Intent intent = getIntent();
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
            // whetherOrder decides whether the own-order extras below are read and which button
            // text initView sets.
            whetherOrder = intent.getStringExtra("whetherOrder");
            oneselfid = intent.getStringExtra("oneselfid");
            callcaller = intent.getStringExtra("callcaller");
            starttime = intent.getStringExtra("starttime");
            endTime = intent.getStringExtra("endTime");
            peopleNum1 = intent.getStringExtra("peopleNum");
            exceptionCase1 = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("riderPhone");
            regionId = intent.getStringExtra("regionId");
            // Own-order extras are read only for "1"; for any other value parentid, childid and
            // the own-order numbers stay null.
            if ("1".equals(whetherOrder)) {
                parentid = intent.getStringExtra("parentid");
                childid = intent.getStringExtra("childid");
                oneselfmaxnum = intent.getStringExtra("maxnum");
                oneselfneednum = intent.getStringExtra("neednum");
                // getDoubleExtra returns 0 when money is missing, so the header then shows 金额0.0元.
                oneselfmoney = intent.getDoubleExtra("money", 0);
            }
        }
        // All view lookup, listeners and the first header request happen here; the list itself
        // first loads in onResume, which runs after onCreate.
        initView();
    }

    private void initView() {
        // Both flags start at 0: pushes are handled and initbalancecheck leaves the not-yet-built
        // payment sheet alone.
        others=0;
        refresh=0;
        // Mode 0 is MODE_PRIVATE. phone must be read before the adapter is built below, because
        // the adapter copies it.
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
        // With this activity as TextWatcher, each edit resets paging and requests a new page.
        search_address_edit.addTextChangedListener(this);
        back.setOnClickListener(this);
        carpool_button_join.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        linear_personal.setOnClickListener(this);
        // Called before the try block, so the header avatar and driver count load even if parsing
        // the intent strings below throws.
        initNetwork();
        // The whole header setup shares one try: a null whetherOrder, callcaller, starttime,
        // endTime or mileage ends it at that point and leaves the later labels unset, while the
        // list and refresh setup after the catch still runs.
        try{
            // Both addresses must be present; otherwise both labels keep their layout text.
            if (startAddressDetails!=null&&endAddressDetails!=null) {
            driver_Address.setText(startAddressDetails);
            driver_Destination.setText(endAddressDetails);
            }
            if (whetherOrder.equals("0")){
                // callcaller "0" gives 发起拼团; any other value gives 发起代叫 and shows the proxy label.
                if (callcaller.equals("0")){
                    carpool_button_join.setText("发起拼团");
                }else {
                    carpool_button_join.setText("发起代叫");
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }
            }else {
                carpool_button_join.setText("订单查看");
                // In the own-order branch, the proxy label is shown only for callcaller "1".
                if (callcaller.equals("1")){
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }
                // Any whetherOrder other than "0" is normalised to "1" here, so the row buttons
                // read 更换拼团.
                whetherOrder="1";
                carpool_button_join.setText("查看拼团");
                text_price.setVisibility(View.VISIBLE);
                relative_Carpooltype.setVisibility(View.VISIBLE);
                text_price.setText("金额"+oneselfmoney+"元");
                // oneselfmaxnum is compared as a string: "4" gives 经济拼车, "3" gives 小资拼车, and any
                // other value gives 豪华拼车; a null value throws and ends the try.
                if (oneselfmaxnum.equals("4")) {
                    carpooltype.setText("经济拼车•" + oneselfmaxnum + "人拼•");
                } else if(oneselfmaxnum.equals("3")){
                    carpooltype.setText("小资拼车•" + oneselfmaxnum + "人拼•");
                }else{
                    carpooltype.setText("豪华拼车•" + oneselfmaxnum + "人拼•");
                }
                // Shows the seat gap from the intent until initDetails replaces it with the server
                // value.
                text_needPeopleNum.setText("还差" + oneselfneednum + "人");
            }
            // Takes everything after the last space as the start hour. With no space, lastIndexOf
            // gives -1 and the whole string is used.
            String starthour=starttime.substring(starttime.lastIndexOf(" ")+1, starttime.length());
            // Characters 5 to 9 of the start string form the day part; a string shorter than ten
            // characters throws and leaves the time label and the mileage label unset.
            String satrtmonth=starttime.substring(5, 10);
            // The end hour comes from the text after the last space of endTime, the same way as
            // the start hour.
            String endhour=endTime.substring(endTime.lastIndexOf(" ")+1,endTime.length());
            time.setText(satrtmonth +" "+starthour+"-"+endhour+"出发");
            // Metres to kilometres: "8500" becomes 8.5. Double.valueOf throws on a null or
            // non-numeric mileage, which ends the try.
            double progress= (Double.valueOf(mileage)/1000);
            // #####0.00 always prints two decimals and at least one integer digit, so 8.5 shows as
            // 8.50 and 0.5 as 0.50.
            DecimalFormat df = new DecimalFormat("#####0.00");
            String str = df.format(progress);
            text_mileage.setText("全程"+str+"km");
        }catch (Exception e){
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        // Row changes do not change the RecyclerView's own size, which lets it skip a relayout on
        // each notify.
        stroke_rv.setHasFixedSize(true);
        // The adapter copies phone and the start and end coordinates as they are now; later
        // changes to those fields do not reach it.
        adapter=new joininglistAdapter(JoininglistxActivity.this,list,phone,startLat,startLng,endLat,endLng);
        stroke_rv.setAdapter(adapter);
        // Pull-down resets both page counters, reloads the list and refreshes the seat gap of the
        // user's own group.
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index=1;
                searchindex=1;
                initdata();
                initDetails();
                // The header closes at once and the loading dialog that initdata just showed is
                // dismissed, so the reply later updates the list without a spinner.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        // Pull-up loads the next page.
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Both counters advance together; initdata clears list only on page one, so the
                // new records are appended.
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
        // Classic header and footer give the pull gestures their visible indicators.
        RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Registering twice throws in EventBus, so registration happens only when not yet
        // registered; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initNetwork() {
        // Nearby-driver query for the start point. phone and the codes may be null and are then
        // put in as null values.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("startAdcode",adcode);
        hashMap.put("endAdcode",endAdcode);
        hashMap.put("startLat",startLat);
        hashMap.put("startLng",startLng);
        hashMap.put("phone",phone);
        // On success the reply's data gives the avatar URL, nickname and nearby-driver count for
        // the header.
        NetworkUtils.sendPost("https://api.backend.example//userCarpool/order/NearyByDriverNum", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res==null)return;
                try {
                    if (res.getString("result").equals("true")) {
                        // A null data object leaves the header as it is.
                        if (!res.isNull("data")) {
                            JSONObject data=res.getJSONObject("data");
                            String headImg=data.getString("headImg");
                            String nikeName=data.getString("nikeName");
                            int driverNum=data.getInt("driverNum");
                            JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // logo_image serves as placeholder, as fallback for a null URL
                                    // and as error image.
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.logo_image)
                                            .fallback(R.drawable.logo_image)
                                            .error(R.drawable.logo_image);
                                    Glide.with(JoininglistxActivity.this)
                                            .load(headImg)
                                            .apply(options)
                                            .into(user_circle_avatar);
                                    username.setText(nikeName);
                                    // driverNum is an int, so three drivers read 附近司机：3个.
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
        // Every case uses the same lastClick debounce, so a second tap on any of them within 500
        // ms is ignored.
        switch (v.getId()) {
            case R.id.back:
                // Taps within 500 ms of the last accepted tap on any gated view return without
                // action.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // Hides the keyboard from the search box before leaving, so it does not stay up
                // over the previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);

                // Stops the countdown and any queued pay runnable before finishing, so neither
                // touches this screen afterwards.
                if (time1!=null){
                    time1.cancel();
                }
                if (mHandler!=null){
                    mHandler.removeCallbacks(payRunnable);
                }
                finish();
                break;
            // The personal header opens the failure details of the user's own order.
            case R.id.linear_personal:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Both ids must be known; before the user has an order the tap does nothing.
                if (parentid!=null&&childid!=null){
                    Intent intent=new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                    intent.putExtra("subOrderId", childid);
                    intent.putExtra("mainOrderId", parentid);
                    intent.putExtra("type","4");
                    startActivity(intent);
                }
                break;
            // Clear button of the search box.
            case R.id.image_delete:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // setText("") also fires afterTextChanged, which resets paging and reloads by
                // itself before the lines below run.
                search_address_edit.setText("");
                index=1;
                searchindex=1;
                initdata();
                break;
            // Main button: starts a group, or opens the group the user already joined.
            case R.id.carpool_button_join:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The label decides the action: either start label asks for prices, and any other
                // label, such as 查看拼团, opens the joined group.
                if (carpool_button_join.getText().toString().equals("发起拼团")||carpool_button_join.getText().toString().equals("发起代叫")){
                    HashMap<String, String> hashMap = new HashMap<>();
                    // regionId goes out as adcode only when present.
                    if (regionId!=null){
                        hashMap.put("adcode",regionId);
                    }
                    // String.valueOf sends the text null for a missing mileage or seat count
                    // instead of leaving the key out.
                    hashMap.put("mileage", String.valueOf(mileage));
                    hashMap.put("num", String.valueOf(peopleNum1));
                    hashMap.put("phone",phone);
                    // A new loading dialog is shown only when none exists or the old one is hidden
                    // and the activity is not finishing.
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
                    // Asks the server for the price of a 2-, 3- and 4-person group for this trip
                    // and seat count.
                    NetworkUtils.sendPost("https://api.backend.example/userCarpool/order/computeOrderMoneyByFixed", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result=res.getString("result");
                                String message=res.getString("message");
                                if (result.equals("true")) {
                                    if (!res.isNull("data")) {
                                        // The three prices are strings shown as given, e.g. 12.5
                                        // shows as （¥12.5）.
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
                                                // peopleNum1 must be a decimal number here; it
                                                // decides which group sizes the sheet allows.
                                                showTypeofride(two,three,four,Integer.valueOf(peopleNum1));
                                            }
                                        });
                                    }else {
                                        // A true result without data closes the loading dialog and
                                        // shows the server message.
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
                                    // A failed result closes the loading dialog and shows the
                                    // server message.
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

                        // A network error only closes the loading dialog; no message is shown.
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
                    // Any other label means the user already has a group.
                    // FailureJoininDetailsActivity receives the sub-order under suborderId with a
                    // lowercase o.
                    Log.e("TAG", "onClick1--------"+parentid+"--------"+childid);
                    if (parentid!=null&&childid!=null){
                        // Opens only when both ids are known; otherwise the tap has no effect.
                        Intent intent=new Intent(JoininglistxActivity.this, FailureJoininDetailsActivity.class);
                        intent.putExtra("suborderId", childid);
                        intent.putExtra("mainOrderId", parentid);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    /**
     * 获取同一出行方向的行程列表
     */
    private void initdata() {
        // Builds the same-journey page request; the reply replaces or extends list depending on
        // the page number.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // An empty box sends the normal page number and no addr. Typed text sends entered as addr
        // with searchindex, so search results page separately.
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            hashMap.put("pageNum", String.valueOf(index));
        } else {
            hashMap.put("addr", entered);
            hashMap.put("pageNum", String.valueOf(searchindex));

        }
        hashMap.put("startAdcode", adcode);
        // caseEnd is always sent as the text false.
        hashMap.put("caseEnd", String.valueOf(false));
        // excludeIsProxy mirrors callcaller for "0" and "1"; other values send no key.
        if (callcaller.equals("0")) {
            hashMap.put("excludeIsProxy", "0");
        } else if (callcaller.equals("1")) {
            hashMap.put("excludeIsProxy", "1");
        }

        hashMap.put("startLat", startLat);
        hashMap.put("startLng", startLng);
        hashMap.put("endAdcode", endAdcode);
        // Pages hold 20 records; a page with no records ends paging as shown below.
        hashMap.put("pageSize", "20");
        hashMap.put("phone", phone);
        hashMap.put("endLat", endLat);
        hashMap.put("endLng", endLng);
        // The window bounds go out unchanged from the intent as endDate and startDate.
        hashMap.put("endDate", endTime);
        hashMap.put("peopleNum", peopleNum1);
        hashMap.put("startDate", starttime);

        // Shows a loading dialog unless one is already up; each reply path below dismisses it
        // after 400 ms.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else if (!loadingDialog.isShowing()) {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }

        // Every reply path runs its UI work through runOnUiThread and ends by queueing the delayed
        // dismissal.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyListV3", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    // The result flag is read before switching threads; a missing key throws here
                    // and the whole reply is dropped with the loading dialog still shown.
                    String result = res.getString("result");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // index and searchindex always match, so list is cleared exactly when
                            // page one was requested; after one pull-up index is 2 and the new
                            // rows are appended.
                            if (String.valueOf(index).equals("1")) {
                                list.clear();
                            } else if (String.valueOf(searchindex).equals("1")) {
                                list.clear();
                            }
                            Log.e("TAG", "run: ------" + index);
                            // Only a "true" result is parsed; any other value shows the empty
                            // state.
                            if (result.equals("true")) {
                                try {
                                    if (!res.isNull("data")) {
                                        // Records sit under data.records.
                                        JSONArray jsonArray = res.getJSONObject("data").getJSONArray("records");
                                        // A non-empty page shows the list; an empty page is
                                        // handled by the else branch below.
                                        if (jsonArray.length() > 0) {
                                            // A new Handler and runnable per reply dismiss the
                                            // loading dialog 400 ms later; the runnable then
                                            // removes itself.
                                            handler = new Handler();
                                            runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    handler.removeCallbacks(runnable);
                                                }
                                            };
                                            // The 400 ms delay lets the list be drawn before the
                                            // loading dialog disappears.
                                            handler.postDelayed(runnable, 400);
                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);

                                            // Each record becomes one recordsBean. A missing field
                                            // throws and jumps to the catch below, so
                                            // notifyDataSetChanged is skipped for that reply while
                                            // the rows added so far stay in list.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                recordsBean entity = new recordsBean();
                                                // The main order id is what the row's click, join
                                                // and replace requests send.
                                                entity.setMainOrderId(jsonObject.getString("mainOrderId"));
                                                entity.setStartAddr(jsonObject.getString("startAddr"));
                                                entity.setEndAddr(jsonObject.getString("endAddr"));
                                                entity.setStartTime(jsonObject.getString("startTime"));
                                                entity.setStartDay(jsonObject.getString("startDay"));
                                                entity.setEndTime(jsonObject.getString("endTime"));
                                                entity.setMaxPeopleNum(jsonObject.getInt("maxPeopleNum"));
                                                entity.setNeedPeopleNum(jsonObject.getInt("needPeopleNum"));

                                                // mainOrderStatus is stored as the row's order
                                                // status; rows are not filtered on it here.
                                                entity.setOrderStatus(jsonObject.getInt("mainOrderStatus"));
                                                // 起点距离
                                                entity.setDistance(jsonObject.getDouble("distance"));
                                                entity.setStartDateTime(jsonObject.getString("startDateTime"));
                                                entity.setEndDateTime(jsonObject.getString("endDateTime"));
                                                //终点距离
                                                entity.setEnddistance(jsonObject.getDouble("endDistance"));
                                                // userNames and userHeadImgs must both be present in
                                                // each record; the inner row adapters are built from
                                                // them.
                                                JSONArray userNamesArray = jsonObject.getJSONArray("userNames");
                                                JSONArray userHeadImgsArray = jsonObject.getJSONArray("userHeadImgs");

                                                // A new list per record keeps every row's names
                                                // apart; the clear on a fresh list has no effect.
                                                list_name = new ArrayList<>();
                                                list_name.clear();
                                                for (int j = 0; j < userNamesArray.length(); j++) {
                                                    String name_string = userNamesArray.getString(j);
                                                    list_name.add(name_string);
                                                }
                                                entity.setUserNames(list_name);

                                                list_img = new ArrayList<>();
                                                list_img.clear();
                                                for (int k = 0; k < userHeadImgsArray.length(); k++) {
                                                    String string_img = userHeadImgsArray.getString(k);
                                                    list_img.add(string_img);
                                                }
                                                entity.setUserHeadImgs(list_img);
                                                // Rows are appended in server order after whatever
                                                // page-one clearing happened above.
                                                list.add(entity);

                                            }

                                            // One notify after all records are in redraws every
                                            // row, including the button label taken from
                                            // whetherOrder.
                                            adapter.notifyDataSetChanged();

                                        } else {
                                            // An empty page one shows the empty state; an empty
                                            // later page keeps the rows already loaded.
                                            if (index <= 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Activity.runOnUiThread runs at once on the UI
                                                        // thread, so this nested call executes inline.
                                                        handler = new Handler();
                                                        runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }
                                                                handler.removeCallbacks(runnable);
                                                            }
                                                        };
                                                        handler.postDelayed(runnable, 400);
                                                        // Page one was cleared above, so this notify empties
                                                        // the list on screen before the empty state appears.
                                                        adapter.notifyDataSetChanged();
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else {
                                                // Empty later page: the rows stay and only the
                                                // delayed dismissal and a redraw happen, so further
                                                // pull-ups keep advancing the page counters.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler = new Handler();
                                                        runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }
                                                                handler.removeCallbacks(runnable);
                                                            }
                                                        };
                                                        handler.postDelayed(runnable, 400);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // A true result without data keeps the current visibility
                                        // and only redraws.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handler = new Handler();
                                                runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        handler.removeCallbacks(runnable);
                                                    }
                                                };
                                                handler.postDelayed(runnable, 400);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A parse error inside the UI runnable leaves the loading
                                    // dialog up, since the delayed dismissal is queued only on the
                                    // paths that finish.
                                    e.printStackTrace();
                                }
                            } else {
                                // A result other than "true" shows the empty state after queueing
                                // the delayed dismissal.
                                handler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        handler.removeCallbacks(runnable);
                                    }
                                };
                                handler.postDelayed(runnable, 400);
                                place_rl.setVisibility(View.VISIBLE);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Only the result lookup is covered here; parse errors in the UI runnable are
                    // caught inside it.
                    e.printStackTrace();
                }
            }

            // A network error shows the empty state with the network placeholder image.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                handler.removeCallbacks(runnable);
                            }
                        };
                        handler.postDelayed(runnable, 400);
                        place_rl.setVisibility(View.VISIBLE);
                        // Once set, the network placeholder stays even after later successful
                        // loads.
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        // Any leftover loading dialog is closed so initdata below can show its own.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Coming back to this screen always reloads page one, so rows that changed elsewhere are
        // refreshed.
        index = 1;
        searchindex = 1;
        initdata();
        // Refreshes balance and coins on each return, for example after a recharge, so the payment
        // checks use current numbers.
        initbalancecheck();
        // Refreshes the seat gap of the user's own group when both ids are known.
        initDetails();
        // super.onResume runs after the reloads are queued; the requests themselves finish later.
        super.onResume();
    }

    /**
     * 拼车 C端乘客、子行程详情，刷新人数
     */
    private void initDetails() {
        // Without both ids there is no own order to refresh and no request is sent.
        if (parentid != null && childid != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            if (parentid != null) {
                hashMap.put("mainOrderId", parentid);
            }
            if (childid != null) {
                hashMap.put("subOrderId", childid);
            }
            if (phone != null) {
                hashMap.put("phone", phone);
            }
            // Only needPeopleNum is read from the reply; the rest of the header stays as it is.
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        // Needs a "true" result and a data object; anything else leaves the label
                        // alone.
                        if (res.getString("result").equals("true") && !res.isNull("data")) {
                            int needPeopleNum2 = res.getJSONObject("data").getInt("needPeopleNum");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The label is updated only while visible, so the gap count is
                                    // never written into a hidden label.
                                    if (text_needPeopleNum.getVisibility() == View.VISIBLE) {
                                        text_needPeopleNum.setText("还差" + needPeopleNum2 + "人");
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
    }

    /**
     * Fetches balance and coins for phone and stores them even before the payment sheet exists, so
     * showpay can print them at once.
     */
    private void initbalancecheck() {
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);
        // Both values are kept as the server's strings; the pay button parses them later.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getTransTotalV2", hashMap_balance, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    if (res.getString("result").equals("true") && !res.isNull("data")) {
                        // balance and cpcoin are written on the callback thread before the UI
                        // runnable reads them.
                        balance = res.getJSONObject("data").getString("balance");
                        cpcoin = res.getJSONObject("data").getString("cpcoin");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // refresh is 1 only after showpay built the sheet, so text_balace
                                // and text_gold are non-null here.
                                if (refresh == 1) {
                                    if (text_balace.getVisibility() == View.VISIBLE) {
                                        text_balace.setText("(可用￥" + balance + "）");
                                    }
                                }
                                if (refresh == 1) {
                                    if (text_gold.getVisibility() == View.VISIBLE) {
                                        text_gold.setText("可用" + cpcoin + "拼车币抵用" + cpcoin + "元");
                                    }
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

    @Override
    protected void onDestroy() {
        // Unregistering stops the three subscribers from acting on a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Dismissing before destroy keeps the loading dialog's window from outliving the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Stops the countdown, whose ticks write to views of the code dialog.
        if (time1 != null) {
            time1.cancel();
        }
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) drops every queued message, including an Alipay
            // result that has not been handled yet.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for any String posted on the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String msg) {
        // "dropout", "cancel" and "closeorderlist" close the screen; any other string is ignored,
        // including the "carpool" this screen posts itself.
        if (msg.equals("dropout")) {
            finish();
        } else if (msg.equals("cancel")) {
            finish();
        } else if (msg.equals("closeorderlist")) {
            // closeorderlist also stops the countdown before finishing.
            if (time1 != null) {
                time1.cancel();
            }
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty box resets paging, hides the keyboard and reloads without addr; typed text
        // saves entered and reloads page one of the search. Each keystroke sends a request.
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            index = 1;
            searchindex = 1;
            // The keyboard is hidden only when the box becomes empty, as after the clear button.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            initdata();
        } else {
            index = 1;
            searchindex = 1;
            // entered must be saved before initdata, which reads it for the addr parameter.
            entered = editable.toString();
            initdata();

        }
    }

    /**
     * Warning dialog of the join flow: string1 is the title, string2 the body, and mess says
     * whether confirm may go on to the order confirm request for the row at position.
     */
    private void initwhethercancel(String string1, List<recordsBean> lsit, int position, String string2, Boolean mess) {
        Dialog dialog;
        try {
            // Built inside a try, so a layout or window failure is printed and no dialog appears.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏title
            // setAlpha scales the colour's alpha by 200/255, so an opaque line_font becomes about
            // 78 percent opaque as a full-screen dim.
            Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.line_font));
            d.setAlpha(200);
            dialog.setContentView(R.layout.replace_layout);

            // The dialog window fills the screen so the dimmed background covers everything behind
            // it.
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 然后再设置Dialog内容 背景
            dialog.getWindow().setBackgroundDrawable(d);

            final Button button_determine = dialog.findViewById(R.id.confirm);
            final Button button_manymore = dialog.findViewById(R.id.cancel);
            final TextView cancel_text = dialog.findViewById(R.id.text_premsg);
            final TextView cancel_title = dialog.findViewById(R.id.customText);
            // Title and body come from the server's warnFrameTitle and warnFrameContent.
            cancel_title.setText(string1);
            cancel_text.setText(string2);
            button_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With mess true, confirm closes the dialog and confirms the join using the
                    // row's start and end date-times, main order id and group size.
                    if (mess) {
                        Log.e("TAG", "onClick: ");
                        dialog.dismiss();
                        dialog.cancel();
                        // lsit is the live adapter list, so the row is read when confirm is
                        // tapped; a refresh in between gives the row now at that index.
                        initDetermineorder(lsit.get(position).getStartDateTime(), lsit.get(position).getEndDateTime(), lsit.get(position).getMainOrderId(), lsit.get(position).getMaxPeopleNum(), rider_phone);
                    } else {
                        Log.e("TAG", "onClick1");
                        dialog.dismiss();
                        dialog.cancel();
                    }

                }
            });
            // Cancel only closes the dialog; no request is made.
            button_manymore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });

            // Not cancelable, so back and outside taps are ignored and only the two buttons close
            // it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼车支付弹框
     */
    private void showpay(String amount ,String orderId) {
        // Bottom sheet for paying amount for pre-order orderId. It is rebuilt on every call and
        // stored in dialog_pay, and it rebinds the checkbox fields that initpay reads.
        try {
            dialog_pay = new Dialog(this);
            // The title must be removed before setContentView, or requestWindowFeature throws.
            dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置弹窗动画
            dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            // 设置弹窗大小
            dialog_pay.setContentView(R.layout.carpool_pay);
            // Full width and wrapped height, anchored to the bottom with the rounded background.
            dialog_pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
            dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            // From here on initbalancecheck may write into the sheet's labels; they are assigned a
            // few lines below on this same thread before any reply can run.
            refresh = 1;
            final ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
            final Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
            // The checkboxes go into fields because initpay, run later from the pay reply, decides
            // the pay type from them.
            pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
            pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
            final ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
            final TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);
            pay_balance = (CheckBox) dialog_pay.findViewById(R.id.pay_balance);
            pay_gold = (CheckBox) dialog_pay.findViewById(R.id.pay_gold);
            text_gold = (TextView) dialog_pay.findViewById(R.id.text_gold);
            text_balace = (TextView) dialog_pay.findViewById(R.id.text_balace);

            final RelativeLayout pay_balance_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_balance_rl);
            final RelativeLayout pay_wechat_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_wechat_rl);
            final RelativeLayout pay_alipay_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_alipay_rl);
            final RelativeLayout pay_gold_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_gold_rl);

            // A null balance or cpcoin prints as the text null until initbalancecheck's reply
            // overwrites the labels.
            text_balace.setText("(可用￥" +balance+"）");
            text_gold.setText("可用"+cpcoin+"拼车币抵用"+cpcoin+"元");
            // A null amount leaves the price label at its layout text.
            if (amount!=null){
                pay_price.setText(amount);
            }



            // The close icon only closes the sheet; a pre-order that was already confirmed stays
            // on the server.
            iv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            });

            // Pay button: third-party methods go straight to initpay, while balance methods first
            // compare the amount with the funds.
            carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //判断点击时间间隔，两次点击时间大于0.5上次才执行并赋值
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    //微信支付
                    if (pay_wechat.isChecked()) {
                        // wxLogin shows a toast when WeChat is missing, and the check below stops
                        // the payment in that case.
                        wxLogin();
                        if (!MyApplication.mWXapi.isWXAppInstalled()) {
                            return;
                        }
                    }


                    // WeChat or Alipay skips the balance checks; the choice goes to initpay as
                    // payTypeStr.
                    if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                        initpay(amount ,orderId);
                        return;
                    }

                    //余额+拼车币
                    if (balance == null || cpcoin == null) {
                        return;
                    }
                    // amount is rounded to two decimals, so "25" becomes "25.00" for the
                    // BigDecimal comparison.
                    Double amount1 = Double.valueOf(amount);//扣款项目
                    DecimalFormat df = new DecimalFormat("#####0.00");//转换格式
                    String str = df.format(amount1);

                    // Coins are rounded to two decimals the same way before being added to the
                    // balance.
                    Double cpcoin1 = Double.valueOf(cpcoin);//已有拼车币
                    DecimalFormat df1 = new DecimalFormat("#####0.00");//转换格式
                    String pinichebi = df1.format(cpcoin1);

                    //bigdecimal精确计算余额
                    BigDecimal data1 = new BigDecimal(balance);
                    BigDecimal data2 = new BigDecimal(str);

                    //准确double相加
                    double balancecoin = MyDouble.sum(Double.valueOf(balance), Double.valueOf(pinichebi));
                    BigDecimal balancecoin1 = new BigDecimal(String.valueOf(balancecoin));

                    //拼车币+余额
                    if (pay_balance.isChecked() && pay_gold.isChecked()) {
                        // compareTo below 0 means the funds do not cover the amount.
                        if (balancecoin1.compareTo(data2) < 0) {
                            Log.e("TAG", "差额-----" + balancecoin + "------" + balancecoin1);
                            double chae = MyDouble.sub(Double.valueOf(str), balancecoin);
                            // A new shortfall dialog is built only when none exists or the old one
                            // is hidden, so taps in a row do not stack dialogs.
                            if (dialog_difference == null) {
                                if (!isFinishing()) {
                                    dialog_difference = dialog_Insufficientbalance(JoininglistxActivity.this, String.valueOf(chae));
                                    dialog_difference.show();//余额不足
                                }
                            } else if (!dialog_difference.isShowing()) {
                                if (dialog_difference != null) {
                                    if (!isFinishing()) {
                                        dialog_difference = dialog_Insufficientbalance(JoininglistxActivity.this, String.valueOf(chae));
                                        dialog_difference.show();//余额不足
                                    }
                                }
                            }
                            Log.e("TAG", "onClick");
                        } else {
                            Log.e("TAG", "onClick1");
                            initpay(amount ,orderId);
                        }

                    } else if (pay_balance.isChecked()) {
                        // Balance only: with balance 10 and amount 25 the shortfall is 15.0; if
                        // neither balance box is ticked, the tap does nothing.
                        if (data1.compareTo(data2) < 0) {
                            // MyDouble.sub gives amount minus balance, which the dialog forwards
                            // to the recharge screen.
                            double difference = MyDouble.sub(Double.valueOf(str), Double.valueOf(balance));
                            if (dialog_difference == null) {
                                if (!isFinishing()) {
                                    dialog_difference = dialog_Insufficientbalance(JoininglistxActivity.this, String.valueOf(difference));
                                    dialog_difference.show();//余额不足
                                }
                            } else if (!dialog_difference.isShowing()) {
                                if (dialog_difference != null) {
                                    if (!isFinishing()) {
                                        dialog_difference = dialog_Insufficientbalance(JoininglistxActivity.this, String.valueOf(difference));
                                        dialog_difference.show();//余额不足
                                    }
                                }
                            }
                            Log.e("TAG", "onClick2");
                        } else {
                            Log.e("TAG", "onClick3");
                            initpay(amount ,orderId);
                        }
                    }
                }
            });
            // Choosing WeChat hides and unticks the coin row and unticks the other methods.
            pay_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    // Both branches tick WeChat, so tapping it never leaves it unticked.
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }

            });


            pay_alipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }

            });


            // Choosing balance reveals the coin row and ticks it, so balance plus coin is the
            // default and initpay sends payTypeStr 3.
            pay_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }
            });

            // Tapping the whole balance row acts like tapping its checkbox.
            pay_balance_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);

                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }

            });
            // Tapping the whole WeChat row acts like tapping its checkbox.
            pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }

            });

            // Tapping the whole Alipay row acts like tapping its checkbox.
            pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }

            });

            // The coin row toggles coins on and off; with coins off, initpay sends payTypeStr 2
            // for balance alone.
            pay_gold_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pay_gold.isChecked()) {
                        pay_gold.setChecked(false);
                    } else {
                        pay_gold.setChecked(true);
                    }
                }

            });
            // Shows the fee popup under the rules icon; initSearchPopupWindow has built it right
            // after this sheet.
            pay_rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popu_pay.showAsDropDown(pay_rules);

                }
            });
            // Outside taps and back do not close the sheet; only the close icon, a payment result
            // or a push does.
            dialog_pay.setCancelable(false);//设置点击周围事件无效
            dialog_pay.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the payment for orderId at payprice. The reply's payOrderDto ids are saved for
     * callBack, and its body starts WeChat, Alipay or the SMS-code step.
     */
    private void initpay(String payprice,String orderId){

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId",orderId);
        map.put("amount",payprice);
        // The first ticked box wins: WeChat 1, Alipay 0, balance with coins 3, balance alone 2;
        // with nothing ticked, no payTypeStr is sent.
        if (pay_wechat.isChecked()){
            map.put("payTypeStr","1");
        }else if (pay_alipay.isChecked()){
            map.put("payTypeStr","0");
        }else if (pay_balance.isChecked() && pay_gold.isChecked()){
            map.put("payTypeStr","3");
        }else if (pay_balance.isChecked()){
            map.put("payTypeStr","2");
        }

        // payWayStr is always 0 here.
        map.put("payWayStr","0");
        map.put("phone",phone);
        // No loading dialog is shown for this request; the reply handler closes any that is up.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/pay", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    // A result other than "true" only shows the server message, and the sheet
                    // stays open.
                    if (result.equals("true")) {
                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // others goes to 1 before any third-party step starts, so pushes
                                // are ignored until a result resets it.
                                others = 1;
                               if (loadingDialog != null){
                                   loadingDialog.dismiss();
                                   loadingDialog = null;
                               }
                                // The branch follows the boxes as ticked when the reply arrives,
                                // not when the request was sent.
                                if (pay_wechat.isChecked()){
                                    try {
                                        //调取后台接口，传入订单id。获取一些支付需要的参数
                                        JSONObject data =res.getJSONObject("data");
                                        // The body fields map one to one onto PayReq; a missing
                                        // key throws and no request reaches WeChat.
                                        String appid = data.getJSONObject("body").getString("appid");
                                        String prepay_id = data.getJSONObject("body").getString("prepayid");
                                        String pack = data.getJSONObject("body").getString("package");
                                        String timestamp = data.getJSONObject("body").getString("timestamp");
                                        String sign = data.getJSONObject("body").getString("sign");
                                        String noncestr = data.getJSONObject("body").getString("noncestr");
                                        String partnerId = data.getJSONObject("body").getString("partnerid");

                                        // The ids arrive as longs and are kept as strings for the
                                        // callBack maps.
                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));

                                        // PayReq takes the server's signed values unchanged; they
                                        // are not computed or checked here.
                                        PayReq request = new PayReq();
                                        request.appId = appid;
                                        request.partnerId = partnerId;
                                        request.prepayId = prepay_id;
                                        request.packageValue = pack;
                                        request.nonceStr = noncestr;
                                        request.timeStamp = timestamp;
                                        request.sign = sign;

                                        // Hands the request to the WeChat API object registered on
                                        // MyApplication.
                                        MyApplication.mWXapi.sendReq(request);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if (pay_alipay.isChecked()){
                                    try {
                                        // For Alipay the body is the order string that payV2
                                        // consumes.
                                        String body = res.getJSONObject("data").getString("body");

                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));

                                        // payV2 blocks until the Alipay flow ends, so it runs on
                                        // its own thread. The result map reaches the UI side only
                                        // through mHandler with what = SDK_PAY_FLAG.
                                        payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                PayTask alipay = new PayTask(JoininglistxActivity.this);
                                                Map<String, String> result = alipay.payV2(body, true);
                                                Message msg = new Message();
                                                msg.what = SDK_PAY_FLAG;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        // payV2 blocks, so it runs on a new thread rather than the
                                        // UI thread.
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                else if (pay_balance.isChecked()){
                                    try {
                                        // Balance payments are confirmed by SMS code: payid is
                                        // sent with the code in onInputFinish.
                                        payid = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");

                                        mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                        payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));


                                        HashMap<String, String> map1 = new HashMap<>();
                                        map1.put("phone", phone);
                                        // Asks the server to text a verification code to phone
                                        // before the code dialog opens.
                                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/sendPayVerCode", map1, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject res) {
                                                if (res == null) return;
                                                try {
                                                    String data1 = res.getString("data");
                                                    String message = res.getString("message");
                                                    // This endpoint reports success in data, not result,
                                                    // so data must be "true".
                                                    if (data1.equals("true")) {
                                                        JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast toast = Toast.makeText(JoininglistxActivity.this,message,Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER,0,0);
                                                                toast.show();
                                                                // The payment sheet closes before the code dialog
                                                                // opens, so both are never shown together.
                                                                dialog_pay.dismiss();
                                                                dialog_pay.cancel();
                                                                // 60 s countdown with one tick per second. start
                                                                // only queues the first tick, so the views
                                                                // dialog_password assigns just below are set when
                                                                // onTick first runs.
                                                                time1 = new TimeCount(60000, 1000);
                                                                time1.start();

                                                                // The code dialog is reused while showing; otherwise
                                                                // a new one is built, which rebinds editText and the
                                                                // resend views.
                                                                if (dialog_code == null) {
                                                                    dialog_code = dialog_password(JoininglistxActivity.this);
                                                                    if (!isFinishing()) {
                                                                        dialog_code.show();
                                                                    }
                                                                } else {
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
                                                        // data other than "true" shows the server message
                                                        // and keeps the payment sheet open.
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
                        // Payment creation failed: the server message shows and others stays as it
                        // was.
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
     * Builds, but does not show, the fee popup listing mileage, seats, group type and amount; the
     * rules icon in the payment sheet shows it.
     */
    private void initSearchPopupWindow(String peoplenumber,String type,String milage,String order_money) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the popup's size comes from the PopupWindow constructor
        // below.
        View contentview = inflater.inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_milage_popu = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number_popu = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type_popu = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        // The content view must be focusable for the key listener below to receive the back key.
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events, and outside taps do not dismiss it.
        popu_pay.setFocusable(true);
        popu_pay.setOutsideTouchable(false);// 设置点击外部PopopWindow不消失
        // Values are printed as given, e.g. mileage "12.3" shows 里程数：12.3km.
        carpool_milage_popu.setText("里程数："+milage+"km");
        carpool_number_popu.setText("乘车人数："+peoplenumber+"人");
        carpool_type_popu.setText("拼车类型:"+type+"人拼");
        carpool_order_amount.setText("订单金额："+order_money+"元");
        contentview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and is consumed, so it does not also reach the payment
                // sheet.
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
     * Only checks that WeChat is installed and shows a hint if not; the caller stops the payment
     * in that case.
     */
    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(this, "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            return;
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message){
        // Code "0" is handled as a finished payment: countdown and pay runnable stop, others
        // clears, and callBack runs when both ids are known.
        if (message.getCode().equals("0")){
            if (time1 != null){
                time1.cancel();
            }
            // Removes any queued post of the Alipay runnable.
            if (mHandler != null)
            mHandler.removeCallbacks(payRunnable);//移除回调
            // others clears even when the ids are missing, so pushes are handled again.
            others = 0;
            // Without both ids from initpay there is nothing to confirm, and no request is sent.
            if (mainorderId != null && payOrderId != null){
                HashMap<String, String> map = new HashMap<>();
                if (mainorderId != null) {
                    map.put("orderId", mainorderId);
                }
                if (payOrderId != null)
                map.put("payOrderId", payOrderId);
                // Shows a loading dialog unless one is already up; the detail reply paths close
                // it.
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
                // Same callBack as the Alipay path, sent with the ids saved by initpay.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    // The ids are stored before the UI work, so initdata and the
                                    // detail request below use them.
                                    parentid = res.getJSONObject("data").getString("mainOrderId");
                                    childid = res.getJSONObject("data").getString("subOrderId");


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Already on the UI thread, so this inner
                                            // runOnUiThread executes at once.
                                            JoininglistxActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null){
                                                        loadingDialog.dismiss();
                                                        loadingDialog =null;
                                                    }
                                                    // dialog_pay must exist here; it is set by showpay,
                                                    // which always runs before a payment.
                                                    dialog_pay.dismiss();
                                                    dialog_pay.cancel();
                                                    // Reloads page one so the list shows the user's new
                                                    // position.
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
                                                    // Fetches the order to decide between the detail
                                                    // screen and an updated header, as in the Alipay
                                                    // path.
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
                                                                                // 1 or more opens CarpoolFailureDetailsActivity with
                                                                                // type 4 under the shared lock; otherwise the header
                                                                                // is redrawn.
                                                                                if (subOrderStatus >= 1) {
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
                                                                                    // The user now has a group: rows switch to 更换拼团 and
                                                                                    // oneselfid points at the new sub-order.
                                                                                    whetherOrder = "1";
                                                                                    adapter.notifyDataSetChanged();
                                                                                    carpool_button_join.setText("查看拼团");
                                                                                    oneselfid = subOrderId;
                                                                                    time.setText(carpool_start_time+" "+startTimex +"-"+endTimex+"出发");
                                                                                    text_price.setVisibility(View.VISIBLE);
                                                                                    relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                    text_price.setText("金额"+orderMoney+"元");

                                                                                // The type label uses the same mapping as the other
                                                                                // paths: 4 gives 经济拼车, 3 gives 小资拼车, anything else
                                                                                // gives 豪华拼车.
                                                                                if (maxPeopleNum == 4){
                                                                                    carpooltype.setText("经济拼车•"+maxPeopleNum + "人拼•");
                                                                                }else if (maxPeopleNum == 3){
                                                                                    carpooltype.setText("小资拼车•"+maxPeopleNum + "人拼•");
                                                                                }else{
                                                                                    carpooltype.setText("豪华拼车•"+maxPeopleNum + "人拼•");
                                                                                }

                                                            text_needPeopleNum.setText("还差"+needPeopleNum+"人");

                                                                            }
                                                                        }
                                                                    });



                                                                    } else {
                                                                        // A true result without data closes the loading
                                                                        // dialog and changes nothing else.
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
                                    // callBack reported true without data: the dialog closes and
                                    // the server message shows.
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
            // Code "-2" only clears others, so pushes resume; the payment sheet stays open. Any
            // other code leaves others unchanged.
            Log.e("TAG", "onGetMessage10: ----走了");
            others = 0 ;
        }

    }

    /**
     * Bottom sheet for picking a 2-, 3- or 4-person group with the server prices two, three and
     * four; peopleNum disables sizes too small for the booked seats.
     */
    private void showTypeofride(String two, String three, String four, int peopleNum) {
        try {
            // Built inside a try, so a layout failure is printed and the sheet does not appear.
            final Dialog dialog_typeofride = new Dialog(JoininglistxActivity.this);
            dialog_typeofride.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_typeofride.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog_typeofride.setContentView(R.layout.carpool_typeofride);
            dialog_typeofride.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog_typeofride.getWindow().setGravity(Gravity.BOTTOM);
            dialog_typeofride.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            ImageView iv_typeofride = dialog_typeofride.findViewById(R.id.iv_typeofride);
            LinearLayout linearcheck_carpooltype_one = dialog_typeofride.findViewById(R.id.linearcheck_carpooltype_one);
            LinearLayout linearcheck_carpooltype_two = dialog_typeofride.findViewById(R.id.linearcheck_carpooltype_two);
            LinearLayout lienarcheck_carpooltype_three = dialog_typeofride.findViewById(R.id.lienarcheck_carpooltype_three);
            Button carpool_bt_typeofride = dialog_typeofride.findViewById(R.id.carpool_bt_typeofride);
            final CheckBox check_carpooltype_one = dialog_typeofride.findViewById(R.id.check_carpooltype_one);
            final CheckBox check_carpooltype_two = dialog_typeofride.findViewById(R.id.check_carpooltype_two);
            final CheckBox check_carpooltype_three = dialog_typeofride.findViewById(R.id.check_carpooltype_three);
            final TextView twopeople = dialog_typeofride.findViewById(R.id.twopeople);
            final TextView threepeople = dialog_typeofride.findViewById(R.id.threepeople);
            final TextView fourpeople = dialog_typeofride.findViewById(R.id.fourpeople);
            TextView text_two = dialog_typeofride.findViewById(R.id.text_two);
            TextView text_three = dialog_typeofride.findViewById(R.id.text_three);
            TextView text_four = dialog_typeofride.findViewById(R.id.text_four);
            twopeople.setText("（¥" + two + "）");
            threepeople.setText("（¥" + three + "）");
            fourpeople.setText("（¥" + four + "）");
            // One seat leaves all three sizes enabled.
            if (peopleNum == 1) {
                linearcheck_carpooltype_one.setEnabled(true);
                linearcheck_carpooltype_two.setEnabled(true);
                lienarcheck_carpooltype_three.setEnabled(true);
                text_two.setTextColor(Color.parseColor("#333333"));
                text_three.setTextColor(Color.parseColor("#333333"));
                text_four.setTextColor(Color.parseColor("#333333"));
            } else if (peopleNum == 2) {
                // Two seats grey out and disable the 2-person option.
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);
            } else if (peopleNum == 3) {
                // Three seats disable both the 2- and 3-person options, leaving only the 4-person
                // group.
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);
                text_three.setTextColor(Color.parseColor("#FFCCCCCC"));
                threepeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_two.setEnabled(false);
            } else {
                // Any other seat count resets the colours and disables nothing.
                text_two.setTextColor(Color.parseColor("#333333"));
                twopeople.setTextColor(Color.parseColor("#333333"));
                text_three.setTextColor(Color.parseColor("#333333"));
                threepeople.setTextColor(Color.parseColor("#333333"));
            }
            //点击关闭弹窗
            iv_typeofride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps within 300 ms of the last accepted tap anywhere on the screen are
                    // ignored.
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    dialog_typeofride.dismiss();
                    dialog_typeofride.cancel();
                }
            });
            //点击选线两人拼车
            linearcheck_carpooltype_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // maxNum stays at the last size picked and goes out with initDetermineorder1.
                    maxNum = 2;
                    check_carpooltype_one.setChecked(true);
                    check_carpooltype_two.setChecked(false);
                    check_carpooltype_three.setChecked(false);
                    twopeople.setTextColor(Color.parseColor("#FF4B38"));
                    threepeople.setTextColor(Color.parseColor("#333333"));
                    fourpeople.setTextColor(Color.parseColor("#333333"));
                }
            });
            //点击选择三人拼车
            linearcheck_carpooltype_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // Choosing 3 ticks only the middle option and highlights its price in #FF4B38.
                    maxNum = 3;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(true);
                    check_carpooltype_three.setChecked(false);
                    // With two seats the 2-person price stays greyed, to match its disabled row.
                    if (peopleNum == 2) {
                        threepeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        fourpeople.setTextColor(Color.parseColor("#333333"));
                    } else {
                        threepeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#333333"));
                        fourpeople.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });
            //点击选择四人拼车
            lienarcheck_carpooltype_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // Choosing 4 ticks only the last option.
                    maxNum = 4;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(false);
                    check_carpooltype_three.setChecked(true);
                    // The greyed prices follow the seat count: three seats grey both smaller
                    // prices, two seats grey only the 2-person price.
                    if (peopleNum == 3) {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        threepeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                    } else if (peopleNum == 2) {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        threepeople.setTextColor(Color.parseColor("#333333"));
                    } else {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#333333"));
                        threepeople.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });
            //点击确定
            carpool_bt_typeofride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A shorter 200 ms debounce guards the confirm button.
                    if (System.currentTimeMillis() - lastClick <= 200) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // One of the three must be ticked; otherwise a toast asks for a group type and
                    // the sheet stays open.
                    if (check_carpooltype_one.isChecked() || check_carpooltype_two.isChecked() || check_carpooltype_three.isChecked()) {
                        dialog_typeofride.dismiss();
                        dialog_typeofride.cancel();
                        // The sheet closes before the confirm request, whose reply opens the
                        // payment sheet.
                        initDetermineorder1();
                    } else {
                        Toast.makeText(JoininglistxActivity.this, "请选择拼车类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
            dialog_typeofride.setCancelable(false); //将对话框外面设置不可点击
            dialog_typeofride.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms joining the existing group mainorderId: its window bounds and size mun come from
     * the row, and edit_phone is sent as riderPhone for proxy orders.
     */
    private void initDetermineorder(String starttime,String endTime,String mainorderId ,int mun,String edit_phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("endAdcode", endAdcode);
        map.put("endAddressDetails", endAddressDetails);
        map.put("endLat", String.valueOf(endLat));
        map.put("endAdcodeName", endAdcodeName);
        map.put("endLng", String.valueOf(endLng));
        map.put("startAdcode", adcode);
        map.put("startAdcodeName", startAdcodeName);
        map.put("startLng", String.valueOf(startLng));
        map.put("startAddressDetails", startAddressDetails);
        map.put("startLat",  String.valueOf(startLat));
        // Window bounds are sent only when non-null.
        if (endTime!=null){
            map.put("endLeaveTime", endTime);
        }
        if (starttime!=null){
            map.put("startLeaveTime",starttime);
        }
        // mun is the joined group's maximum size, so orderMaxPeopleNum matches that group.
        map.put("orderMaxPeopleNum", String.valueOf(mun));
        // callcaller "1" marks a proxy order and adds the rider's phone; "0" sends isProxy 0
        // alone.
        if (callcaller.equals("0")){
            map.put("isProxy","0");
        }else if (callcaller.equals("1")){
            map.put("isProxy","1");
            map.put("riderPhone",edit_phone);
        }
        map.put("mileage", mileage);
        // orderSource is always 0 here.
        map.put("orderSource", "0");
        map.put("peopleNum",String.valueOf(peopleNum1));
        map.put("phone", phone);
        // prepareOrderType 1 together with joinOrderId marks a join; the new-group request sends 0
        // and no joinOrderId.
        map.put("prepareOrderType", "1");
        // The group being joined.
        map.put("joinOrderId",mainorderId);
        if (exceptionCase1!=null){
            map.put("exceptionCase",exceptionCase1);
        }
        // No loading dialog here; the reply opens the payment sheet or shows the server message.
        NetworkUtils.sendPost("https://api.ridehub.example/userCarpool/order/confirm", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res==null){
                    return;
                }
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The pre-order id and amount from the reply become the
                                    // payment sheet's order.
                                    showpay(amount,preOrderId);
                                    // The fee popup is built right after the sheet, so the rules
                                    // icon can show it.
                                    initSearchPopupWindow(peopleNum,carPeopleType,mileage,amount);
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage msg) {
        // Handles a push CustomMessage on the main thread; its extra holds the order JSON.
        Log.e("TAG", "拼团列表------------"+msg.toString());
        try {
            // Pushes are handled only while this page may still navigate and no payment is
            // running; otherwise they are dropped.
            if (isCurrentPage==1&&others==0){
                String message = msg.extra;
                // The extra must be JSON with orderStatus, orderType, subOrderId and msg; a
                // missing key throws and the push is ignored.
                JSONObject jsonObject = new JSONObject(message);
                String pushOrderStatus = jsonObject.getString("orderStatus");
                String tyep = jsonObject.getString("orderType");
                String PushsubOrderIdX = jsonObject.getString("subOrderId");
                // mainOrderId is read only for these three statuses and is kept in pushmainOrderId
                // for the screen opened below.
                if (pushOrderStatus.equals("0")||pushOrderStatus.equals("1")||pushOrderStatus.equals("16")){
                    pushmainOrderId =  jsonObject.getString("mainOrderId");
                }
                String msg1 = jsonObject.getString("msg");
                // Only pushes about the user's own sub-order act; while childid is null, none
                // match.
                if (PushsubOrderIdX.equals(childid)) {
                    // Only orderType "10" is handled here.
                    if (tyep.equals("10")) {
                        // Status "1" closes the payment sheet, loading dialog and countdown, then
                        // opens CarpoolFailureDetailsActivity with type 4.
                        if (pushOrderStatus.equals("1")){
                            Log.e("TAG", "onGetMessage: ------走了");
                            // The sheet is closed first so it does not outlive the screen change.
                            if (dialog_pay != null) {
                                dialog_pay.dismiss();
                                dialog_pay.cancel();
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            if (time1!=null){
                                time1.cancel();
                            }
                            // The isCurrentPage check under this lock lets only one path start the
                            // detail screen.
                            synchronized ("panduanxiangqingsuo".intern()) {
                                if (isCurrentPage==1) {
                                    Log.e("TAG", "onGetMessage1------走了");
                                    isCurrentPage=0;
                                    Toast toast = Toast.makeText(JoininglistxActivity.this, msg1, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // The push's own sub-order id and the saved main id go to the
                                    // detail screen.
                                    Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                    intent.putExtra("subOrderId", PushsubOrderIdX);
                                    intent.putExtra("mainOrderId",pushmainOrderId);
                                    intent.putExtra("type", "4");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (pushOrderStatus.equals("16")) {
                            if (dialog_pay != null) {
                                dialog_pay.dismiss();
                                dialog_pay.cancel();
                            }
                            if (loadingDialog!=null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            if (time1!=null){
                                time1.cancel();
                            }
                            synchronized ("panduanxiangqingsuo".intern()) {
                                if (isCurrentPage==1) {
                                    isCurrentPage=0;
                                    Toast toast1 = Toast.makeText(JoininglistxActivity.this, msg1, Toast.LENGTH_SHORT);
                                    toast1.setGravity(Gravity.CENTER, 0, 0);
                                    toast1.show();
                                    // The cancellation screen receives no type extra.
                                    Intent intent_timeout = new Intent(JoininglistxActivity.this, CarpoolCancellationDetailsActivity.class);
                                    intent_timeout.putExtra("subOrderId", PushsubOrderIdX);
                                    intent_timeout.putExtra("mainOrderId",pushmainOrderId);
                                    startActivity(intent_timeout);
                                    finish();
                                    // Posts "carpool" on EventBus after finishing; this screen's
                                    // own String handler ignores that value.
                                    EventBus.getDefault().post("carpool");
                                }
                            }
                        } else if (pushOrderStatus.equals("0")) {
                            // Status "0" keeps the user here: the pushed text shows and both the
                            // seat gap and the list reload.
                            synchronized ("panduanxiangqingsuo".intern()) {
                                // index and searchindex go back to 1 before initDetails and initdata
                                // reload the page, so the reload starts from the first page.
                                index = 1;
                                searchindex = 1;
                                Toast toast = Toast.makeText(JoininglistxActivity.this, msg1, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // Refreshes the seat gap of the user's own group.
                                initDetails();
                                initdata();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDetermineorder1() {
        // Confirms a new group sized maxNum for this trip; the reply opens the payment sheet.
        HashMap<String, String> map = new HashMap<>();
        // maxNum is 2, 3 or 4 from the ride-type sheet, which blocks confirming without a choice.
        map.put("orderMaxPeopleNum", String.valueOf(maxNum));
        map.put("endAdcode", endAdcode);
        map.put("endAddressDetails", endAddressDetails);
        map.put("endLat", String.valueOf(endLat));
        map.put("endAdcodeName", endAdcodeName);
        map.put("endLng", String.valueOf(endLng));
        if (endTime!=null){
            map.put("endLeaveTime", endTime);
        }
        if (starttime!=null){
            map.put("startLeaveTime",starttime);
        }
        map.put("startLat",  String.valueOf(startLat));
        map.put("mileage", String.valueOf(mileage));
        map.put("orderSource", "0");
        map.put("peopleNum",String.valueOf(peopleNum1));
        map.put("phone", phone);
        // prepareOrderType 0 with no joinOrderId marks a new group rather than a join.
        map.put("prepareOrderType", "0");
        map.put("startAdcode", String.valueOf(adcode));
        map.put("startAdcodeName", startAdcodeName);
        map.put("startLng", String.valueOf(startLng));
        map.put("startAddressDetails", startAddressDetails);
        if (callcaller.equals("0")){
            map.put("isProxy","0");
        }else if (callcaller.equals("1")){
            map.put("isProxy","1");
            map.put("riderPhone",rider_phone);
        }
        if (exceptionCase1!=null){
            map.put("exceptionCase",exceptionCase1);
        }
        // Shows a loading dialog that every reply path below closes.
        if (loadingDialog==null){
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }else if (!loadingDialog.isShowing()){
            if (loadingDialog!=null&&!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        }
        // Same confirm request as the join flow, with new-group parameters.
        NetworkUtils.sendPost("https://api.ridehub.example/userCarpool/order/confirm", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    String result = response.getString("result");
                    String message = response.getString("message");
                    if (result.equals("true")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // The sheet and popup are built only after the loading dialog
                                    // is closed.
                                    showpay(amount, preOrderId);
                                    initSearchPopupWindow(peopleNum,carPeopleType,mileage,amount);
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

            // A network error only closes the loading dialog.
            @Override
            public void onError(String error) {
                super.onError(error);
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
        });

    }

    /**
     * 提示弹出框，确认后回调订单并刷新拼车详情
     *
     * @param context
     */
    public Dialog dialog_nopayment(Context context, String preOrderIdx, String payOrderIdx,
                                   String preMeg, Boolean isNoPayment, String warnFrameTitle) {
        // Warning dialog of the replace flow when no payment is due. Confirm posts callBack with
        // isNoPayment directly, skipping the payment sheet, and then runs the same detail check as
        // after a payment.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        // Confirm closes the dialog before sending, so it cannot be tapped twice.
        View confirmView = dialog.findViewById(R.id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();

                // Each id is added only when non-null.
                HashMap<String, String> params = new HashMap<>();
                if (preOrderIdx != null) {
                    params.put("orderId", preOrderIdx);
                }
                if (payOrderIdx != null) {
                    params.put("payOrderId", payOrderIdx);
                }
                // String.valueOf sends the Boolean as "true" or "false", or as "null" if it is
                // null.
                params.put("isNoPayment", String.valueOf(isNoPayment));
                // No loading dialog while callBack runs; the success path shows one for the
                // reload.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject == null) return;
                        try {
                            String result = jsonObject.getString("result");
                            String message = jsonObject.getString("message");
                            if (result.equals("true")) {
                                if (!jsonObject.isNull("data")) {
                                    // The swapped order's ids replace the old ones before the
                                    // reload.
                                    parentid = jsonObject.getJSONObject("data").getString("mainOrderId");
                                    childid = jsonObject.getJSONObject("data").getString("subOrderId");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // A fresh loading dialog is shown unless one is up;
                                            // the detail reply paths close it.
                                            if (loadingDialog == null) {
                                                if (!isFinishing()) {
                                                    loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                                                    loadingDialog.show();
                                                }
                                            } else if (!loadingDialog.isShowing()) {
                                                if (loadingDialog != null) {
                                                    if (!isFinishing()) {
                                                        loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                                                        loadingDialog.show();
                                                    }
                                                }
                                            }
                                            // Page one reloads so the list reflects the swap.
                                            index = 1;
                                            searchindex = 1;
                                            initdata();
                                            HashMap<String, String> params = new HashMap<>();
                                            if (parentid != null) {
                                                params.put("mainOrderId", parentid);     //主订单id
                                            }
                                            if (childid != null) {
                                                params.put("subOrderId", childid);       //子订单id
                                            }
                                            if (phone != null) {
                                                params.put("phone", phone);
                                            }
                                            // Same order-detail check as the payment paths.
                                            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                                                @Override
                                                public void onSuccess(JSONObject jsonObject) {
                                                    if (jsonObject == null) return;
                                                    try {
                                                        String result = jsonObject.getString("result");
                                                        if (result.equals("true")) {
                                                            if (!jsonObject.isNull("data")) {
                                                                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                                                                String orderMoney = jsonObjectdata.getString("orderMoney");
                                                                int maxPeopleNum = jsonObjectdata.getInt("maxPeopleNum");
                                                                int needPeopleNum = jsonObjectdata.getInt("needPeopleNum");
                                                                String subOrderId = jsonObjectdata.getString("subOrderId");


                                                                String startTime = jsonObjectdata.getString("startTime");

                                                                String tim = jsonObjectdata.getString("endTime");

                                                                String startDay = jsonObjectdata.getString("startDay");

                                                                int subOrderStatus = jsonObjectdata.getInt("subOrderStatus");
                                                                String mainOrderId = jsonObjectdata.getString("mainOrderId");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (loadingDialog != null) {
                                                                            loadingDialog.dismiss();
                                                                            loadingDialog = null;
                                                                        }
                                                                        // 1 or more opens CarpoolFailureDetailsActivity with
                                                                        // type 4 under the shared lock; otherwise the header
                                                                        // shows the new group.
                                                                        if (subOrderStatus >= 1) {
                                                                            synchronized ("panduanxiangqingsuo".intern()) {
                                                                                if (isCurrentPage == 1) {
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
                                                                            // oneselfid moves to the new sub-order, so a further
                                                                            // replace check sends it.
                                                                            whetherOrder = "1";
                                                                            adapter.notifyDataSetChanged();
                                                                            carpool_button_join.setText("查看拼团");
                                                                            oneselfid = subOrderId;
                                                                            time.setText(startDay + " " + startTime + "-" + tim + "出发"); //设置时间
                                                                            text_price.setVisibility(View.VISIBLE); //显示金额
                                                                            relative_Carpooltype.setVisibility(View.VISIBLE); //显示拼车类型
                                                                            text_price.setText("金额" + orderMoney + "元"); //金额
                                                                            if (maxPeopleNum == 4) {
                                                                                carpooltype.setText("经济拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                                                            } else if (maxPeopleNum == 3) {
                                                                                carpooltype.setText("小资拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                                                            } else {
                                                                                carpooltype.setText("豪华拼车" + "•" + maxPeopleNum + "人拼" + "•");
                                                                            }
                                                                            text_needPeopleNum.setText("还差" + needPeopleNum + "人");  //还差人数
                                                                        }
                                                                        // Removes any queued post of the Alipay runnable.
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

            }
        });
        // Cancel only closes the dialog; no request is sent.
        View cancelView = dialog.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * 提示弹出框，可继续时确认后弹出支付
     *
     * @param context
     */
    public Dialog dialog_nopayment1(final Context context, final boolean canNext, String warnFrameTitle, String
            warnFrameContent, final String amount,
                                    final String peopleNum, final String carPeopleType, final String mileage, final String preOrderId) {
        // Warning dialog of the replace flow when payment may be due. Confirm opens the payment
        // sheet and fee popup only when canNext is true.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(warnFrameContent);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canNext true: the dialog closes and the replace pre-order goes to the payment
                // sheet.
                if (canNext) {
                    dialog.dismiss();
                    dialog.cancel();

                    // Opens the payment sheet with the replace pre-order and amount, passed in as
                    // final values when the dialog was built.
                    showpay(amount, preOrderId);

                    // Builds the fee popup right after the sheet, as every path does.
                    initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
                } else {
                    // canNext false: confirm only closes the warning.
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * 点击支付拼车密码
     */
    public Dialog dialog_password(Context context) {
        // Builds the verification-code dialog and points editText, obtain_yz and verification_code
        // at its views, which TimeCount and onInputFinish then use.
        final Dialog dialog_password = new Dialog(context);
        dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_password.setContentView(R.layout.verification_code_layout);
        dialog_password.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_password.getWindow().setGravity(Gravity.BOTTOM);
        dialog_password.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView exitImgView = dialog_password.findViewById(R.id.iv_exitx);//关闭支付弹出框
        // editText is rebound on every build, so it always points at the newest code dialog.
        editText = dialog_password.findViewById(R.id.et_input);
        // This activity gets onInputFinish when the input is complete.
        editText.setOnInputFinishListener(this);//输入完成回调
        PwdKeyboardViewx keyboardView = (PwdKeyboardViewx) dialog_password.findViewById(R.id.key_board);
        // The resend area and its text are stored for TimeCount to update.
        obtain_yz = dialog_password.findViewById(R.id.obtain_yz);
        verification_code = dialog_password.findViewById(R.id.verification_code);

        // Resend asks for a new code and, on success, starts a new 60-second countdown in time1.
        obtain_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", phone);
                // Same code request as the balance payment path, sent with phone only.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/sendPayVerCode", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject == null) return;
                        try {
                            String data = jsonObject.getString("data");
                            String message = jsonObject.getString("message");
                            // This endpoint reports success in data, so data must be "true".
                            if (data.equals("true")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // The new countdown replaces the reference in time1.
                                        time1 = new TimeCount(60000, 1000);
                                        time1.start();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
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
            }
        });


        // Closing stops the countdown; the payment created by initpay stays on the server.
        exitImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_password.dismiss();
                dialog_password.cancel();
                // Without this cancel the countdown would keep writing into the closed dialog's
                // views.
                if (time1 != null) {
                    time1.cancel();
                }
            }
        });
        // The on-screen keypad feeds editText, so the system keyboard is not used for the code.
        keyboardView.setOnKeyListener(new PwdKeyboardViewx.OnKeyListener() {
            @Override
            public void onInput(String number) {
                Log.d("TAG", "onInput: ");
                // Each key appends one character.
                editText.append(number);
            }

            @Override
            public void onDelete() {
                Log.d("TAG", "onDelete: ");
                // Delete drops the last character, so "1234" becomes "123"; on empty input it does
                // nothing.
                String password = editText.getText().toString();
                if (password.length() > 0) {
                    editText.setText(password.substring(0, password.length() - 1));
                }
            }
        });
        // Not cancelable; only the close icon or a finished check closes it.
        dialog_password.setCancelable(false);
        return dialog_password;
    }

    @Override
    public void onInputFinish(String password) {
        // Only a six-character code is sent; any other length returns without a request.
        if (password.length() == 6) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The code is checked with phone and, when set, the pay-order id from the balance
            // payment reply.
            hashMap.put("phone", phone);
            hashMap.put("verCode", password);
            // payid is added only when non-null.
            if (payid != null) {
                hashMap.put("payOrderId", payid);
            }
            // The server checks the code and, if it is valid, completes the balance payment.
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/checkPayVerCode", hashMap, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    //解析json数据
                    if (res == null)
                        return;
                    try {
                        String data = res.getString("data");
                        final String message = res.getString("message");
                        // This endpoint reports success in data; "true" continues to callBack.
                        if (data.equals("true")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // others clears at once, so pushes resume before the callBack
                                    // reply arrives.
                                    others = 0;
                                    Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                    toasts.setGravity(Gravity.CENTER, 0, 0);
                                    toasts.show();

                                    HashMap<String, String> hashMap = new HashMap<>();
                                    if (mainorderId != null) {
                                        hashMap.put("orderId", mainorderId);
                                    }
                                    if (payOrderId != null) {
                                        hashMap.put("payOrderId", payOrderId);
                                    }
                                    // Confirms the paid order with the ids saved by initpay.
                                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {

                                        @Override
                                        public void onSuccess(JSONObject res) {
                                    /*
                                     *解析json数据
                                     */
                                            if (res == null)
                                                return;

                                            try {
                                                String result = res.getString("result");
                                                String message = res.getString("message");
                                                if (result.equals("true")) {
                                                    if (!res.isNull("data")) {
                                                        // The local finals shadow the fields for this UI
                                                        // runnable; the two lines below also update the
                                                        // fields.
                                                        final String parentid = res.getJSONObject("data").getString("mainOrderId");
                                                        final String childid = res.getJSONObject("data").getString("subOrderId");
                                                        // The fields are updated so initDetails and the row
                                                        // clicks use the new order.
                                                        JoininglistxActivity.this.parentid = res.getJSONObject("data").getString("mainOrderId");
                                                        JoininglistxActivity.this.childid = res.getJSONObject("data").getString("subOrderId");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A fresh loading dialog is shown unless one is up;
                                                                // the detail reply paths close it.
                                                                if (loadingDialog == null) {
                                                                    if (!isFinishing()) {
                                                                        loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                                                                        loadingDialog.show();
                                                                    }
                                                                } else {
                                                                    if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                                                                        loadingDialog = LoadingDialog.createLoadingDialog(JoininglistxActivity.this, "正在加载中...");
                                                                        loadingDialog.show();
                                                                    }
                                                                }
                                                                /**
                                                                 * 重新数据
                                                                 */
                                                                index = 1;
                                                                searchindex = 1;
                                                                // Reloads page one so the list reflects the new
                                                                // group.
                                                                initdata();
                                                                // Reloads balance and coins, which this payment has
                                                                // just reduced.
                                                                initbalancecheck();
                                                                HashMap<String, String> hashMap = new HashMap<>();
                                                                if (parentid != null) {
                                                                    hashMap.put("mainOrderId", parentid);
                                                                }
                                                                if (childid != null) {
                                                                    hashMap.put("subOrderId", childid);
                                                                }
                                                                if (phone != null) {
                                                                    hashMap.put("phone", phone);
                                                                }
                                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {

                                                                    @Override
                                                                    public void onSuccess(JSONObject res) {
                                                                        //解析json数据
                                                                        if (res == null)
                                                                            return;
                                                                        try {
                                                                            String result = res.getString("result");
                                                                            if (result.equals("true")) {
                                                                                if (!res.isNull("data")) {
                                                                                    JSONObject data = res.getJSONObject("data");
                                                                                    final String orderMoney = data.getString("orderMoney");
                                                                                    final int maxPeopleNum = data.getInt("maxPeopleNum");
                                                                                    final int needPeopleNum = data.getInt("needPeopleNum");
                                                                                    final String subOrderId = data.getString("subOrderId");
                                                                                    final String startTime = data.getString("startTime");
                                                                                    final String endTime = data.getString("endTime");
                                                                                    final String startDay = data.getString("startDay");
                                                                                    final int subOrderStatus = data.getInt("subOrderStatus");
                                                                                    final String mainOrderId = data.getString("mainOrderId");
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (loadingDialog != null) {
                                                                                                loadingDialog.dismiss();
                                                                                                loadingDialog = null;
                                                                                            }
                                                                                            // Stops the countdown and closes the code dialog
                                                                                            // before deciding the screen.
                                                                                            if (time1 != null) {
                                                                                                time1.cancel();
                                                                                            }
                                                                                            // dialog_code is closed on every reply path of this
                                                                                            // callBack.
                                                                                            if (dialog_code != null) {
                                                                                                dialog_code.dismiss();
                                                                                                dialog_code.cancel();
                                                                                            }
                                                                                            // 1 or more opens CarpoolFailureDetailsActivity with
                                                                                            // type 4 under the shared lock.
                                                                                            if (subOrderStatus >= 1) {
                                                                                                //跳转详情
                                                                                                synchronized ("panduanxiangqingsuo".intern()){
                                                                                                    if (isCurrentPage==1){
                                                                                                        isCurrentPage=0;
                                                                                                        Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                                        intent.putExtra("type","4");
                                                                                                        startActivity(intent);
                                                                                                        finish();
                                                                                                    }
                                                                                                }
                                                                                            } else {
                                                                                                // Only this path sets isCurrentPage back to 1, so
                                                                                                // after a code-checked payment that keeps the user
                                                                                                // here, pushes and later detail jumps are allowed
                                                                                                // again.
                                                                                                isCurrentPage=1;
                                                                                                whetherOrder = "1";
                                                                                                adapter.notifyDataSetChanged();
                                                                                                carpool_button_join.setText("查看拼团");
                                                                                                oneselfid = subOrderId;
                                                                                                time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                                                                                text_price.setVisibility(View.VISIBLE);
                                                                                                relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                                text_price.setText("金额" + orderMoney + "元");
                                                                                                if (maxPeopleNum == 4) {
                                                                                                    carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");
                                                                                                } else if (maxPeopleNum == 3) {
                                                                                                    carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");
                                                                                                } else {
                                                                                                    carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");
                                                                                                }
                                                                                                text_needPeopleNum.setText("还差" + needPeopleNum + "人");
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
                                                        // A true result without data still stops the
                                                        // countdown and closes the code dialog, then shows
                                                        // the server message.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }

                                                                if (time1 != null) {
                                                                    time1.cancel();
                                                                }
                                                                if (dialog_code != null) {
                                                                    dialog_code.dismiss();
                                                                    dialog_code.cancel();
                                                                }
                                                                Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                                                toasts.setGravity(Gravity.CENTER, 0, 0);
                                                                toasts.show();
                                                            }
                                                        });

                                                    }
                                                } else {
                                                    // A failed callBack stops the countdown, closes the
                                                    // code dialog and shows the server message.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loadingDialog != null) {
                                                                loadingDialog.dismiss();
                                                                loadingDialog = null;
                                                            }

                                                            if (time1 != null) {
                                                                time1.cancel();
                                                            }
                                                            if (dialog_code != null) {
                                                                dialog_code.dismiss();
                                                                dialog_code.cancel();
                                                            }
                                                            Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                                            toasts.setGravity(Gravity.CENTER, 0, 0);
                                                            toasts.show();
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
                            // Wrong code: the server message shows, and the input is cleared for
                            // another try while the dialog stays open.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                    toasts.setGravity(Gravity.CENTER, 0, 0);
                                    toasts.show();
                                    // Clearing editText lets the keypad start a fresh six-digit
                                    // entry.
                                    editText.setText("");
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any result with non-null data is used.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 comes back from StartOneDetailsActivity, opened by a row with one
        // avatar.
        if (requestCode == 200) {
            // A null data leaves the ids and the header unchanged.
            if (data != null) {
                Log.e("TAG", "onActivityResult: -----" + data.getStringExtra("mainOrderId") + "-------" + data.getStringExtra("subOrderId"));
                final String mainOrderId = data.getStringExtra("mainOrderId");
                final String subOrderId = data.getStringExtra("subOrderId");
                // The fields take the returned extras even when they are null; the null checks
                // below only guard the request parameters.
                this.parentid = mainOrderId;
                this.childid = subOrderId;
                Log.e("TAG", "onClick: --------" + parentid + "----------" + childid);
                HashMap<String, String> hashMap = new HashMap<>();
                if (mainOrderId != null) {
                    hashMap.put("mainOrderId", mainOrderId);
                }
                if (subOrderId != null) {
                    hashMap.put("subOrderId", subOrderId);
                }
                if (phone != null) {
                    hashMap.put("phone", phone);
                }
                // Fetches the order and redraws the header from it.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        //解析json数据
                        if (res == null)
                            return;
                        try {
                            String result = res.getString("result");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    JSONObject data = res.getJSONObject("data");
                                    final String orderMoney = data.getString("orderMoney");
                                    final int maxPeopleNum = data.getInt("maxPeopleNum");
                                    final int needPeopleNum = data.getInt("needPeopleNum");
                                    final String subOrderId = data.getString("subOrderId");
                                    final String startTime = data.getString("startTime");
                                    final String endTime = data.getString("endTime");
                                    final String startDay = data.getString("startDay");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Unlike the payment paths, there is no subOrderStatus
                                            // check here; the header is always redrawn.
                                            whetherOrder = "1";
                                            carpool_button_join.setText("查看拼团");
                                            oneselfid = subOrderId;
                                            time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                            text_price.setVisibility(View.VISIBLE);
                                            relative_Carpooltype.setVisibility(View.VISIBLE);
                                            text_price.setText("金额" + orderMoney + "元");
                                            if (maxPeopleNum == 4) {
                                                carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");
                                            } else if (maxPeopleNum == 3) {
                                                carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");
                                            } else {
                                                carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");
                                            }
                                            text_needPeopleNum.setText("还差" + needPeopleNum + "人");

                                        }

                                    });
                                } else {
                                    // A true result without data only closes any loading dialog.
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
        } else if (requestCode == 201) {
            // Request code 201 comes back from JoinInDetailsActivity and also from
            // RechargeActivity, started by the shortfall dialog; both are handled the same way,
            // and missing extras set the ids to null.
            if (data != null) {
                Log.e("TAG", "onActivityResult1-----" + data.getStringExtra("mainOrderId") + "-------" + data.getStringExtra("subOrderId"));
                final String mainOrderId = data.getStringExtra("mainOrderId");
                final String subOrderId = data.getStringExtra("subOrderId");
                // The returned ids overwrite parentid and childid before the request.
                this.parentid = mainOrderId;
                this.childid = subOrderId;
                Log.e("TAG", "onClick: --------" + parentid + "----------" + childid);
                HashMap<String, String> hashMap = new HashMap<>();
                if (mainOrderId != null) {
                    hashMap.put("mainOrderId", mainOrderId);
                }
                if (subOrderId != null) {
                    hashMap.put("subOrderId", subOrderId);
                }
                if (phone != null) {
                    hashMap.put("phone", phone);
                }
                // Same header refresh as for request code 200.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        //解析json数据
                        if (res == null)
                            return;
                        try {
                            String result = res.getString("result");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    JSONObject data = res.getJSONObject("data");
                                    final String orderMoney = data.getString("orderMoney");
                                    final int maxPeopleNum = data.getInt("maxPeopleNum");
                                    final int needPeopleNum = data.getInt("needPeopleNum");
                                    final String subOrderId = data.getString("subOrderId");
                                    final String startTime = data.getString("startTime");
                                    final String endTime = data.getString("endTime");
                                    final String startDay = data.getString("startDay");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marks the user as having a group; unlike request
                                            // 200, rows are not renotified here.
                                            whetherOrder = "1";
                                            carpool_button_join.setText("查看拼团");
                                            oneselfid = subOrderId;
                                            time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                            text_price.setVisibility(View.VISIBLE);
                                            relative_Carpooltype.setVisibility(View.VISIBLE);
                                            text_price.setText("金额" + orderMoney + "元");
                                            if (maxPeopleNum == 4) {
                                                carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");
                                            } else if (maxPeopleNum == 3) {
                                                carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");
                                            } else {
                                                carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");
                                            }
                                            text_needPeopleNum.setText("还差" + needPeopleNum + "人");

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
        }
    }

    /**
     * Shortfall dialog: cancel closes it, and confirm opens RechargeActivity with the missing
     * amount. It closes itself through dialog_difference, so the caller must store it there.
     */
    public Dialog dialog_Insufficientbalance(Context context, final String difference) {
        // The dialog is returned without being shown; the pay button shows it.
        final Dialog dialog_Insufficient = new Dialog(context);
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable=new ColorDrawable(ContextCompat.getColor(context,R.color.line_font));
        drawable.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);
        // Full-screen window with the dimmed background drawable.
        dialog_Insufficient.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(drawable);
        RelativeLayout cancel = (RelativeLayout) dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = (RelativeLayout) dialog_Insufficient.findViewById(R.id.confirm);
        // Cancel closes the dialog held in dialog_difference, which the pay button set to this
        // one.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
            }

        });
        // Confirm closes the dialog and opens recharge.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();
                }
                // RechargeActivity receives distinguish 201 and the shortfall as balance, e.g.
                // "7.0".
                Intent intent_recharge = new Intent(JoininglistxActivity.this, RechargeActivity.class);
                // distinguish carries the same 201 as the request code below.
                intent_recharge.putExtra("distinguish", 201);
                intent_recharge.putExtra("balance", difference);
                startActivityForResult(intent_recharge, 201);
            }

        });
        return dialog_Insufficient;
    }

    /**
     * Shows the passenger names of one row in a single line.
     */
    public static class NameAdapterlist extends RecyclerView.Adapter<NameAdapterlist.ViewHolder> {
        Context context;
        List<String> list_name;
        /**
         * Holds the given list without copying it.
         */
        public NameAdapterlist(Context context, ArrayList<String> userNames) {
            this.context = context;
            this.list_name=userNames;
        }
        @Override
        public JoininglistxActivity.NameAdapterlist.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each name uses the startfragment_name layout, attached to the parent only when laid
            // out.
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_name, parent, false);
            JoininglistxActivity.NameAdapterlist.ViewHolder holder = new JoininglistxActivity.NameAdapterlist.ViewHolder(inflate);
            return holder;
        }
        @Override
        public void onBindViewHolder(JoininglistxActivity.NameAdapterlist.ViewHolder holder, final int position) {
            // setIsRecyclable(false) keeps the holder out of the recycled pool, so a holder is
            // never rebound to another name.
            holder.setIsRecyclable(false);
                // With more than one name, the comma shows, and names longer than five characters
                // are cut to four plus "...", so "ABCDEF" becomes "ABCD...".
                if(list_name.size()>1){
                    holder.comma.setVisibility(View.VISIBLE);
                    // A name of exactly five characters is shown in full.
                    if(list_name.get(position).length()>5) {
                        String substring = list_name.get(position).substring(0, 4);
                        holder.name.setText(substring+ "...");
                    }else {
                        holder.name.setText(list_name.get(position));
                    }
                }else{
                    // A single name is always shown in full; the comma keeps its layout
                    // visibility.
                    holder.name.setText(list_name.get(position));
                }


        }

        @Override
        public int getItemCount() {
            // One item per name; an empty list draws nothing.
            return list_name.size();
        }

        /**
         * Holds the name and comma views of one item.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView comma;
            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                comma = itemView.findViewById(R.id.comma);
            }
        }
    }

    /**
     * Shows the passenger avatars of one row through Glide.
     */
    public static class ImageAdapterlist extends RecyclerView.Adapter<ImageAdapterlist.ViewHolder> {
        Context context;
        ArrayList<String> userHeadImgs;
        public ImageAdapterlist(Context context, ArrayList<String> userHeadImgs) {
            this.context = context;
            this.userHeadImgs = userHeadImgs;
        }
        @Override
        public JoininglistxActivity.ImageAdapterlist.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_img, parent, false);
            JoininglistxActivity.ImageAdapterlist.ViewHolder holder = new JoininglistxActivity.ImageAdapterlist.ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(JoininglistxActivity.ImageAdapterlist.ViewHolder holder, int position) {
            // setIsRecyclable(false) keeps the holder out of the recycled pool.
            holder.setIsRecyclable(false);
            // logo_image is used while loading, for a null URL and on error.
            RequestOptions requestOptions=new RequestOptions()
                    .placeholder(R.drawable.logo_image)  //加载过程中显示的占位图
                    .fallback(R.drawable.logo_image) //可以用来设置 model是空的时候的drawable
                    .error(R.drawable.logo_image);  //设置error
            Glide.with(context)
                 .load(userHeadImgs.get(position))
                 .apply(requestOptions)
                 .into(holder.avatar_img);
        }

        @Override
        public int getItemCount() {
            // One item per avatar URL.
            return userHeadImgs.size();
        }

        /**
         * Holds the circular avatar of one item.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatar_img;
            public ViewHolder(View itemView) {
                super(itemView);
                avatar_img = itemView.findViewById(R.id.avatar_img);
            }
        }
    }

    /**
     * This class is not static, so each instance holds a reference to its activity.
     *
     * Binds one carpool group per row. phone and the start/end coordinates are adapter fields that
     * must be set before binding. The remaining order details come from the activity's fields.
     */
    public class joininglistAdapter extends RecyclerView.Adapter<joininglistAdapter.ViewHolder> {
        /**
         * context comes from the activity and serves for inflation, requests and the detail-screen
         * intents.
         */
        Context context;
        List<recordsBean> list;
        /**
         * phone here is a copy taken at construction and hides the activity's field of the same
         * name inside this class.
         */
        String phone;String startLats;
        String startLngs;
        String endLats;
        String endlngs;
        /**
         * Keeps list by reference, so the activity's in-place refills reach this adapter.
         */
        public joininglistAdapter(Context context, List<recordsBean> list, String phone, String startLat, String startLng, String endLat, String endLng) {
            this.context = context;
            this.list = list;
            this.phone = phone;
            this.startLats = startLat;
            this.startLngs = startLng;
            this.endLats = endLat;
            this.endlngs = endLng;
        }


        /**
         * Holds one row's labels, its button and the two inner lists.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView startaddress, endaddress, distance, time, number, text_enddistance;
            private Button button_examine;
            private TextView carpooltype;
            private RecyclerView recyclerview_img, recyclerview_name;

            public ViewHolder(View itemView) {
                super(itemView);
                startaddress = (TextView) itemView.findViewById(R.id.startaddress);
                endaddress = (TextView) itemView.findViewById(R.id.endaddress);
                distance = (TextView) itemView.findViewById(R.id.distance);
                time = (TextView) itemView.findViewById(R.id.time);
                number = (TextView) itemView.findViewById(R.id.number);
                button_examine = itemView.findViewById(R.id.button_examine);
                carpooltype = (TextView) itemView.findViewById(R.id.carpooltype);
                recyclerview_img = itemView.findViewById(R.id.recyclerview_img);
                recyclerview_name = itemView.findViewById(R.id.recyclerview_name);
                text_enddistance = itemView.findViewById(R.id.text_enddistance);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses startfragment_layout.
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_layout, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // setIsRecyclable(false) keeps this holder out of the recycled pool, so a row's inner
            // lists are not handed to another position.
            holder.setIsRecyclable(false);
            // The button label follows whetherOrder at bind time; a later notify after
            // whetherOrder changes relabels every row.
            if (whetherOrder.equals("0")) {
                holder.button_examine.setText("加入拼团");
            } else if (whetherOrder.equals("1")) {
                holder.button_examine.setText("更换拼团");
            }
            // The row reads its record directly from list at position.
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            // Distances are doubles printed as they are, so 1.5 reads 距起点1.5km.
            holder.distance.setText("距起点" + list.get(position).getDistance() + "km");
            holder.text_enddistance.setText("距终点" + list.get(position).getEnddistance() + "km");
            // The time text joins startDay, start and end time with 出发.
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + " 出发");
            holder.number.setText("还差" + list.get(position).getNeedPeopleNum() + "人");
            // 2 gives 豪华拼车, 3 gives 小资拼车 and 4 gives 经济拼车; any other size leaves the label at its
            // layout text.
            if (list.get(position).getMaxPeopleNum() == 2) {
                holder.carpooltype.setText("豪华拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 3) {
                holder.carpooltype.setText("小资拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 4) {
                holder.carpooltype.setText("经济拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            }
            // The inner lists get a horizontal manager that refuses to scroll, so the row's own
            // touch handling is not taken over.
            if (holder.recyclerview_img.getLayoutManager() == null) {
                // Overriding canScrollHorizontally to false keeps the avatar strip fixed.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;//禁止滑动
                    }
                };
                holder.recyclerview_img.setLayoutManager(layoutManager);
            }
            // The avatar adapter is installed only when the holder has none yet.
            if (holder.recyclerview_img.getAdapter() == null) {
                ImageAdapterlist imageadapter = new ImageAdapterlist(context, list.get(position).getUserHeadImgs());
                holder.recyclerview_img.setAdapter(imageadapter);
            }
            // A negative left offset on every avatar but the first pulls them over each other into
            // a stack.
            holder.recyclerview_img.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildPosition(view) != 0) {
                        // -30 px moves each later avatar 30 pixels under its left neighbour.
                        outRect.left = -30;
                    }
                }
            });

            // Same fixed horizontal layout for the names.
            if (holder.recyclerview_name.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;//禁止滑动
                    }
                };
                holder.recyclerview_name.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_name.getAdapter() == null) {
                NameAdapterlist nameadapter = new NameAdapterlist(context, list.get(position).getUserNames());
                holder.recyclerview_name.setAdapter(nameadapter);
            }

            // A finger lifted on the inner lists forwards a click to the row, so taps on avatars
            // open the group too.
            holder.recyclerview_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    // Returning false lets the inner list still handle the touch itself.
                    return false;
                }
            });
            holder.recyclerview_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });
            // Row tap: checks the group's status first, then opens a detail screen only for status
            // "0".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                //防止表双击
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // The status request sends the row's main order id and the adapter's phone.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mainOrderId", list.get(position).getMainOrderId());
                    params.put("phone", phone);
                    // The server answers with the main order status in data.
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findMainOrderStatus", params, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    // Status "0" opens a detail screen chosen by avatar count;
                                    // rows with no avatars do nothing.
                                    if (data.equals("0")) {
                                        final ArrayList<String> subUserImgs=list.get(position).getUserHeadImgs();
                                        // With zero avatars no screen is opened.
                                        if(subUserImgs.size()!=0){
                                            // One avatar opens StartOneDetailsActivity for request
                                            // 200; more open JoinInDetailsActivity for request
                                            // 201.
                                            if(subUserImgs.size()==1){
                                                Intent intent = new Intent(context, StartOneDetailsActivity.class);
                                                intent.putExtra("startLats",startLats);
                                                intent.putExtra("startLngs",startLngs);
                                                intent.putExtra("endLats",endLats);
                                                intent.putExtra("endLngs",endLng);
                                                intent.putExtra("mainOrderId",list.get(position).getMainOrderId());
                                                // The detail screen gets whetherOrder as
                                                // whetherOrders, so it knows whether this is a join
                                                // or a replace.
                                                intent.putExtra("whetherOrders",whetherOrder);
                                                intent.putExtra("callcaller",callcaller);//话务员电话
                                                intent.putExtra("endAdcode",endAdcode);
                                                intent.putExtra("endAddressDetailss",endAddressDetails);
                                                intent.putExtra("endAdcodeNames",endAdcodeName);
                                                intent.putExtra("adcodes",adcode);
                                                intent.putExtra("startAdcodeNames",startAdcodeName);
                                                intent.putExtra("startAddressDetailss",startAddressDetails);
                                                intent.putExtra("oneselfid",oneselfid);//自己的id
                                                intent.putExtra("mileages",mileage);//里程
                                                // list "startimg" is passed only to the
                                                // one-passenger screen.
                                                intent.putExtra("list","startimg");
                                                intent.putExtra("peopleNum",peopleNum1);//人数
                                                intent.putExtra("starttime",starttime);//开始时间
                                                intent.putExtra("endTime",endTime);//结束时间
                                                if (exceptionCase1 != null) {
                                                    intent.putExtra("exceptionCase", exceptionCase1);
                                                }
                                                if(rider_phone!=null) {
                                                    intent.putExtra("rider_phone", rider_phone);
                                                }
                                                // The result returns through onActivityResult with
                                                // request code 200.
                                                startActivityForResult(intent,200);
                                            }else {
                                                // More than one avatar opens the multi-passenger
                                                // detail screen.
                                                Intent intent = new Intent(context, JoinInDetailsActivity.class);
                                                intent.putExtra("startLats",startLats);
                                                intent.putExtra("startLngs",startLngs);
                                                intent.putExtra("endLats",endLats);
                                                intent.putExtra("endLngs",endLng);
                                                intent.putExtra("mainOrderId",list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders",whetherOrder);
                                                // type "0" is passed only to this screen.
                                                intent.putExtra("type","0");
                                                intent.putExtra("callcaller",callcaller);//话务员电话
                                                intent.putExtra("endAdcode",endAdcode);
                                                intent.putExtra("endAddressDetailss",endAddressDetails);
                                                intent.putExtra("endAdcodeNames",endAdcodeName);
                                                intent.putExtra("adcodes",adcode);
                                                intent.putExtra("startAdcodeNames",startAdcodeName);
                                                intent.putExtra("startAddressDetailss",startAddressDetails);
                                                intent.putExtra("oneselfid",oneselfid);//自己的id
                                                intent.putExtra("mileages",mileage);//里程
                                                intent.putExtra("peopleNum",peopleNum1);//人数
                                                if (exceptionCase1 != null) {
                                                    intent.putExtra("exceptionCase", exceptionCase1);
                                                }
                                                if(rider_phone!=null) {
                                                    intent.putExtra("rider_phone", rider_phone);
                                                }
                                                intent.putExtra("starttime",starttime);//开始时间
                                                intent.putExtra("endTime",endTime);//结束时间
                                                // The result returns through onActivityResult with
                                                // request code 201.
                                                startActivityForResult(intent,201);
                                            }
                                        }
                                    } else if (data.equals("1") || data.equals("2") || data.equals("3") || data.equals("4")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(JoininglistxActivity.this, "订单已拼成", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                // Only redraws; the list itself is reloaded when the
                                                // page resumes.
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else if (data.equals("5") || data.equals("6")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Toast toast = Toast.makeText(JoininglistxActivity.this, "订单已失效", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                notifyDataSetChanged();
                                            }
                                        });

                                    }
                                } else {
                                    // A failed status request shows the server message.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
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
                }
            });

            // The button joins or replaces depending on its current label.
            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止表双击
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // A full group is refused on the client with 座位不足, before any request.
                    if (list.get(position).getNeedPeopleNum() == 0) {
                        Toast toast = Toast.makeText(context, "座位不足", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (holder.button_examine.getText().toString().trim().equals("加入拼团")) {
                        HashMap<String, String> hashadd = new HashMap<String, String>();
                        // The join check sends the target main order and this trip's coordinates
                        // and window.
                        hashadd.put("joinMainOrderId", list.get(position).getMainOrderId());
                        hashadd.put("phone", phone);//手机
                        // joinOrReplace 0 marks a join; the replace branch sends 1.
                        hashadd.put("joinOrReplace", String.valueOf(0));
                        // The adapter's copied coordinates go out as myEnd and myStart values.
                        hashadd.put("myEndLat", endLats);
                        hashadd.put("myEndLng", endlngs);
                        hashadd.put("myEndTime", endTime);
                        hashadd.put("myStartLat", startLats);
                        hashadd.put("myStartLng", startLngs);
                        hashadd.put("myStartTime", starttime);
                        hashadd.put("startAdcode", adcode);
                        // The reply tells whether the group is open, whether to warn, and whether
                        // the user may continue.
                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashadd, context, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) {
                                    return;
                                }
                                try {
                                    String result = res.getString("result");
                                    String message = res.getString("message");
                                    if (result.equals("true")) {
                                        if (!res.isNull("data")) {

                                            final String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                            final boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                            final boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                            final String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                            final String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // mainStatus "0": a warning goes through
                                                    // initwhethercancel; otherwise the join is confirmed
                                                    // at once.
                                                    if (mainStatus.equals("0")) {

                                                        // isWarnFrame asks for the warning dialog, and
                                                        // canNext decides whether its confirm proceeds.
                                                        if (isWarnFrame) {
                                                            initwhethercancel(warnFrameTitle, list, position, warnFrameContent, canNext);
                                                        } else {
                                                            // No warning: the join confirm goes straight out
                                                            // with the row's values.
                                                            initDetermineorder(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), rider_phone);
                                                        }
                                                    } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {
                                                        // Statuses "1" to "4" toast 订单已拼成 and reload page
                                                        // one, dropping the stale row.
                                                        Toast toast = Toast.makeText(context, "订单已拼成", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        // Paging resets so initdata replaces the list.
                                                        index = 1;
                                                        searchindex = 1;
                                                        initdata();
                                                    } else if (mainStatus.equals("5") || mainStatus.equals("6")) {
                                                        Toast toast = Toast.makeText(context, "订单已失效", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        index = 1;
                                                        searchindex = 1;
                                                        initdata();
                                                    }
                                                }
                                            });

                                        } else {
                                            // A true result without data shows the server message.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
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
                    } else if (holder.button_examine.getText().toString().equals("更换拼团")) {
                        HashMap<String, String> hashreplace = new HashMap<String, String>();
                        hashreplace.put("joinMainOrderId", list.get(position).getMainOrderId());
                        hashreplace.put("phone", phone);//手机
                        // joinOrReplace 1 marks a replace.
                        hashreplace.put("joinOrReplace", String.valueOf(1));
                        // oneselfid must hold the current sub-order; a null value is sent as a
                        // null value.
                        hashreplace.put("mySubOrderId", oneselfid);//原先自己订单id
                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashreplace, context, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) {
                                    return;
                                }
                                try {
                                    String result = res.getString("result");
                                    String message = res.getString("message");
                                    if (result.equals("true")) {
                                        if (!res.isNull("data")) {
                                            final String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                            final boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                            final boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                            final String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                            final String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                            // The replace fields change only when canNext is true;
                                            // a refusal keeps the last accepted values.
                                            if (canNext) {
                                                replacepreOrderId = res.getJSONObject("data").getString("preOrderId");//预订单ｉｄ
                                                replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                                replacepayOrderId = res.getJSONObject("data").getString("payOrderId");//支付ｉｄ
                                                replaceamount = res.getJSONObject("data").getString("amount");//支付金额
                                                replacepeopleNum = res.getJSONObject("data").getString("peopleNum");//座位
                                                replacemileage = res.getJSONObject("data").getString("mileage");//里程
                                                replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");//拼车类型
                                            }
                                            // The dialog or payment sheet choice runs on the UI
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mainStatus.equals("0")) {
                                                        if (isWarnFrame) {
                                                            // With a warning: no payment needed plus canNext
                                                            // uses dialog_nopayment, which confirms directly;
                                                            // otherwise dialog_nopayment1 either pays or just
                                                            // closes.
                                                            if (replaceisNoPayment && canNext) {
                                                                // A new warning is built only when none exists or
                                                                // the old one is hidden.
                                                                if (dialog1 == null) {
                                                                    dialog1 = dialog_nopayment(JoininglistxActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                    if (!isFinishing()) {
                                                                        dialog1.show();
                                                                    }
                                                                } else if (!dialog1.isShowing()) {
                                                                    dialog1 = dialog_nopayment(JoininglistxActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                    if (dialog1 != null && !isFinishing()) {
                                                                        dialog1.show();
                                                                    }
                                                                }
                                                            } else {
                                                                // The payment-capable warning; it opens the payment
                                                                // sheet only when canNext is true.
                                                                if (dialog1 == null) {
                                                                    dialog1 = dialog_nopayment1(JoininglistxActivity.this, canNext, warnFrameTitle, warnFrameContent, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId);
                                                                    if (!isFinishing()) {
                                                                        dialog1.show();
                                                                    }
                                                                } else if (!dialog1.isShowing()) {
                                                                    dialog1 = dialog_nopayment1(JoininglistxActivity.this, canNext, warnFrameTitle, warnFrameContent, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId);
                                                                    if (dialog1 != null && !isFinishing()) {
                                                                        dialog1.show();
                                                                    }
                                                                }
                                                            }
                                                        } else if (canNext) {
                                                            // No warning and canNext go straight to the payment
                                                            // sheet; no warning without canNext does nothing.
                                                            showpay(replaceamount, replacepreOrderId);
                                                            initSearchPopupWindow(replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replaceamount);
                                                        }
                                                    } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {
                                                        // Statuses "1" to "4" toast 订单已拼成 and reload page
                                                        // one.
                                                        Toast toast = Toast.makeText(context, "订单已拼成", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        index = 1;
                                                        searchindex = 1;
                                                        initdata();
                                                    } else if (mainStatus.equals("5") || mainStatus.equals("6")) {
                                                        Toast toast = Toast.makeText(context, "订单已失效", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        index = 1;
                                                        searchindex = 1;
                                                        initdata();
                                                    }
                                                }
                                            });

                                        } else {
                                            // A true result without data shows the server message.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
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
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            // Row count follows the shared list, so clearing it in initdata empties the view at
            // the next notify.
            return list.size();
        }
    }
}
