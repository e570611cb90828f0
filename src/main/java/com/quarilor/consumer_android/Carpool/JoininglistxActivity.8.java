package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for joining a carpool. It takes a six-character code for payment, confirms the payment,
 * and then shows the user's own order. It also reloads that order when a screen started with
 * request code 200 or 201 returns.
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {

    private joininglistAdapter adapter;
    private Button carpool_button_join;
    private TextView carpooltype;
    private String parentid;
    private String childid;
    private String endTime;
    private String oneselfid;
    private int others;
    private String payid;
    private String phone;
    private RelativeLayout relative_Carpooltype;
    private TextView text_needPeopleNum;
    private TextView text_price;
    private TextView time;
    private String whetherOrder;

    @Override
    public void onInputFinish(String password) {
        // Any other length does nothing, so no request is sent until the whole code has been
        // entered.
        if (password.length() == 6) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The phone is always put in, even when null, because HashMap accepts null values. The
            // payment id is added only when it is set.
            hashMap.put("phone", phone);
            hashMap.put("verCode", password);
            if (payid != null) {
                hashMap.put("payOrderId", payid);
            }
            // The chain runs in order: check the code, then report the payment through callBack,
            // then fetch the order detail. Each step starts only after the one before succeeds.
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/message/checkPayVerCode", hashMap, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    //解析json数据
                    if (res == null)
                        return;
                    try {
                        // Both keys must be present, or getString throws and the catch below ends
                        // the chain with no message to the user.
                        String data = res.getString("data");
                        final String message = res.getString("message");
                        // This compares text, so a boolean true or the string "true" in "data"
                        // both count as success.
                        if (data.equals("true")) {
                            // Views and fields change only inside runOnUiThread, so this works on
                            // whichever thread the callback arrives.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A confirmed code resets others to 0 before the payment
                                    // callback is sent.
                                    others = 0;
                                    Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                    toasts.setGravity(Gravity.CENTER, 0, 0);
                                    toasts.show();

                                    // callBack takes mainorderId and payOrderId, not payid from
                                    // the code check. Keys whose value is null are left out of the
                                    // request.
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    if (mainorderId != null) {
                                        hashMap.put("orderId", mainorderId);
                                    }
                                    if (payOrderId != null) {
                                        hashMap.put("payOrderId", payOrderId);
                                    }
                                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {

                                        @Override
                                        public void onSuccess(JSONObject res) {
                                    /*
                                     *解析json数据
                                     */
                                            if (res == null)
                                                return;

                                            try {
                                                // This "message" hides the outer one, so the toasts
                                                // in the failure branches below show callBack's
                                                // text.
                                                String result = res.getString("result");
                                                String message = res.getString("message");
                                                if (result.equals("true")) {
                                                    if (!res.isNull("data")) {
                                                        // These locals hide the fields of the same names.
                                                        // They are saved to the fields as well, and the
                                                        // locals are the ones the detail request below
                                                        // reads.
                                                        final String parentid = res.getJSONObject("data").getString("mainOrderId");
                                                        final String childid = res.getJSONObject("data").getString("subOrderId");
                                                        JoininglistxActivity.this.parentid = res.getJSONObject("data").getString("mainOrderId");
                                                        JoininglistxActivity.this.childid = res.getJSONObject("data").getString("subOrderId");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A new loading dialog is made only when none exists
                                                                // or the old one is no longer showing. isFinishing
                                                                // blocks showing a dialog over an activity that is
                                                                // closing.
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
                                                                // Both counters go back to their starting value of 1
                                                                // before the data is reloaded.
                                                                searchindex = 1;
                                                                initdata();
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
                                                                // The ids returned by callBack are used to load the
                                                                // order that was just paid.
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
                                                                                    // Every key is required. One missing key throws, and
                                                                                    // the catch leaves the loading dialog open.
                                                                                    final String orderMoney = data.getString("orderMoney");
                                                                                    final int maxPeopleNum = data.getInt("maxPeopleNum");
                                                                                    final int needPeopleNum = data.getInt("needPeopleNum");
                                                                                    final String subOrderId = data.getString("subOrderId");
                                                                                    final String startTime = data.getString("startTime");
                                                                                    // This local hides the endTime field, and the field
                                                                                    // is not updated.
                                                                                    final String endTime = data.getString("endTime");
                                                                                    final String startDay = data.getString("startDay");
                                                                                    final int subOrderStatus = data.getInt("subOrderStatus");
                                                                                    final String mainOrderId = data.getString("mainOrderId");
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // Once the order is loaded, the spinner is closed,
                                                                                            // the TimeCount is stopped and the code dialog is
                                                                                            // closed, on both branches below.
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
                                                                                            // A status of 1 or more leaves this screen for the
                                                                                            // detail screen. Status 0 stays here and shows the
                                                                                            // order.
                                                                                            if (subOrderStatus >= 1) {
                                                                                                //跳转详情
                                                                                                synchronized ("panduanxiangqingsuo".intern()){
                                                                                                    // isCurrentPage is set to 0 before navigating, so a
                                                                                                    // second response that gets here starts the detail
                                                                                                    // screen and calls finish only once.
                                                                                                    if (isCurrentPage==1){
                                                                                                        isCurrentPage=0;
                                                                                                        Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                                        // The detail screen receives "type" as the string
                                                                                                        // "4", not an int.
                                                                                                        intent.putExtra("type","4");
                                                                                                        startActivity(intent);
                                                                                                        finish();
                                                                                                    }
                                                                                                }
                                                                                            } else {
                                                                                                // Staying on this page sets isCurrentPage back to 1,
                                                                                                // so a later status of 1 or more can navigate again.
                                                                                                isCurrentPage=1;
                                                                                                // whetherOrder "1" records that the user now has an
                                                                                                // order here. The adapter is refreshed after this
                                                                                                // change.
                                                                                                whetherOrder = "1";
                                                                                                adapter.notifyDataSetChanged();
                                                                                                carpool_button_join.setText("查看拼团");
                                                                                                // oneselfid holds the user's own sub-order id from
                                                                                                // this response.
                                                                                                oneselfid = subOrderId;
                                                                                                // With startDay "D", startTime "08:00" and endTime
                                                                                                // "09:00", this shows "D 08:00-09:00出发".
                                                                                                time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                                                                                text_price.setVisibility(View.VISIBLE);
                                                                                                relative_Carpooltype.setVisibility(View.VISIBLE);
                                                                                                // With orderMoney "25.5", this shows "金额25.5元". The
                                                                                                // amount is shown exactly as the server sent it.
                                                                                                text_price.setText("金额" + orderMoney + "元");
                                                                                                // Only 4 and 3 have their own labels. Any other
                                                                                                // count, such as 2 or 6, uses the 豪华 label, so 2
                                                                                                // shows "豪华拼车•2人拼•".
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
                                                                                    // Success with no data only closes the spinner. The
                                                                                    // code dialog and timer stay as they were.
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
                                                        // callBack succeeded but sent no order ids.
                                                        // Everything is closed, and the server message is
                                                        // shown instead of the order.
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
                                                    // callBack rejected the payment. The dialogs and
                                                    // timer are closed the same way, and the server
                                                    // message is shown.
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
                            // Wrong code: the message is shown and the input is cleared so the
                            // user can type all six characters again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toasts = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                    toasts.setGravity(Gravity.CENTER, 0, 0);
                                    toasts.show();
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

    /**
     * The code-entry dialog. It is closed once the payment flow finishes or fails.
     */
    private Dialog dialog_code;
    /**
     * Input for the six-character code. It is cleared after a rejected code.
     */
    private PwdEditTextx editText;

    /**
     * Both are reset to 1 before the data is reloaded after payment.
     */
    private int index = 1;
    private int searchindex = 1;
    /**
     * This is also the gate that lets the detail screen be opened only once.
     */
    private int isCurrentPage = 1;//0为不在当前页面，1为当前页面

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 200 and 201 are handled the same way. A null Intent is ignored.
        if (requestCode == 200) {
            if (data != null) {
                Log.e("TAG", "onActivityResult: -----" + data.getStringExtra("mainOrderId") + "-------" + data.getStringExtra("subOrderId"));
                final String mainOrderId = data.getStringExtra("mainOrderId");
                final String subOrderId = data.getStringExtra("subOrderId");
                // The returned ids replace parentid and childid before the detail request. This
                // happens even when an extra is missing and the value is null.
                this.parentid = mainOrderId;
                this.childid = subOrderId;
                Log.e("TAG", "onClick: --------" + parentid + "----------" + childid);
                // Missing extras or a null phone leave that key out of the request, and the server
                // gets only what is known.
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
                // Unlike the payment flow, there is no status check or navigation here, and the
                // adapter is not refreshed. The order is always shown on this screen.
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
                                    // This hides the outer subOrderId. The id from the response is
                                    // the one stored in oneselfid.
                                    final String subOrderId = data.getString("subOrderId");
                                    final String startTime = data.getString("startTime");
                                    final String endTime = data.getString("endTime");
                                    final String startDay = data.getString("startDay");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Success does not close loadingDialog. Only the two
                                            // failure branches below close it.
                                            whetherOrder = "1";
                                            carpool_button_join.setText("查看拼团");
                                            oneselfid = subOrderId;
                                            time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                            text_price.setVisibility(View.VISIBLE);
                                            relative_Carpooltype.setVisibility(View.VISIBLE);
                                            text_price.setText("金额" + orderMoney + "元");
                                            // 4 and 3 have their own labels, and any other count
                                            // uses the 豪华 label.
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
                                    // A missing "data" or a result other than "true" only closes
                                    // the spinner and leaves the view unchanged.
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
            if (data != null) {
                Log.e("TAG", "onActivityResult1-----" + data.getStringExtra("mainOrderId") + "-------" + data.getStringExtra("subOrderId"));
                // The returned ids replace parentid and childid before the request. They may be
                // null if the extra was not set.
                final String mainOrderId = data.getStringExtra("mainOrderId");
                final String subOrderId = data.getStringExtra("subOrderId");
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
                // The same detail request as in the 200 branch. A missing key in the response ends
                // in the catch with no view change.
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
                                            // Unlike the payment flow, this does not set
                                            // isCurrentPage or refresh the adapter.
                                            whetherOrder = "1";
                                            carpool_button_join.setText("查看拼团");
                                            oneselfid = subOrderId;
                                            time.setText(startDay + " " + startTime + "-" + endTime + "出发");
                                            text_price.setVisibility(View.VISIBLE);
                                            relative_Carpooltype.setVisibility(View.VISIBLE);
                                            text_price.setText("金额" + orderMoney + "元");
                                            // 4 and 3 have their own labels, and any other count
                                            // uses the 豪华 label.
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
     * mainorderId and payOrderId are the ids sent to callBack after the code is confirmed. Either
     * one is left out when null.
     */
    private String mainorderId;
    private String payOrderId;
    /**
     * time1 is stopped once the payment flow ends, whether it succeeds or fails.
     */
    private TimeCount time1;
    /**
     * null means no loading dialog is open. Every path that closes it also sets it back to null,
     * so the next request makes a fresh one.
     */
    private Dialog loadingDialog;
}
