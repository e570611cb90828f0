package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import com.quarilor.consumer_android.Utils.PwdKeyboardViewx;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {

    private TimeCount time1;
    private RelativeLayout obtain_yz;
    private PwdEditTextx editText;
    /**
     * 重新获取验证码
     */
    private TextView verification_code;
    private String whetherOrder;
    private String endTime;
    private String oneselfid;
    private String childid;
    private String parentid;
    private Runnable payRunnable;
    private joininglistAdapter adapter; //拼车适配器
    private String phone;
    private int index = 1;
    private int searchindex = 1;
    private Dialog loadingDialog;        //加载框
    private int isCurrentPage = 1;       //是否是当前页
    private TextView time;               //时间
    private RelativeLayout relative_Carpooltype;
    private TextView carpooltype; //拼车类型
    private TextView text_price; //金额
    private TextView text_needPeopleNum; //还差人数

    private Button  carpool_button_join;


    /**
     * 提示弹出框，确认后回调订单并刷新拼车详情
     *
     * @param context
     */
    public Dialog dialog_nopayment(Context context, String preOrderIdx, String payOrderIdx,
                                   String preMeg, Boolean isNoPayment, String warnFrameTitle) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(drawable);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        View confirmView = dialog.findViewById(R.id.confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();

                HashMap<String, String> params = new HashMap<>();
                if (preOrderIdx != null) {
                    params.put("orderId", preOrderIdx);
                }
                if (payOrderIdx != null) {
                    params.put("payOrderId", payOrderIdx);
                }
                params.put("isNoPayment", String.valueOf(isNoPayment));
                NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/callBack", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject == null) return;
                        try {
                            String result = jsonObject.getString("result");
                            String message = jsonObject.getString("message");
                            if (result.equals("true")) {
                                if (!jsonObject.isNull("data")) {
                                    parentid = jsonObject.getJSONObject("data").getString("mainOrderId");
                                    childid = jsonObject.getJSONObject("data").getString("subOrderId");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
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
                                            NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/findOrderDetail", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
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
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(drawable);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(warnFrameContent);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canNext) {
                    dialog.dismiss();
                    dialog.cancel();

                    showpay(amount, preOrderId);

                    initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
                } else {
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
        final Dialog dialog_password = new Dialog(context);
        dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_password.setContentView(R.layout.verification_code_layout);
        dialog_password.getWindow().setLayout(-1, -2);
        dialog_password.getWindow().setGravity(Gravity.BOTTOM);
        dialog_password.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView exitImgView = dialog_password.findViewById(R.id.iv_exitx);//关闭支付弹出框
        editText = dialog_password.findViewById(R.id.et_input);
        editText.setOnInputFinishListener(this);//输入完成回调
        PwdKeyboardViewx keyboardView = (PwdKeyboardViewx) dialog_password.findViewById(R.id.key_board);
        obtain_yz = dialog_password.findViewById(R.id.obtain_yz);
        verification_code = dialog_password.findViewById(R.id.verification_code);

        obtain_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", phone);
                NetworkUtils.sendPost("http://api.carpool.example/userCarpool/message/sendPayVerCode", params, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject == null) return;
                        try {
                            String data = jsonObject.getString("data");
                            String message = jsonObject.getString("message");
                            if (data.equals("true")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast toast = Toast.makeText(JoininglistxActivity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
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


        exitImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_password.dismiss();
                dialog_password.cancel();
                if (time1 != null) {
                    time1.cancel();
                }
            }
        });
        keyboardView.setOnKeyListener(new PwdKeyboardViewx.OnKeyListener() {
            @Override
            public void onInput(String number) {
                Log.d("TAG", "onInput: ");
                editText.append(number);
            }

            @Override
            public void onDelete() {
                Log.d("TAG", "onDelete: ");
                String password = editText.getText().toString();
                if (password.length() > 0) {
                    editText.setText(password.substring(0, password.length() - 1));
                }
            }
        });
        dialog_password.setCancelable(false);
        return dialog_password;
    }

    /* 定义一个倒计时的内部类 */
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
        public void onTick(long millisUntilFinished) {// 计时过程显示
            obtain_yz.setClickable(false);
            verification_code.setText((millisUntilFinished / 1000) + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
    }


}
