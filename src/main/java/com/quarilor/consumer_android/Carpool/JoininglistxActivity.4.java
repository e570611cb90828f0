package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.PwdEditTextx;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {


    private CheckBox pay_alipay;
    private String balance=null;
    private TextView text_gold;

    private TextView text_balace;
    private CheckBox pay_gold;
    private CheckBox pay_balance;
    private CheckBox pay_wechat;
    private Dialog dialog_difference;
    private String cpcoin;
    private int refresh;

    private long lastClick;
    //拼车支付弹框
    private Dialog dialog_pay;
    private PopupWindow popu_pay;


    /**
     * 拼车支付弹框
     */
    private void showpay(String amount ,String orderId) {
        // Exceptions thrown while building the sheet are only printed. The click handlers run
        // later, outside this try.
        try {
            dialog_pay = new Dialog(this);
            dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置弹窗动画
            dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            // 设置弹窗大小
            dialog_pay.setContentView(R.layout.carpool_pay);
            // The width -1 is MATCH_PARENT and the height -2 is WRAP_CONTENT, so the sheet spans
            // the screen width and sits at the bottom.
            dialog_pay.getWindow().setLayout(-1, -2);
            dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
            dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            refresh = 1;
            final ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
            final Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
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

            // The balance and coin values are shown as they are stored; a value that was never set
            // prints as "null".
            text_balace.setText("(可用￥" +balance+"）");
            text_gold.setText("可用"+cpcoin+"拼车币抵用"+cpcoin+"元");
            if (amount!=null){
                pay_price.setText(amount);
            }



            iv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            });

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
                        wxLogin();
                    }


                    // The selection listeners below uncheck balance and coins when either of these
                    // is picked.
                    if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                        initpay(amount ,orderId);
                    }

                    //余额+拼车币
                    Double amount1 = Double.valueOf(amount);//扣款项目
                    // The amount is rounded to two decimals (for example 18 becomes "18.00")
                    // before the balance comparisons, so they use the same rounded value.
                    DecimalFormat df = new DecimalFormat("#####0.00");//转换格式
                    String str = df.format(amount1);

                    Double cpcoin1 = Double.valueOf(cpcoin);//已有拼车币
                    DecimalFormat df1 = new DecimalFormat("#####0.00");//转换格式
                    String pinichebi = df1.format(cpcoin1);

                    //bigdecimal精确计算余额
                    BigDecimal data1 = new BigDecimal(balance);
                    BigDecimal data2 = new BigDecimal(str);

                    //准确double相加
                    double balancecoin = MyDouble.sum(Double.valueOf(balance), Double.valueOf(pinichebi));
                    // Going through String.valueOf keeps the short decimal text of the sum; new
                    // BigDecimal(double) would carry the full binary expansion into the
                    // comparison.
                    BigDecimal balancecoin1 = new BigDecimal(String.valueOf(balancecoin));

                    //拼车币+余额
                    if (pay_balance.isChecked() && pay_gold.isChecked()) {
                        if (balancecoin1.compareTo(data2) < 0) {
                            Log.e("TAG", "差额-----" + balancecoin + "------" + balancecoin1);
                            double chae = MyDouble.sub(Double.valueOf(str), balancecoin);
                            // A new shortfall dialog is built whenever none exists or the previous
                            // one has closed, so the amount shown is always recomputed. An open
                            // dialog is left as it is.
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
                        if (data1.compareTo(data2) < 0) {
                            // The shortfall for balance alone is the rounded amount minus the
                            // balance, for example 18.00 - 10.50 = 7.5.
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
            pay_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    // As with balance, WeChat always ends up checked and the other two options
                    // unchecked. The coin row is hidden and cleared because coins combine only
                    // with balance.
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


            pay_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    // Both branches end with this box checked, so it acts like a radio option. A
                    // click on an already-checked box would otherwise toggle it off, and the
                    // button then leaves it checked. Picking balance always checks coins too and
                    // shows the coin row.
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

            pay_gold_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The coin row toggles coins on its own, leaving the main option as it is.
                    if (pay_gold.isChecked()) {
                        pay_gold.setChecked(false);
                    } else {
                        pay_gold.setChecked(true);
                    }
                }

            });
            pay_rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popu_pay is not created in this method. It must already be assigned before
                    // the rules icon is tapped.
                    popu_pay.showAsDropDown(pay_rules);

                }
            });
            // Touches outside the sheet and the back key do not close it. Only the close icon
            // dismisses it.
            dialog_pay.setCancelable(false);//设置点击周围事件无效
            dialog_pay.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
