package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.recordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PwdEditTextx.OnInputFinishListener {

    private String adcode;
    private String endAdcodeName;
    private String startAdcodeName;
    private String phone;
    /**
     * This is shared by the row tap and the button tap of every row, so the 500 ms double-tap
     * guard covers the whole list.
     */
    private long lastClick;
    private TextView carpooltype;
    private TextView time;

    private String rider_phone;
    private Dialog dialog1;
    /**
     * These hold the data from the last replace check that allowed the next step. They are read by
     * the dialogs and the payment step and start as null, false or 0.
     */
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    private int replacecarPeopleType = 0;
    private String exceptionCase1;
    private String peopleNum1;
    private String startAddressDetails;
    private String endAddressDetails;
    private String oneselfid;
    private String starttime;
    private String endTime;
    private String callcaller;
    private String mileage;
    private String whetherOrder;
    private String endLng;
    private String endAdcode;

    /**
     * Binds one carpool group per row. phone and the start/end coordinates are adapter fields that
     * must be set before binding. The remaining order details come from the activity's fields.
     */
    public class joininglistAdapter extends RecyclerView.Adapter<joininglistAdapter.ViewHolder> {
        Context context;
        List<recordsBean> list;
        String phone;
        String startLats;
        String startLngs;
        String endLats;
        String endlngs;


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
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // With a null root, the layout_* attributes of the item's root view are not applied.
            // The row's size then comes from the RecyclerView's default layout params.
            View view = View.inflate(context, R.layout.item_joininglist1, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Rows are kept out of the recycle pool because the nested avatar and name lists get
            // their adapter only while none is set. A reused holder would otherwise keep showing
            // the previous row's people.
            holder.setIsRecyclable(false);
            // The button text is the mode switch: "0" means join and "1" means replace, and the
            // click handler below branches on this text. Any other value leaves the layout's text,
            // so neither request is sent. whetherOrder must be set before the first bind.
            if (whetherOrder.equals("0")) {
                holder.button_examine.setText("加入拼团");
            } else if (whetherOrder.equals("1")) {
                holder.button_examine.setText("更换拼团");
            }
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            holder.distance.setText("距起点" + list.get(position).getDistance() + "km");
            holder.text_enddistance.setText("距终点" + list.get(position).getEnddistance() + "km");
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + " 出发");
            holder.number.setText("还差" + list.get(position).getNeedPeopleNum() + "人");
            // Only group sizes 2, 3 and 4 have a tier label. Any other maxPeopleNum leaves
            // carpooltype with whatever text the layout gives it.
            if (list.get(position).getMaxPeopleNum() == 2) {
                holder.carpooltype.setText("豪华拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 3) {
                holder.carpooltype.setText("小资拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 4) {
                holder.carpooltype.setText("经济拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            }
            if (holder.recyclerview_img.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;//禁止滑动
                    }
                };
                holder.recyclerview_img.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_img.getAdapter() == null) {
                ImageAdapterlist imageadapter = new ImageAdapterlist(context, list.get(position).getUserHeadImgs());
                holder.recyclerview_img.setAdapter(imageadapter);
            }
            // A left offset of -30 px on every child after the first pulls each avatar 30 px over
            // the one before it, so they overlap. The first avatar stays at 0.
            holder.recyclerview_img.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildPosition(view) != 0) {
                        outRect.left = -30;
                    }
                }
            });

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

            // The nested lists cannot scroll, but they still take touches. Forwarding ACTION_UP to
            // the row lets a tap on the avatars or names open the row too. Returning false leaves
            // the event to the nested list as well.
            holder.recyclerview_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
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
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                //防止表双击
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mainOrderId", list.get(position).getMainOrderId());
                    // This phone is the adapter's own field, which shadows the activity's phone.
                    // It must be set on the adapter before rows are tapped.
                    params.put("phone", phone);
                    // The status check runs before any detail screen opens. data "0" means the
                    // group is still open, "1" to "4" means it is already formed, and "5" or "6"
                    // means it has expired. Any other value does nothing.
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findMainOrderStatus", params, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // A null response is dropped without any message to the user.
                            if (res == null) {
                                return;
                            }
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    if (data.equals("0")) {
                                        // The detail screen depends on how many members the group
                                        // has. Exactly one head image opens
                                        // StartOneDetailsActivity with request code 200. More than
                                        // one opens JoinInDetailsActivity with request code 201.
                                        // An empty list opens nothing.
                                        final ArrayList<String> subUserImgs=list.get(position).getUserHeadImgs();
                                        if(subUserImgs.size()!=0){
                                            if(subUserImgs.size()==1){
                                                Intent intent = new Intent(context, StartOneDetailsActivity.class);
                                                intent.putExtra("startLats",startLats);
                                                intent.putExtra("startLngs",startLngs);
                                                intent.putExtra("endLats",endLats);
                                                intent.putExtra("endLngs",endLng);
                                                intent.putExtra("mainOrderId",list.get(position).getMainOrderId());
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
                                                // The separate request codes let a returning result
                                                // be matched to the screen that produced it.
                                                startActivityForResult(intent,200);
                                            }else {
                                                Intent intent = new Intent(context, JoinInDetailsActivity.class);
                                                intent.putExtra("startLats",startLats);
                                                intent.putExtra("startLngs",startLngs);
                                                intent.putExtra("endLats",endLats);
                                                intent.putExtra("endLngs",endLng);
                                                intent.putExtra("mainOrderId",list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders",whetherOrder);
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
                                                // This only re-binds the rows already held. It does
                                                // not reload or reset paging, unlike the
                                                // join/replace path, which re-fetches from the first
                                                // page.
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
                                // Missing keys such as result or message end up here. They are
                                // only logged and the user sees nothing.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止表双击
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // A full group (needPeopleNum 0) is refused locally and no check request is
                    // sent.
                    if (list.get(position).getNeedPeopleNum() == 0) {
                        Toast toast = Toast.makeText(context, "座位不足", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (holder.button_examine.getText().toString().trim().equals("加入拼团")) {
                        HashMap<String, String> hashadd = new HashMap<String, String>();
                        hashadd.put("joinMainOrderId", list.get(position).getMainOrderId());
                        hashadd.put("phone", phone);//手机
                        // joinOrReplace 0 sends this user's own route, times and start adcode so
                        // the group can be checked against them. The replace request below (1)
                        // sends only the current sub-order id instead.
                        hashadd.put("joinOrReplace", String.valueOf(0));
                        hashadd.put("myEndLat", endLats);
                        hashadd.put("myEndLng", endlngs);
                        hashadd.put("myEndTime", endTime);
                        hashadd.put("myStartLat", startLats);
                        hashadd.put("myStartLng", startLngs);
                        hashadd.put("myStartTime", starttime);
                        hashadd.put("startAdcode", adcode);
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
                                        // A successful result with a null data object still only
                                        // shows the server's message.
                                        if (!res.isNull("data")) {

                                            // The mainStatus codes follow the same meaning as the
                                            // data codes from findMainOrderStatus: 0 is open, 1 to
                                            // 4 formed, 5 and 6 expired.
                                            final String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                            final boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                            final boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                            final String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                            final String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mainStatus.equals("0")) {

                                                        if (isWarnFrame) {
                                                            // When a warning is required, the whole list and the
                                                            // position are handed on so the warning dialog can
                                                            // continue with the same row.
                                                            initwhethercancel(warnFrameTitle, list, position, warnFrameContent, canNext);
                                                        } else {
                                                            // With no warning, the join goes straight to order
                                                            // confirmation using this row's start and end
                                                            // date-times, main order id and group size.
                                                            initDetermineorder(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), rider_phone);
                                                        }
                                                    } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {
                                                        Toast toast = Toast.makeText(context, "订单已拼成", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        // The chosen group is no longer open, so paging is
                                                        // reset to the first page and the list is reloaded
                                                        // from the server.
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
                        hashreplace.put("joinOrReplace", String.valueOf(1));
                        // Replacing a group names the user's existing sub-order, taken from
                        // oneselfid.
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
                                            // The replace* fields are overwritten only when
                                            // canNext is true. When it is false they keep the
                                            // values from an earlier replace check, or their
                                            // initial null/false/0. Those older values are still
                                            // passed to dialog_nopayment1 below.
                                            if (canNext) {
                                                replacepreOrderId = res.getJSONObject("data").getString("preOrderId");//预订单ｉｄ
                                                replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                                replacepayOrderId = res.getJSONObject("data").getString("payOrderId");//支付ｉｄ
                                                replaceamount = res.getJSONObject("data").getString("amount");//支付金额
                                                replacepeopleNum = res.getJSONObject("data").getString("peopleNum");//座位
                                                replacemileage = res.getJSONObject("data").getString("mileage");//里程
                                                replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");//拼车类型
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mainStatus.equals("0")) {
                                                        if (isWarnFrame) {
                                                            // An unpaid previous order together with canNext
                                                            // shows the no-payment dialog. Every other warning
                                                            // case shows dialog_nopayment1, which also receives
                                                            // canNext.
                                                            if (replaceisNoPayment && canNext) {
                                                                // At most one of these dialogs is on screen at a
                                                                // time. While one is showing, a new response is
                                                                // dropped rather than stacked. Otherwise a fresh
                                                                // dialog is built from the current values.
                                                                if (dialog1 == null) {
                                                                    dialog1 = dialog_nopayment(JoininglistxActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                    // A dialog must not be shown on a finishing
                                                                    // activity, because its window token may already be
                                                                    // gone.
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
                                                            showpay(replaceamount, replacepreOrderId);
                                                            initSearchPopupWindow(replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replaceamount);
                                                        }
                                                    } else if (mainStatus.equals("1") || mainStatus.equals("2") || mainStatus.equals("3") || mainStatus.equals("4")) {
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
            return list.size();
        }
    }

    private List<recordsBean> list = new ArrayList<>();
    /**
     * These are the paging counters for the normal list and the search list. Both go back to 1
     * before initdata reloads the list after a group turns out to be formed or expired.
     */
    private int index = 1;
    private int searchindex = 1;

}
