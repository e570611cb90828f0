package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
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
import android.widget.Toast;
import com.amap.api.maps.MapView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a carpool order that has succeeded. It can cancel the order with a chosen reason,
 * rate the driver with an optional lottery entry, and forward lifecycle calls to the map view.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener{

    private MapView mapview;
    private Dialog loadingDialog;
    private MarqueeText marqueetext;
    private String subOrderId,strtime,minutes,seconds,phone;

    private Dialog dialog;
    private Button button_feedback, button_cancel;
    private List<Person> list_Safety;
    private String name, drivingAge, carAge,businessAreaName,mainOrderId,driverHeadImg,driverContactMan,carNo;
    /**
     * One debounce timestamp shared by every button here. A tap on one control can therefore block
     * a tap on another that soon after.
     */
    private long lastClick;
    /**
     * appraisal holds 0, 1 or 2 as set by the rating rows and is sent as a string. isCurrentPage
     * is set to 1 when the activity result with codes 200/200 arrives.
     */
    private int appraisal,isCurrentPage;
    private Runnable payRunnable;
    /**
     * Both handlers are created with the activity, so they post to the thread that built it.
     * onDestroy removes their callbacks.
     */
    Handler handler = new Handler();
    private Handler handler_driver = new Handler();

    // Bottom dialog for choosing a cancellation reason
    private void iniitcancel() {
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
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // initdata() runs before the adapter is built with list_Safety. The confirm handler below
        // reads getChe() from that same list, so the selection must live on these Person objects.
        initdata();
        CancelAdapter1 adapter = new CancelAdapter1(CarpoolSuccess1Activity.this, list_Safety);
        listview_cancel.setAdapter(adapter);
        carpool_button_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the last recorded tap on any control are ignored. A rating
                // tap also counts.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                int isCheck = 0;
                // Scans every entry. If several have che == 1, the last one's name is used. An
                // empty list or no checked entry leaves isCheck at 0 and sends nothing.
                for (int i = 0; i < list_Safety.size(); i++) {
                    Person person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        isCheck = 1;
                        name = list_Safety.get(i).getName();
                    }
                }
                if (isCheck == 0) {
                    Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u8bf7\u9009\u62e9\u53d6\u6d88\u539f\u56e0", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The reason is the chosen name, sent together with the activity's current
                    // order ids.
                    initcancel(mainOrderId, name, subOrderId);
                }
            }
        });
        // Not cancelable, so Back does not close it. Only iv_cancel or a request from the confirm
        // button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    // Bottom dialog for rating the driver, optionally with a lottery entry
    private void dialog_evaluate(String data) {
        final Dialog dialog_lottery = new Dialog(CarpoolSuccess1Activity.this);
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
        // This local shadows the field of the same name. onActivityResult changes the field, not
        // this button.
        Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);
        RelativeLayout relativer_suborder = dialog_lottery.findViewById(R.id.relativer_suborder);
        LinearLayout linear_luckydraw = dialog_lottery.findViewById(R.id.linear_luckydraw);
        RelativeLayout relative_whether = dialog_lottery.findViewById(R.id.relative_whether);
        TextView evaluation = dialog_lottery.findViewById(R.id.evaluation);
        // Same CheckBox under a second name. The submit handler reads its checked state.
        CheckBox cehck_suborder1 = cehck_suborder;
        TextView text_drivingAge = dialog_lottery.findViewById(R.id.text_drivingAge);
        TextView text_carAge = dialog_lottery.findViewById(R.id.text_carAge);
        text_drivingAge.setText(drivingAge);
        text_carAge.setText(carAge);
        TextView driver_operating_area = dialog_lottery.findViewById(R.id.driver_operating_area);
        if (businessAreaName != null) {
            // The area name goes into the message only when it is non-null. Otherwise the layout's
            // own text stays.
            driver_operating_area.setText("\u8bf4\u660e\uff1a\u606d\u559c\u60a8\uff0c\u8be5\u8ba2\u5355\u53ef\u53c2\u4e0e\u3010" + businessAreaName + "\u3011\u7684\u62bd\u5956\u6d3b\u52a8\uff01");
        }


        if (subOrderId != null) {
            text_suborder.setText(subOrderId);
        }

        // data is matched only against the literal strings "false" and "true". Any other value
        // leaves the lottery views and the hint text as the layout defines them.
        if (data.equals("false")) {
            relativer_suborder.setVisibility(View.GONE);
            linear_luckydraw.setVisibility(View.GONE);
            relative_whether.setVisibility(View.GONE);
            evaluation.setText("\u8bf7\u60a8\u5bf9\u53f8\u673a\u5e08\u5085\u8fdb\u884c\u8bc4\u4ef7\u3002");
        } else if (data.equals("true")) {
            relativer_suborder.setVisibility(View.VISIBLE);
            linear_luckydraw.setVisibility(View.VISIBLE);
            relative_whether.setVisibility(View.VISIBLE);
            evaluation.setText("\u8bf7\u60a8\u5bf9\u53f8\u673a\u5e08\u5085\u8fdb\u884c\u8bc4\u4ef7\uff0c\u5e76\u53c2\u4e0e\u62bd\u5956\u6d3b\u52a8 \u3002");
        }

        if (driverHeadImg != null) {
            // The placeholder, fallback and error images are all the same logo. The avatar
            // therefore shows it while loading and when loading fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .fallback(R.drawable.logo_image)
                    .error(R.drawable.logo_image);
            Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(evaluate_circle_icon);
        }

        if (driverContactMan != null) {
            // Only the first character of the contact name is shown, followed by a fixed suffix.
            evaluate_driverContactname.setText(driverContactMan.substring(0, 1) + "\u5e08\u5085");
        }

        if (carNo != null) {
            evaluate_carno.setText(carNo);
        }

        // Rating: 0 = poor
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 ms guard on the shared timestamp. The submit button checks 1000 ms against
                // that same value: a rating tap at t makes a submit at t + 800 ms return early.
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Submit sends whatever appraisal last held. Without any tap, a fresh int field is
                // 0.
                appraisal = 0;
                // The selected option gets the darker colour and size 15, the other two get the
                // lighter colour and size 13. The three handlers must keep this pattern in step.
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
        // Rating: 1 = average
        relative_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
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
        // Rating: 2 = excellent
        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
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
            public void onClick(View view) {
                // A one-second guard against sending the rating twice.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                params.put("appraisal",String.valueOf(appraisal));
                // isLottery is "1" only when data is "true" and the box is checked. With any other
                // data value the key is not sent at all.
                if (data.equals("false")) {
                    params.put("isLottery", "0");
                } else if (data.equals("true")) {
                    if (cehck_suborder1.isChecked()) {
                        params.put("isLottery", "1");
                    } else {
                        params.put("isLottery", "0");

                    }
                }
                // subOrderId is sent only when non-null. phone is always put, even when null.
                if (subOrderId != null) {
                    params.put("subOrderId",subOrderId);
                }
                params.put("phone", phone);
                // A loading dialog is created when none exists and the activity is not finishing.
                // It is created again when the stored one is no longer showing.
                if (loadingDialog == null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                        loadingDialog.show();
                    }

                } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                    loadingDialog.show();
                }

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/appraisal", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            String result = res.getString("result");
                            final String message = res.getString("message");
                            if (result.equals("true")) {
                                // UI work is posted with runOnUiThread, so the callback does not
                                // need to arrive on the main thread.
                                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            // Clearing the reference lets the next request take
                                            // the "none exists" branch and create a fresh dialog.
                                            loadingDialog = null;
                                        }
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // The rating dialog closes on both outcomes. Only success
                                        // greys out button_cancel, calls initNetworkx() and posts
                                        // "dropout".
                                        dialog_lottery.dismiss();
                                        dialog_lottery.cancel();
                                        button_cancel.setText("\u5df2\u8bc4\u4ef7");
                                        button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                        initNetworkx();
                                        EventBus.getDefault().post("dropout");
                                    }
                                });

                            } else {
                                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        dialog_lottery.dismiss();
                                        dialog_lottery.cancel();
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
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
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

        dialog_lottery.setCancelable(false);
        dialog_lottery.show();
    }

    // Sends the cancellation request and opens the cancellation details on success
    private void initcancel(final String mainOrderId,String name,final String subOrderId){
        // The reason dialog closes before the request is sent, whatever the result.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("reason", name);
        params.put("mainOrderId",mainOrderId);
        params.put("subOrderId", subOrderId);
        // Same loading-dialog rule as the rating request.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                loadingDialog.show();
            }

        } else if (!loadingDialog.isShowing() && loadingDialog != null && !isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccess1Activity.this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...");
            loadingDialog.show();
        }

        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/cancelOrder", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    String result = res.getString("result");
                    final String message = res.getString("message");
                    if (result.equals("true")) {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // On success this screen opens the cancellation details with both
                                // order ids. It then finishes itself, so Back does not return
                                // here, and posts "cancel".
                                Intent intent = new Intent(CarpoolSuccess1Activity.this, CarpoolCancellationDetailsActivity.class);
                                intent.putExtra("subOrderId", subOrderId);
                                intent.putExtra("mainOrderId",mainOrderId);
                                startActivity(intent);
                                finish();
                                EventBus.getDefault().post("cancel");
                            }
                        });
                    } else {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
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
                CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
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
        // Both the request code and the result code must be 200. isCurrentPage is set before the
        // extras are examined.
        if (requestCode == 200 && resultCode == 200) {
            isCurrentPage = 1;
            // With logo "2" the field button_feedback is relabelled. Its listener is replaced by
            // one that only shows a toast, behind a one-second guard.
            if (data != null && data.getStringExtra("logo").equals("2")) {
                button_feedback.setText("\u6295\u8bc9\u4e2d");
                button_feedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (System.currentTimeMillis() - lastClick <= 1000) {
                            return;
                        }
                        lastClick = System.currentTimeMillis();
                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u8bf7\u52ff\u91cd\u590d\u6295\u8bc9", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                });
            }
        }
    }

    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u4f7f\u7528\u652f\u4ed8\u5b9d\u652f\u4ed8", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // Formats a number of seconds as mm:ss
        public String formatLongToTimeStr (Long l){
            int hour;
            int minute = 0;
            int second;
            // Long.intValue keeps only the low 32 bits of the value.
            second = l.intValue();
            if (second >= 60) {
                minute = second / 60;
                second = second % 60;
            }
            if (minute > 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
            // Each part is padded to two digits: 7 becomes "07", 12 stays "12".
            if(minute>=10){
                minutes=""+minute;
            }else {
                minutes="0"+minute;
            }
            if(second>=10){
                seconds=""+second;
            }else {
                seconds="0"+second;
            }

            strtime =  minutes+":"+seconds;
            return strtime;
        }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs each activity lifecycle call forwarded to it.
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before super.onDestroy, so no posted runnable touches views after
        // the activity is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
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


        // The map is destroyed inside the activity's onDestroy, before super.
        if (mapview != null) {
            mapview.onDestroy();
        }


        // marqueetext is used without a null check, so it must be assigned before the activity is
        // destroyed.
        marqueetext.setEnableFocus(false);
        super.onDestroy();


    }

    @Override
    protected void onPause() {

        super.onPause();

        if (mapview != null) {
            mapview.onPause();
        }

        // The driver runnable stops whenever the screen pauses. onResume does not post it again.
        if (handler_driver != null) {
            handler_driver.removeCallbacks(runnable);
        }
    }
}
