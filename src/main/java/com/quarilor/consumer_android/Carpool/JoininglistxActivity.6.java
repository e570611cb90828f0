package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomMessage;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carpool join-list screen. It sends order-confirm requests built from the trip fields below, and
 * reacts to push messages about the sub-order childid through EventBus.
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {
    private String rider_phone;
    private int maxNum;
    private String mileage;
    private String phone;
    private String callcaller;
    private String adcode;
    private String startAdcodeName;
    private String startAddressDetails;
    private String startLat;
    private String startLng;
    private String starttime;
    private String endAdcode;
    private String endAddressDetails;
    private String endLat;
    private String endAdcodeName;
    private String endLng;
    private int others;
    private String endTime;
    private String pushmainOrderId;
    private String exceptionCase1;
    private String childid;
    private Dialog dialog_pay;
    private Dialog loadingDialog;
    private TimeCount time1;
    private String peopleNum1;
    private long lastClick;
    private int index = 1;
    //1 while this page may still react to push messages and navigate away
    private int isCurrentPage = 1;

    /**
     * Bottom sheet for picking a 2-, 3- or 4-person carpool. two, three and four are the price
     * texts shown for each option. peopleNum 2 disables the two-person row. peopleNum 3 disables
     * the two- and three-person rows. peopleNum 1 enables all three rows. Any other value disables
     * nothing and only darkens the two- and three-person texts.
     */
    private void showTypeofride(String two, String three, String four, int peopleNum) {
        try {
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
            if (peopleNum == 1) {
                linearcheck_carpooltype_one.setEnabled(true);
                linearcheck_carpooltype_two.setEnabled(true);
                lienarcheck_carpooltype_three.setEnabled(true);
                text_two.setTextColor(Color.parseColor("#333333"));
                text_three.setTextColor(Color.parseColor("#333333"));
                text_four.setTextColor(Color.parseColor("#333333"));
            } else if (peopleNum == 2) {
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);
            } else if (peopleNum == 3) {
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);
                text_three.setTextColor(Color.parseColor("#FFCCCCCC"));
                threepeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_two.setEnabled(false);
            } else {
                text_two.setTextColor(Color.parseColor("#333333"));
                twopeople.setTextColor(Color.parseColor("#333333"));
                text_three.setTextColor(Color.parseColor("#333333"));
                threepeople.setTextColor(Color.parseColor("#333333"));
            }
            //点击关闭弹窗
            iv_typeofride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One lastClick is shared by every button in the dialog. A tap within 300 ms
                    // of any earlier tap is ignored, even on a different row.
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
                    // maxNum is sent as orderMaxPeopleNum by initDetermineorder1.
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
                    maxNum = 3;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(true);
                    check_carpooltype_three.setChecked(false);
                    // The two-person price stays grey when peopleNum is 2 because that row was
                    // disabled above.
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
                    maxNum = 4;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(false);
                    check_carpooltype_three.setChecked(true);
                    // The recolouring repeats the disable rules above, so disabled rows keep their
                    // grey price text after a selection.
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
                    // The confirm button uses a 200 ms window instead of the 300 ms used by the
                    // other buttons.
                    if (System.currentTimeMillis() - lastClick <= 200) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // One option must be checked. Without a choice the dialog stays open and only
                    // a toast appears.
                    if (check_carpooltype_one.isChecked() || check_carpooltype_two.isChecked() || check_carpooltype_three.isChecked()) {
                        dialog_typeofride.dismiss();
                        dialog_typeofride.cancel();
                        initDetermineorder1();
                    } else {
                        Toast.makeText(JoininglistxActivity.this, "请选择拼车类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
            // The back key and outside taps do not close the sheet. Only the close icon or a valid
            // confirm does.
            dialog_typeofride.setCancelable(false); //将对话框外面设置不可点击
            dialog_typeofride.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm request for joining an existing order. It sends prepareOrderType "1" with
     * joinOrderId set to mainorderId. mun is sent as orderMaxPeopleNum and edit_phone as
     * riderPhone.
     */
    private void initDetermineorder(String starttime,String endTime,String mainorderId ,int mun,String edit_phone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("endAdcode", endAdcode);
        map.put("endAddressDetails", endAddressDetails);
        // String.valueOf on a null String field yields the text "null", so an unset coordinate is
        // sent as "null" rather than left out.
        map.put("endLat", String.valueOf(endLat));
        map.put("endAdcodeName", endAdcodeName);
        map.put("endLng", String.valueOf(endLng));
        map.put("startAdcode", adcode);
        map.put("startAdcodeName", startAdcodeName);
        map.put("startLng", String.valueOf(startLng));
        map.put("startAddressDetails", startAddressDetails);
        map.put("startLat",  String.valueOf(startLat));
        // The leave times are sent only when non-null. Otherwise the key is absent from the
        // request.
        if (endTime!=null){
            map.put("endLeaveTime", endTime);
        }
        if (starttime!=null){
            map.put("startLeaveTime",starttime);
        }
        map.put("orderMaxPeopleNum", String.valueOf(mun));
        // Only "0" and "1" set isProxy. riderPhone is added only for "1". Any other value sends
        // neither key.
        if (callcaller.equals("0")){
            map.put("isProxy","0");
        }else if (callcaller.equals("1")){
            map.put("isProxy","1");
            map.put("riderPhone",edit_phone);
        }
        map.put("mileage", mileage);
        map.put("orderSource", "0");
        // peopleNum1 is a String, so an unset value goes out as "null".
        map.put("peopleNum",String.valueOf(peopleNum1));
        map.put("phone", phone);
        map.put("prepareOrderType", "1");
        map.put("joinOrderId",mainorderId);
        if (exceptionCase1!=null){
            map.put("exceptionCase",exceptionCase1);
        }
        NetworkUtils.sendPost("https://api.ridehub.example/userCarpool/order/confirm", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response is dropped without a toast.
                if (res==null){
                    return;
                }
                try {
                    // getString throws if result or message is missing. That case is caught below
                    // and the user sees nothing.
                    String result = res.getString("result");
                    String message = res.getString("message");
                    // result is compared as the text "true", not as a JSON boolean.
                    if (result.equals("true")) {
                        // A true result without data is treated like a failure and only shows the
                        // server message.
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");
                            // UI work is posted with runOnUiThread, so this callback does not need
                            // to run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showpay(amount,preOrderId);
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
    /**
     * EventBus delivers this on the main thread, so Toast, dialog and startActivity calls are made
     * directly. Pushes are handled only while isCurrentPage is 1 and others is 0. msg.extra must
     * be JSON with orderStatus, orderType, subOrderId and msg. If any of these is missing, a
     * JSONException is thrown and the whole message is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage msg) {
        Log.e("TAG", "拼团列表------------"+msg.toString());
        try {
            if (isCurrentPage==1&&others==0){
                String message = msg.extra;
                JSONObject jsonObject = new JSONObject(message);
                String pushOrderStatus = jsonObject.getString("orderStatus");
                String tyep = jsonObject.getString("orderType");
                String PushsubOrderIdX = jsonObject.getString("subOrderId");
                // mainOrderId is read only for statuses 0, 1 and 16. For any other status
                // pushmainOrderId keeps the value from an earlier push.
                if (pushOrderStatus.equals("0")||pushOrderStatus.equals("1")||pushOrderStatus.equals("16")){
                    pushmainOrderId =  jsonObject.getString("mainOrderId");
                }
                String msg1 = jsonObject.getString("msg");
                // Only pushes for this page's sub-order with orderType "10" act. Status 1 opens
                // the failure details with type "4". Status 16 opens the cancellation details.
                // Status 0 reloads in place.
                if (PushsubOrderIdX.equals(childid)) {
                    if (tyep.equals("10")) {
                        if (pushOrderStatus.equals("1")){
                            Log.e("TAG", "onGetMessage: ------走了");
                            dialog_pay.dismiss();
                            dialog_pay.cancel();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // The countdown is cancelled before leaving so it cannot fire against
                            // a finished page.
                            if (time1!=null){
                                time1.cancel();
                            }
                            // The lock is an interned string literal, so any other code that
                            // synchronizes on the same literal shares this lock. Checking and
                            // clearing isCurrentPage inside it means only one push ever navigates
                            // away. Later pushes find 0 at the outer check and do nothing.
                            synchronized ("panduanxiangqingsuo".intern()) {
                                if (isCurrentPage==1) {
                                    Log.e("TAG", "onGetMessage1------走了");
                                    isCurrentPage=0;
                                    Toast toast = Toast.makeText(JoininglistxActivity.this, msg1, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                    intent.putExtra("subOrderId", PushsubOrderIdX);
                                    intent.putExtra("mainOrderId",pushmainOrderId);
                                    intent.putExtra("type", "4");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (pushOrderStatus.equals("16")) {
                            dialog_pay.dismiss();
                            dialog_pay.cancel();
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
                                    Intent intent_timeout = new Intent(JoininglistxActivity.this, CarpoolCancellationDetailsActivity.class);
                                    intent_timeout.putExtra("subOrderId", PushsubOrderIdX);
                                    intent_timeout.putExtra("mainOrderId",pushmainOrderId);
                                    startActivity(intent_timeout);
                                    finish();
                                    // Posted after finish() so that subscribers to the String
                                    // "carpool" can refresh. This page is already closing when
                                    // they do.
                                    EventBus.getDefault().post("carpool");
                                }
                            }
                        } else if (pushOrderStatus.equals("0")) {
                            synchronized ("panduanxiangqingsuo".intern()) {
                                // index goes back to 1 before initDetails and initdata reload the
                                // page, so the reload starts from the first page.
                                index = 1;
                                Toast toast = Toast.makeText(JoininglistxActivity.this, msg1, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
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
    /**
     * Confirm request for a new order. It sends prepareOrderType "0" with the seat count maxNum
     * chosen in the type-of-ride dialog. For proxy orders the rider phone comes from rider_phone.
     * A loading dialog is shown while the request runs.
     */
    private void initDetermineorder1() {
        HashMap<String, String> map = new HashMap<>();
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
        // mileage is a String here too, so an unset value goes out as "null".
        map.put("mileage", String.valueOf(mileage));
        map.put("orderSource", "0");
        map.put("peopleNum",String.valueOf(peopleNum1));
        map.put("phone", phone);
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
        // A loading dialog is created when there is none, or when the old one is no longer
        // showing. Nothing is created once the activity is finishing, because showing a dialog on
        // a finishing activity can fail.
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
                                    // Every outcome dismisses loadingDialog and sets it to null,
                                    // so the next request creates a fresh dialog.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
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

            // On a network error the loading dialog is closed and no message is shown.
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

}
