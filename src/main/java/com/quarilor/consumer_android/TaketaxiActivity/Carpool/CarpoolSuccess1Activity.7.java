package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.MapView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.CarpoolCancelAdapter;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.core.chat.weight.ChatMessageBottomView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {


    private Handler handler_driver = new Handler();
    private Button button_cancel, button_feedback;
    private ChatMessageBottomView message_img;
    /**
     * Shared by every click handler in this screen, so a tap on one control also blocks taps on
     * any other control for that handler's window (100, 500 or 1000 ms).
     */
    private long lastClick;
    private List<ComplaintSon> list_Safety;
    private String mainOrderId, subOrderId, phone, carNo, businessAreaName, driverHeadImg, driverContactMan, drivingAge, carAge;
    private Dialog dialog;
    /**
     * appraisal holds 0, 1 or 2 for the three rating choices. It starts at 1 so the middle choice
     * is sent if the user never taps a rating.
     */
    private int appraisal = 1, isCurrentPage;
    private String name;
    private MarqueeText marqueetext;
    private MapView mapview;
    private Dialog loadingDialog;
    private Handler handler = new Handler();

    /**
     * Builds and shows the bottom sheet that lists cancel reasons from list_Safety. It cannot be
     * dismissed by back or outside touch, so the close icon is the only way out.
     */
    private void initcancel() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        Button carpool_button_join = dialog.findViewById(R.id.carpool_button_join);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        ListView listview_cancel = dialog.findViewById(R.id.listview_cancel);
        CarpoolCancelAdapter adapter = new CarpoolCancelAdapter(this, list_Safety);
        listview_cancel.setAdapter(adapter);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Closing the sheet clears every ticked reason so the next opening starts with
                // nothing selected.
                if (list_Safety.size() != 0) {
                    for (int k = 0; k < list_Safety.size(); k++) {
                        if (list_Safety.get(k).getChe() == 1) {
                            list_Safety.get(k).setChe(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        carpool_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap within 500 ms so the cancel request is not sent twice.
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 500) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                int ischeck = 0;
                // Every item is scanned, so if several are ticked the last one's name is sent as
                // the reason.
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon complaintSon = list_Safety.get(i);
                    if (complaintSon.getChe() == 1) {
                        ischeck = 1;
                        name = complaintSon.getName();
                    }
                }
                // With no reason ticked, nothing is sent and the sheet stays open.
                if (ischeck == 0) {
                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "请选择取消原因");
                    return;
                }
                initcancel(mainOrderId, name, subOrderId);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the rating sheet but does not show it; the caller shows it. isLottery is compared as
     * the text "true" or "false". Any other value leaves the lottery views as the layout sets them
     * and sends no isLottery field.
     */
    private Dialog dialog_evaluate(String isLottery) {
        Dialog dialog_lottery = new Dialog(this);
        dialog_lottery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_lottery.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_lottery.setContentView(R.layout.evaluate_the_driver);
        dialog_lottery.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_lottery.getWindow().setGravity(Gravity.BOTTOM);
        dialog_lottery.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        CircleImageView evaluate_circle_icon = dialog_lottery.findViewById(R.id.evaluate_circle_icon);
        TextView evaluate_driverContactname = dialog_lottery.findViewById(R.id.evaluate_driverContactname);
        TextView evaluate_carno = dialog_lottery.findViewById(R.id.evaluate_carno);
        RelativeLayout relative_difference = dialog_lottery.findViewById(R.id.relative_difference);
        ImageView difference = dialog_lottery.findViewById(R.id.difference);
        TextView text_difference = dialog_lottery.findViewById(R.id.text_difference);
        RelativeLayout relative_general = dialog_lottery.findViewById(R.id.relative_general);
        ImageView general = dialog_lottery.findViewById(R.id.general);
        TextView text_general = dialog_lottery.findViewById(R.id.text_general);
        RelativeLayout relative_excellent = dialog_lottery.findViewById(R.id.relative_excellent);
        ImageView excellent = dialog_lottery.findViewById(R.id.excellent);
        TextView text_excellent = dialog_lottery.findViewById(R.id.text_excellent);
        TextView text_suborder = dialog_lottery.findViewById(R.id.text_suborder);
        CheckBox cehck_suborder = dialog_lottery.findViewById(R.id.cehck_suborder);
        Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);
        RelativeLayout relativer_suborder = dialog_lottery.findViewById(R.id.relativer_suborder);
        LinearLayout linear_luckydraw = dialog_lottery.findViewById(R.id.linear_luckydraw);
        RelativeLayout relative_whether = dialog_lottery.findViewById(R.id.relative_whether);
        TextView evaluation = dialog_lottery.findViewById(R.id.evaluation);
        TextView text_drivingAge = dialog_lottery.findViewById(R.id.text_drivingAge);
        TextView text_carAge = dialog_lottery.findViewById(R.id.text_carAge);
        text_drivingAge.setText(drivingAge);
        text_carAge.setText(carAge);
        TextView driver_operating_area = dialog_lottery.findViewById(R.id.driver_operating_area);
        // Each driver or order field is applied only when non-null; otherwise the view keeps its
        // layout text.
        if (businessAreaName != null) {
            driver_operating_area.setText("说明：恭喜您，该订单可参与【" + businessAreaName + "】的抽奖活动！");
        }
        if (subOrderId != null) {
            text_suborder.setText(subOrderId);
        }
        if (TextUtils.equals(isLottery, "false")) {
            relativer_suborder.setVisibility(View.GONE);
            linear_luckydraw.setVisibility(View.GONE);
            relative_whether.setVisibility(View.GONE);
            evaluation.setText("请您对司机师傅进行评价。");
        } else if (TextUtils.equals(isLottery, "true")) {
            relativer_suborder.setVisibility(View.VISIBLE);
            linear_luckydraw.setVisibility(View.VISIBLE);
            relative_whether.setVisibility(View.VISIBLE);
            evaluation.setText("请您对司机师傅进行评价，并参与抽奖活动 。");
        }
        // Glide shows the logo while loading, and also when the URL resolves to null or fails.
        if (driverHeadImg != null) {
            //使用Glide来加载图片
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .fallback(R.drawable.logo_image)
                    .error(R.drawable.logo_image);
            Glide.with(this).load(driverHeadImg).apply(options).into(evaluate_circle_icon);
        }
        if (driverContactMan != null) {
            // Only the first character of the contact name is shown, followed by 师傅.
            String substring = driverContactMan.substring(0, 1);
            evaluate_driverContactname.setText(substring + "师傅");
        }
        if (carNo != null) {
            evaluate_carno.setText(carNo);
        }
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                // The rating taps use a short 100 ms window because they only change local state.
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                // Selected choice: dark text at 15, the others grey at 13. Each handler also sets
                // the icons.
                appraisal = 0;
                text_difference.setTextColor(Color.parseColor("#ff333333"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(15);
                text_general.setTextSize(13);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.differencex);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                appraisal = 1;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff333333"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(13);
                text_general.setTextSize(15);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.general);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                if (curClick - lastClick <= 100) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                appraisal = 2;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff333333"));
                text_difference.setTextSize(13);
                text_general.setTextSize(13);
                text_excellent.setTextSize(15);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellentx);
            }
        });
        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curClick = System.currentTimeMillis();
                // One second between submits keeps one rating from being posted twice.
                if (curClick - lastClick <= 1000) {
                    return;
                } else {
                    lastClick = System.currentTimeMillis();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("appraisal", String.valueOf(appraisal));
                // For a lottery order, isLottery is "1" only when the box is ticked. A non-lottery
                // order always sends "0".
                if (TextUtils.equals(isLottery, "false")) {
                    params.put("isLottery", "0");
                } else if (TextUtils.equals(isLottery, "true")) {
                    if (cehck_suborder.isChecked()) {
                        params.put("isLottery", "1");
                    } else {
                        params.put("isLottery", "0");
                    }
                }
                if (subOrderId != null) {
                    params.put("subOrderId", subOrderId);
                }
                // phone is always put, even when null. subOrderId is added only when present.
                params.put("phone", phone);
                initloading();
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/appraisal", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            int errorCode = result.getInt("code");
                            String message = result.getString("message");
                            // Only code 1 counts as success. Any other code shows the server
                            // message and still closes the sheet.
                            switch (errorCode) {
                                case 1:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The callback may run off the main thread, so all
                                            // view changes are posted with runOnUiThread. The
                                            // loading dialog is nulled so initloading builds a
                                            // fresh one next time.
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            dialog_lottery.dismiss();
                                            // Marks the order as rated on the screen, then reloads
                                            // it and posts "dropout" to EventBus subscribers.
                                            button_cancel.setText("已评价");
                                            button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                            initNetworkx();
                                            EventBus.getDefault().post("dropout");
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            dialog_lottery.dismiss();
                                        }
                                    });
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        // On a network error only the spinner is closed; the rating sheet stays
                        // open so the user can submit again.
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
        });
        // Back and outside touches cannot close the sheet; it closes only after a server reply.
        dialog_lottery.setCancelable(false);
        return dialog_lottery;
    }

    /**
     * 获取取消拼车接口
     */
    private void initcancel(String mainOrderId, String name, String subOrderId) {
        if (dialog != null) {
            dialog.dismiss();
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);//手机号码
        params.put("reason", name);
        params.put("mainOrderId", mainOrderId);
        params.put("subOrderId", subOrderId);
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result == null) {
                    return;
                }
                try {
                    int errorCode = result.getInt("code");
                    String message = result.getString("message");
                    switch (errorCode) {
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // On success, the screen moves to the cancellation details for
                                    // the same order ids. It then finishes itself and posts
                                    // "cancel" to EventBus subscribers.
                                    Intent intent = new Intent(CarpoolSuccess1Activity.this, CarpoolCancellationDetailsActivity.class);
                                    intent.putExtra("subOrderId", subOrderId);
                                    intent.putExtra("mainOrderId", mainOrderId);
                                    startActivity(intent);
                                    finish();
                                    EventBus.getDefault().post("cancel");
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // A failed cancel leaves this screen open and shows the server
                                    // message; the reason sheet is not reopened.
                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when both the request code and the result code are 200.
        if (requestCode == 200 && resultCode == 200) {
            isCurrentPage = 1;
            if (data != null) {
                String logo = data.getStringExtra("logo");
                // A logo of "2" swaps the feedback button's listener. After that a tap only shows
                // a toast, limited to once per second, and opens nothing.
                if (logo != null && TextUtils.equals(logo, "2")) {
                    button_feedback.setText("投诉中");
                    button_feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long curClick = System.currentTimeMillis();
                            if (curClick - lastClick <= 1000) {
                                return;
                            } else {
                                lastClick = System.currentTimeMillis();
                            }
                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "请勿重复投诉");
                        }
                    });
                }
            }
        }
    }

    /**
     * 将时间转换成分 秒
     */
    public String formatLongToTimeStr(Long l) {
        int minute = 0;
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        // The hour is computed but not shown, so minutes above 60 wrap. 3725 seconds gives 62
        // minutes, reduced to 2, so "02:05". Exactly 60 minutes is not reduced and shows "60:00".
        if (minute > 60) {
            int hour = minute / 60;
            minute = minute % 60;
        }

        String strMinute;
        String strSecond;
        if (minute >= 10) {//当分钟数大于或等于10的时候采用
            strMinute = minute + "";
        } else {
            strMinute = "0" + minute;
        }
        if (second >= 10) {
            strSecond = second + "";
        } else {
            strSecond = "0" + second;
        }

        return strMinute + ":" + strSecond;
    }


    private Runnable payRunnable;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count on the chat badge each time the screen returns to the front.
        message_img.getCount();
        // The AMap MapView must receive the activity's resume, pause and destroy calls to run its
        // map rendering.
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending posts are removed before the activity is torn down so none run against a
        // destroyed screen.
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        if (handler != null) {
            handler.removeCallbacks(update_thread);
        }
        if (mapview != null) {
            mapview.onDestroy();
        }
        // Stops the marquee and unhooks the chat view's listener before super.onDestroy.
        marqueetext.setEnableFocus(false);
        message_img.unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) {
            mapview.onPause();
        }
        // The driver refresh runnable is stopped while the screen is hidden. onDestroy removes it
        // again.
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
    }

    //加载中
    private void initloading() {
        // Keeps at most one loading dialog showing. A dialog that exists but is hidden is replaced
        // by a new one rather than reshown. Nothing is shown once the activity is finishing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                //初始化loadingdialog
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        } else if (!loadingDialog.isShowing()) {
            if (loadingDialog != null && !isFinishing()) {
                //初始化loadingdialog
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }
}
