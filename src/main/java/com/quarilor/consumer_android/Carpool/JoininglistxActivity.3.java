package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车 - 加入已有的行程页面
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {


    private String entered;
    private String phone;
    private String adcode;
    private Handler handler;
    private Runnable runnable;
    private List<recordsBean> list = new ArrayList<>();
    private int index = 1;
    private int searchindex = 1;
    private joininglistAdapter adapter;
    private RecyclerView stroke_rv;
    private Dialog loadingDialog;
    private String parentid;

    private String childid;

    private String endLat;
    private String endLng;
    private String startLat;
    private String startLng;
    private String endAdcode;
    private String endTime;
    private String starttime;
    private String peopleNum1;

    private String balance = null;
    private String callcaller;

    private String cpcoin = null;
    private Runnable payRunnable;
    private int refresh;
    private TextView text_balace;
    private TextView text_gold;
    private TextView text_needPeopleNum;

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            verification_code.setText("重新获取验证码");
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            obtain_yz.setClickable(false);
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
    }

    private TimeCount time1;



    private RelativeLayout place_rl;
    private ImageView place_img;

    /**
     * 获取同一出行方向的行程列表
     */
    private void initdata() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            hashMap.put("pageNum", String.valueOf(index));
        } else {
            hashMap.put("addr", entered);
            hashMap.put("pageNum", String.valueOf(searchindex));

        }
        hashMap.put("startAdcode", adcode);
        hashMap.put("caseEnd", String.valueOf(false));
        if (callcaller.equals("0")) {
            hashMap.put("excludeIsProxy", "0");
        } else if (callcaller.equals("1")) {
            hashMap.put("excludeIsProxy", "1");
        }

        hashMap.put("startLat", startLat);
        hashMap.put("startLng", startLng);
        hashMap.put("endAdcode", endAdcode);
        hashMap.put("pageSize", "20");
        hashMap.put("phone", phone);
        hashMap.put("endLat", endLat);
        hashMap.put("endLng", endLng);
        hashMap.put("endDate", endTime);
        hashMap.put("peopleNum", peopleNum1);
        hashMap.put("startDate", starttime);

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

        NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/getSameJourneyListV3", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    String result = res.getString("result");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (String.valueOf(index).equals("1")) {
                                list.clear();
                            } else if (String.valueOf(searchindex).equals("1")) {
                                list.clear();
                            }
                            Log.e("TAG", "run: ------" + index);
                            if (result.equals("true")) {
                                try {
                                    if (!res.isNull("data")) {
                                        JSONArray jsonArray = res.getJSONObject("data").getJSONArray("records");
                                        if (jsonArray.length() > 0) {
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
                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                recordsBean entity = new recordsBean();
                                                entity.setMainOrderId(jsonObject.getString("mainOrderId"));
                                                entity.setStartAddr(jsonObject.getString("startAddr"));
                                                entity.setEndAddr(jsonObject.getString("endAddr"));
                                                entity.setStartTime(jsonObject.getString("startTime"));
                                                entity.setStartDay(jsonObject.getString("startDay"));
                                                entity.setEndTime(jsonObject.getString("endTime"));
                                                entity.setMaxPeopleNum(jsonObject.getInt("maxPeopleNum"));
                                                entity.setNeedPeopleNum(jsonObject.getInt("needPeopleNum"));

                                                entity.setOrderStatus(jsonObject.getInt("mainOrderStatus"));
                                                // 起点距离
                                                entity.setDistance(jsonObject.getDouble("distance"));
                                                entity.setStartDateTime(jsonObject.getString("startDateTime"));
                                                entity.setEndDateTime(jsonObject.getString("endDateTime"));
                                                //终点距离
                                                entity.setEnddistance(jsonObject.getDouble("endDistance"));
                                                JSONArray userNamesArray = jsonObject.getJSONArray("userNames");
                                                JSONArray userHeadImgsArray = jsonObject.getJSONArray("userHeadImgs");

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
                                                list.add(entity);

                                            }

                                            adapter.notifyDataSetChanged();

                                        } else {
                                            if (index <= 1) {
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
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else {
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
                                    e.printStackTrace();
                                }
                            } else {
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
                    e.printStackTrace();
                }
            }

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
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        index = 1;
        searchindex = 1;
        initdata();
        initbalancecheck();
        initDetails();
        super.onResume();
    }


    /**
     * 拼车 C端乘客、子行程详情，刷新人数
     */
    private void initDetails() {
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
            NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        if (res.getString("result").equals("true") && !res.isNull("data")) {
                            int needPeopleNum2 = res.getJSONObject("data").getInt("needPeopleNum");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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

    private void initbalancecheck() {
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);
        NetworkUtils.sendPost("http://api.carpool.example/userCarpool/trans/getTransTotalV2", hashMap_balance, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    if (res.getString("result").equals("true") && !res.isNull("data")) {
                        balance = res.getJSONObject("data").getString("balance");
                        cpcoin = res.getJSONObject("data").getString("cpcoin");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (time1 != null) {
            time1.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(payRunnable);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String msg) {
        if (msg.equals("dropout")) {
            finish();
        } else if (msg.equals("cancel")) {
            finish();
        } else if (msg.equals("closeorderlist")) {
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
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            index = 1;
            searchindex = 1;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            initdata();
        } else {
            index = 1;
            searchindex = 1;
            entered = editable.toString();
            initdata();

        }
    }

    private void initwhethercancel(String string1, List<recordsBean> lsit, int position, String string2, Boolean mess) {
        Dialog dialog;
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏title
            Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.line_font));
            d.setAlpha(200);
            dialog.setContentView(R.layout.replace_layout);

            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 然后再设置Dialog内容 背景
            dialog.getWindow().setBackgroundDrawable(d);

            final Button button_determine = dialog.findViewById(R.id.confirm);
            final Button button_manymore = dialog.findViewById(R.id.cancel);
            final TextView cancel_text = dialog.findViewById(R.id.text_premsg);
            final TextView cancel_title = dialog.findViewById(R.id.customText);
            cancel_title.setText(string1);
            cancel_text.setText(string2);
            button_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mess) {
                        Log.e("TAG", "onClick: ");
                        dialog.dismiss();
                        dialog.cancel();
                        initDetermineorder(lsit.get(position).getStartDateTime(), lsit.get(position).getEndDateTime(), lsit.get(position).getMainOrderId(), lsit.get(position).getMaxPeopleNum(), rider_phone);
                    } else {
                        Log.e("TAG", "onClick1");
                        dialog.dismiss();
                        dialog.cancel();
                    }

                }
            });
            button_manymore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private EditText search_address_edit;
    private String rider_phone;
    private ArrayList<String> list_img;
    private ArrayList<String> list_name;
}
