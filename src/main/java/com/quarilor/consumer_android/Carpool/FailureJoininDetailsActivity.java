/*
 * Shows the details of one carpool order and the riders on it, keyed by the mainOrderId and
 * suborderId from the launching Intent. onCreate reads those ids, then initView loads the saved
 * phone and userId from the "transition" preferences, binds the views and calls initdata. initdata
 * sends two independent POSTs: findOrderDetail fills the header (addresses, time window, seat
 * count, status) and findRiders fills the list through the inner FailureJoininAdapter. Only the
 * riders request uses the shared loadingDialog field, which the callbacks, onResume and onDestroy
 * dismiss and set to null so that a later load can create a fresh one.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.FailureJoininDetailsBean;
import com.quarilor.consumer_android.Entity.ListViewForScrollView;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailureJoininDetailsActivity extends BaseActivity {

    private ImageView back;
    private ListViewForScrollView listview;
    /**
     * Rider rows built from the findRiders response; each successful load replaces it with a new
     * list and hands that list to a new adapter.
     */
    private List<FailureJoininDetailsBean> list;
    /**
     * Loading dialog for the riders request; null whenever no dialog is owned, and initdata uses
     * that to decide whether to create one.
     */
    private Dialog loadingDialog;
    /**
     * Time of the last accepted back click in milliseconds; it starts at 0, so the first click
     * always passes the guard.
     */
    private long lastClick;
    private TextView time, maxnum, texttype, carpool_start_Address, carpool_end_Address;
    /**
     * Read from the "transition" preferences in initView; either value is null when nothing was
     * saved there.
     */
    private String phone;
    private String userId;
    /**
     * Ids taken from the launching Intent; each is null when its extra is missing.
     */
    private String mainOrderId;
    private String suborderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_joinin_details);
        Intent intent = getIntent();
        mainOrderId = intent.getStringExtra("mainOrderId");
        suborderId = intent.getStringExtra("suborderId");
        initView();
    }

    private void initView() {
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone", null);
        userId = transition.getString("userId", null);
        // The JPush alias is set only when a user id was saved, using that userId as the alias and
        // 0 as the sequence number.
        if (userId != null) {
            JPushInterface.setAlias(FailureJoininDetailsActivity.this, 0, userId);

        }
        back = (ImageView) findViewById(R.id.back);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        time = (TextView) findViewById(R.id.time);
        maxnum = (TextView) findViewById(R.id.maxnum);
        texttype = (TextView) findViewById(R.id.texttype);
        carpool_start_Address = (TextView) findViewById(R.id.carpool_start_Address);
        carpool_end_Address = (TextView) findViewById(R.id.carpool_end_Address);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忽略 500 毫秒内的重复点击
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
            }
        });
        // initdata runs last because its callbacks write into the views bound above.
        initdata();
    }

    private void initdata() {
        // Only non-null values are added, so a missing id or phone is left out of the detail
        // request instead of being sent as null.
        HashMap<String, String> map = new HashMap<>();
        if (mainOrderId != null) {
            map.put("mainOrderId", mainOrderId);
        }
        if (suborderId != null) {
            map.put("subOrderId", suborderId);
        }
        if (phone != null) {
            map.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", map, this, new NetworkUtils.HttpCallback() {

            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // A result other than "true", or a null data object, leaves the header as laid
                    // out; a missing field throws JSONException, which is only printed.
                    if (res.getString("result").equals("true")) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            int orderstatus = data.getInt("subOrderStatus");
                            String startAddr = data.getString("subStartAddressDetails");
                            String endaddr = data.getString("subEndAddressDetails");
                            String startDay = data.getString("startDay");
                            String startTime = data.getString("startTime");
                            String endTime = data.getString("endTime");
                            int maxPeopleNum = data.getInt("maxPeopleNum");
                            // All fields are read before posting to the UI thread, so the Runnable
                            // only captures local values that are already parsed.
                            FailureJoininDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    carpool_start_Address.setText(startAddr);
                                    carpool_end_Address.setText(endaddr);

                                    // Joins the day and the time window; for example, startTime
                                    // "08:00" and endTime "09:00" give "<startDay> 08:00-09:00
                                    // 出发•".
                                    time.setText(startDay+" "+ startTime + "-" + endTime + " 出发•");
                                    maxnum.setText(maxPeopleNum + "人拼•");

                                    // Status codes 3 and 4 show the same label, and any code
                                    // outside 0 to 5 leaves texttype unchanged.
                                    if (orderstatus == 0) {
                                        texttype.setText("拼单中");
                                    } else if (orderstatus == 1) {
                                        texttype.setText("待接单");
                                    } else if (orderstatus == 2) {
                                        texttype.setText("已接单");
                                    } else if (orderstatus == 3) {
                                        texttype.setText("已出发");
                                    } else if (orderstatus == 4) {
                                        texttype.setText("已出发");
                                    } else if (orderstatus == 5) {
                                        texttype.setText("已到达");
                                    }
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Unlike the detail request, mainOrderId and phone are put here even when they are null.
        HashMap<String, String> params = new HashMap<>();
        params.put("mainOrderId", mainOrderId);
        params.put("phone", phone);
        // A new dialog is created when none is owned or when the owned one is no longer showing,
        // and a dialog that is already showing is left alone; isFinishing keeps a dialog from
        // being shown for an activity that is closing.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(FailureJoininDetailsActivity.this, "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing()) {
                if (loadingDialog != null) {
                    if (!isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(FailureJoininDetailsActivity.this, "正在加载中...");
                        loadingDialog.show();
                    }
                }
            }
        }

        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findRiders", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")) {

                        // The dialog is dismissed before parsing, so it is already gone if the
                        // list turns out empty or parsing fails.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (!res.isNull("data")) {
                            // Each successful response builds a new list, so a reload replaces the
                            // rows instead of appending to them.
                            list = new ArrayList<>();
                            JSONArray data = res.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                FailureJoininDetailsBean failureJoininDetailsBean = new FailureJoininDetailsBean();
                                // Every rider object must carry these four strings; a missing key
                                // throws JSONException, which ends the loop, and no adapter is
                                // set.
                                failureJoininDetailsBean.setUrl(jsonObject.getString("userHeadImg"));
                                failureJoininDetailsBean.setName(jsonObject.getString("userName"));
                                failureJoininDetailsBean.setStartaddress(jsonObject.getString("startAddr"));
                                failureJoininDetailsBean.setEndaddress(jsonObject.getString("endAddr"));
                                if (jsonObject.getString("exceptionalCase") != null || !jsonObject.getString("exceptionalCase").equals("")) {
                                    failureJoininDetailsBean.setExceptionalCase(jsonObject.getString("exceptionalCase"));
                                }
                                list.add(failureJoininDetailsBean);
                            }

                            FailureJoininDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh adapter is set on every load instead of notifying an
                                    // existing one.
                                    FailureJoininAdapter failureJoininAdapter = new FailureJoininAdapter(FailureJoininDetailsActivity.this, list);
                                    listview.setAdapter(failureJoininAdapter);
                                }
                            });

                        } else {
                            FailureJoininDetailsActivity.this.runOnUiThread(new Runnable() {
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
                        // When the result is not "true", the dialog is closed and the server's
                        // message is shown as a toast; message is read before the check, so a
                        // response without it throws and shows nothing.
                        FailureJoininDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Toast.makeText(FailureJoininDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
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
    protected void onResume() {
        // onResume also runs right after onCreate, so only a dialog that is no longer showing is
        // cleared here and the one shown from initdata stays up while the riders load.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps an open dialog from outliving the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * List adapter for the rider rows; it only reads the list it is given and never changes it.
     */
    public class FailureJoininAdapter extends BaseAdapter {
        List<FailureJoininDetailsBean> list;
        Context context;

        public FailureJoininAdapter(Context context, List<FailureJoininDetailsBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row non-clickable and non-selectable.
            return false;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem and getItemId return no real data, so any code that needs a row must read it
         * from list directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder stored as the tag lets a
            // recycled row be refilled without calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.failuredetaild_layout, null);
                holder = new ViewHolder();
                holder.avatar_img = (CircleImageView) convertView.findViewById(R.id.avatar_img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.start_Address = (TextView) convertView.findViewById(R.id.start_Address);
                holder.end_Address = (TextView) convertView.findViewById(R.id.end_Address);
                holder.exceptionalCase = (TextView) convertView.findViewById(R.id.exceptionalCase);
                holder.linear_exceptionalCase = (LinearLayout) convertView.findViewById(R.id.linear_exceptionalCase);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(context).load(list.get(position).getUrl()).into(holder.avatar_img);
            holder.name.setText(list.get(position).getName());
            holder.start_Address.setText(list.get(position).getStartaddress());
            holder.end_Address.setText(list.get(position).getEndaddress());
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the rider it showed before.
            if (list.get(position).getExceptionalCase().equals("")) {
                holder.linear_exceptionalCase.setVisibility(View.GONE);
            } else {
                holder.linear_exceptionalCase.setVisibility(View.VISIBLE);
                // 字符串
                String str = list.get(position).getExceptionalCase();
                // 拆分字符串
                String[] arr = str.split(",");
                // exceptionalCase is a comma-separated list of codes: 0 infant, 1 large luggage, 2
                // pet, and unknown codes add nothing; only the last element is appended without a
                // trailing newline, so "0,2" gives the infant line, a newline, then the pet line.
                StringBuffer stringBuffer = new StringBuffer();
                for (int j = 0; j < arr.length; j++) {
                    if (j == arr.length - 1) {
                        if (arr[j].equals("0")) {
                            stringBuffer.append("有婴幼儿同行");
                        } else if (arr[j].equals("1")) {
                            stringBuffer.append("有大件行李(如：大号行李箱、大号行李袋等)");
                        } else if (arr[j].equals("2")) {
                            stringBuffer.append("有宠物，主人自行照看好");
                        }
                    } else {
                        if (arr[j].equals("0")) {
                            stringBuffer.append("有婴幼儿同行\n");
                        } else if (arr[j].equals("1")) {
                            stringBuffer.append("有大件行李(如：大号行李箱、大号行李袋等)\n");
                        } else if (arr[j].equals("2")) {
                            stringBuffer.append("有宠物，主人自行照看好\n");
                        }
                    }
                }
                holder.exceptionalCase.setText(stringBuffer.toString());
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView avatar_img;
            TextView exceptionalCase;
            TextView start_Address;
            TextView end_Address;
            TextView name;
            LinearLayout linear_exceptionalCase;
        }
    }
}
