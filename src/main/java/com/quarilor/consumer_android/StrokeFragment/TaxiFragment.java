/*
 * Shows the signed-in user's taxi orders as a paged list with pull-to-refresh and load-more, and
 * lets the user open, pay for or complain about an order. initView reads userId and phone from the
 * "transition" preferences, sets up the list, refresh listeners and EventBus, and shows a loading
 * dialog. onResume and each refresh reset the page index to 1 and call initData. initData posts a
 * page request; on the UI thread it clears the shared list for page 1, appends parsed TaxiOrder
 * rows and switches between the list and a placeholder. The inner StrokeAdapter renders each row
 * by its status string and starts detail, payment or complaint screens; its complaint button
 * stores the fragment's orderId, which onActivityResult later sends with the complaint text.
 */
package com.quarilor.consumer_android.StrokeFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Activity.CallTaxiActivity;
import com.quarilor.consumer_android.Activity.CallTaxiOrderActivity;
import com.quarilor.consumer_android.Activity.ComplaintActivity;
import com.quarilor.consumer_android.Activity.PayActivity;
import com.quarilor.consumer_android.Entity.TaxiOrder;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
本类为出租车订单列表页
 */
public class TaxiFragment extends Fragment {
    /**
     * The order list. It is shown when a page has rows and hidden whenever the placeholder is
     * shown.
     */
    private RecyclerView stroke_rv;
    /**
     * Placeholder container. It is shown for an empty or failed first page and for any request
     * error.
     */
    private RelativeLayout place_rl;
    /**
     * Placeholder image. onErrorD swaps it to the network image.
     */
    private ImageView place_img;
    /**
     * Loading dialog created in initView. Whichever path finishes first dismisses it and sets it
     * to null, so the null checks elsewhere skip a dialog that is already gone.
     */
    private Dialog loadingDialog;
    /**
     * Field named like the library's RefreshLayout type. Where both could apply, Java resolves the
     * simple name to this variable, so the listeners below call methods on this field.
     */
    private SmartRefreshLayout RefreshLayout;
    /**
     * 1-based page number sent as "page". Page 1 replaces the list and higher pages append to it.
     * It is reset to 1 on resume, on refresh and after a successful get-off update, and load-more
     * raises it by one.
     */
    private int index=1;
    private int size;
    /**
     * Time in milliseconds of the last accepted row tap, shared by all rows. Example: a tap at
     * 1000 is accepted, one at 1400 is ignored (400 <= 500), and one at 1501 is accepted.
     */
    private long lastClick;
    private StrokeAdapter strokeAdapter;
    /**
     * The single list instance handed to the adapter. clear() and add() here change what the
     * adapter shows, so the field must not be reassigned.
     */
    private List<TaxiOrder> list=new ArrayList<>();
    /**
     * Read from preferences. It is null when the key is absent, and it is passed to the adapter
     * and sent with every request.
     */
    private String userId;
    private String phone;
    /**
     * Id of the order whose complaint button was tapped last. onActivityResult reads it when the
     * complaint screen returns.
     */
    private String orderId;

    public TaxiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only builds the view. The first data load happens in onResume, which runs after this.
        View view = inflater.inflate(R.layout.fragment_taxi, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
        获取数据
         */
        index=1;
        // Runs on every resume, including the first display and each return from the detail,
        // payment or complaint screens, so the list is fetched again from page 1.
        initData();
    }
    /*
    初始化控件
     */
    private void initView(View view) {
        // The user fields must be read before the adapter is built, because the adapter copies
        // phone and userId in its constructor.
        stroke_rv=view.findViewById(R.id.stroke_rv);
        place_rl=view.findViewById(R.id.place_rl);
        place_img=view.findViewById(R.id.place_img);

        /*
        读取用户信息
         */
        SharedPreferences transition=getActivity().getSharedPreferences("transition",Context.MODE_PRIVATE);
        userId = transition.getString("userId", null);
        phone=transition.getString("phone",null);
        if (userId!=null){
            // The push alias is set only when a userId is stored, using sequence number 0.
            JPushInterface.setAlias(getActivity(),0,userId);
        }

        RefreshLayout=view.findViewById(R.id.RefreshLayout);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        // A vertical linear layout. Fixed size tells RecyclerView that item changes do not resize
        // the list view itself.
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        strokeAdapter=new StrokeAdapter(list,getActivity(),phone,userId);
        stroke_rv.setAdapter(strokeAdapter);

        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1. The header closes right away rather than
                // when the response arrives, and any loading dialog is dismissed.
                index=1;
                initData();
                // Because of name resolution, this call acts on the field, not on the listener
                // parameter refreshlayout.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
            }
        });

        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request. An empty or failed page does not
                // lower it again, so the next load-more asks for the page after it.
                index=index+1;
                initData();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog=null;
                }
            }
        });

        // Classic header and footer views, built with the host activity as context.
        RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // initView runs on each onCreateView, which can happen more than once for one fragment
        // instance. The check avoids registering twice, and unregistering only happens in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        /*
        加载弹窗
         */
        if (loadingDialog==null){
            loadingDialog=LoadingDialog.createLoadingDialog(getActivity(),"正在加载中...");
            loadingDialog.show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. After this, no CustomMessage events reach the
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onGetMessage(CustomMessage message) {
        String notificationExtras = message.extra;
        try {
            JSONObject jsonObject = new JSONObject(notificationExtras);
            String orderStatus = jsonObject.getString("orderStatus");
            /*
            支付
             */
            if (orderStatus.equals("5")){
                // Only orderStatus "5" triggers a reload. index is not reset first, so the page
                // number currently stored in index is requested.
                initData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    获取订单列表
     */
    private void initData() {
        // Form fields for the list request. The page size is fixed at 20 and the page number comes
        // from index.
        Map<String,String> map=new HashMap<>();
        map.put("userId", userId);
        map.put("phone", phone);
        map.put("size", "20");
        map.put("page", String.valueOf(index));

        // The request is sent only while the host activity is not finishing.
        if (!getActivity().isFinishing()){
            NetworkUtils.sendPost("https://api.service.example/taxiApp/TxOrderController/findOrderListByUserId", map, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        // msg and code are read before anything else. If either is missing, a
                        // JSONException skips all handling and leaves the loading dialog up.
                        String msg= res.getString("msg");
                        int code = res.getInt("code");
                        FragmentActivity activity = getActivity();
                        // A null activity means the fragment is detached, and the response is
                        // dropped.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment can detach between posting
                                // this runnable and running it.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Same as index == 1. The clear happens when the response arrives,
                                // so old rows stay visible during the request, and page 1 replaces
                                // rather than extends the list.
                                if (String.valueOf(index).equals("1")){
                                    list.clear();
                                }
                                // 1 is the success code. Any other code goes to the toast branch
                                // below.
                                if (code==1){
                                    try {
                                        JSONArray data=res.getJSONArray("data");
                                        if (data.length()>0){
                                            // Already on the UI thread here, so runOnUiThread runs
                                            // this at once, before the parsing loop.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog!=null){
                                                        loadingDialog.dismiss();
                                                        loadingDialog=null;
                                                    }
                                                    place_rl.setVisibility(View.GONE);
                                                    stroke_rv.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            // Each array element becomes one TaxiOrder. A missing
                                            // key makes getString or getLong throw; rows added
                                            // before it stay in the list, but the notify after the
                                            // loop is skipped.
                                            for (int i=0;i<data.length();i++){
                                                TaxiOrder taxiOrder=new TaxiOrder();
                                                long l = data.getJSONObject(i).getLong("createTime");
                                                taxiOrder.setTime(l);
                                                // The address is the four parts joined with no
                                                // separator. For example, province "P", city "C",
                                                // district "D" and detail "X" give "PCDX".
                                                taxiOrder.setAddress(data.getJSONObject(i).getString("provinceName")+data.getJSONObject(i).getString("cityName")+data.getJSONObject(i).getString("districtName")+ data.getJSONObject(i).getString("detailAddress"));
                                                // The numeric id is turned into text. The adapter
                                                // passes it on as the "id" extra and uses it for
                                                // complaint and status calls.
                                                taxiOrder.setOrderId(String.valueOf(data.getJSONObject(i).getLong("id")));
                                                taxiOrder.setPlateNumber(data.getJSONObject(i).getString("carNo"));
                                                taxiOrder.setPhone(data.getJSONObject(i).getString("userPhone"));
                                                taxiOrder.setOrderStatus(data.getJSONObject(i).getString("orderStatus"));
                                                taxiOrder.setCancelOrderType(data.getJSONObject(i).getString("cancelOrderType"));
                                                taxiOrder.setPayType(data.getJSONObject(i).getString("payType"));
                                                taxiOrder.setDetailAddress(data.getJSONObject(i).getString("detailAddress"));
                                                taxiOrder.setDriverName(data.getJSONObject(i).getString("driverName"));
                                                taxiOrder.setDriverPhone(data.getJSONObject(i).getString("driverPhone"));
                                                // companyId is read only for status "3", so rows in
                                                // other states may lack that key without throwing.
                                                if (data.getJSONObject(i).getString("orderStatus").equals("3")){
                                                    taxiOrder.setCompanyId(data.getJSONObject(i).getLong("companyId"));
                                                }
                                                taxiOrder.setCancelOrderReason(data.getJSONObject(i).getString("cancelOrderReason"));
                                                // Also filled from createTime, so time and
                                                // acceptOrderTime hold the same millisecond value.
                                                taxiOrder.setAcceptOrderTime(data.getJSONObject(i).getLong("createTime"));
                                                taxiOrder.setMoney(data.getJSONObject(i).getString("money"));
                                                taxiOrder.setUserLat(data.getJSONObject(i).getString("userLat"));
                                                taxiOrder.setUserLng(data.getJSONObject(i).getString("userLng"));
                                                taxiOrder.setOrderNo(data.getJSONObject(i).getString("orderNo"));
                                                list.add(taxiOrder);
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Called once per page, after all rows are appended,
                                                    // so the adapter sees the new list size in one
                                                    // refresh.
                                                    strokeAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else if (index <= 1){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog!=null){
                                                        loadingDialog.dismiss();
                                                        loadingDialog=null;
                                                    }
                                                    place_rl.setVisibility(View.VISIBLE);
                                                    stroke_rv.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // For a non-success code the dialog is closed and the server's
                                    // msg is shown. The placeholder replaces the list only on page
                                    // 1, so rows loaded earlier stay on screen.
                                    if (loadingDialog!=null){
                                        loadingDialog.dismiss();
                                        loadingDialog=null;
                                    }
                                    if (index <= 1){
                                        place_rl.setVisibility(View.VISIBLE);
                                        stroke_rv.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onErrorD() {
                    super.onErrorD();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog!=null){
                                loadingDialog.dismiss();
                                loadingDialog=null;
                            }
                            place_rl.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog!=null){
                                loadingDialog.dismiss();
                                loadingDialog=null;
                            }
                            place_rl.setVisibility(View.VISIBLE);
                            stroke_rv.setVisibility(View.GONE);

                        }
                    });
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==101 && resultCode==101 && data!=null){
            // The "list" extra is the complaint content. A missing extra leaves out the content
            // field.
            String s = data.getStringExtra("list");
            Map<String, String> map = new HashMap<>();
            map.put("userId",userId);
            // orderId comes from the last complaint button tap. It is null only if no complaint
            // button was tapped, and then the field is left out.
            if (orderId!=null){
                map.put("orderId",orderId);
            }
            if (s!=null){
                map.put("content",s);
            }
            map.put("phone",phone);
            // A fixed order type "A" is sent with every complaint from this screen.
            map.put("orderType","A");
            NetworkUtils.sendPost("https://api.service.example/taxiApp/complaint/addComplaint ", map, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        int code = res.getInt("code");
                        // Both branches show the server's msg; the code only picks the branch. A
                        // missing key is caught by the broad catch below.
                        if (code==1 ){
                            String msg = res.getString("msg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {

                            String msg = res.getString("msg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

    }

    /*
    列表适配器
     */
    public class StrokeAdapter extends RecyclerView.Adapter<StrokeAdapter.ViewHolder>{
        private List<TaxiOrder> list;
        private FragmentActivity context;
        /**
         * Copied at construction and shadowing the fragment's fields of the same name. Unqualified
         * phone and userId inside the adapter's listeners refer to these.
         */
        private String phone;
        private String userId;

        public StrokeAdapter(List<TaxiOrder> list, FragmentActivity context, String phone, String userId) {
            this.list = list;
            this.context = context;
            this.phone = phone;
            this.userId = userId;
        }

        /**
         * Caches the views of one stroke_item row so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView stroke_item_orderId;
            private final TextView stroke_item_location;
            private final TextView stroke_item_plateNumber;
            private final TextView stroke_item_statu;
            private final TextView stroke_item_time;
            private final LinearLayout stroke_item_plateNumber_ll;
            private final LinearLayout stroke_item_location_ll;
            private final RelativeLayout stroke_item_complaint_rl;
            private final Button stroke_item_complaint;
            private final Button stroke_item_over;
            private LinearLayout taxi_paymentmethod;
            private TextView paymentmethod;
            private LinearLayout stroke_item_driver;
            private TextView driver_name;
            private TextView driver_phone;
            private LinearLayout linear_cancellation;
            private TextView stroke_item_cancellation;
            private TextView paytype;

            public ViewHolder(View view) {
                super(view);
                stroke_item_orderId = view.findViewById(R.id.stroke_item_orderId);
                stroke_item_location = view.findViewById(R.id.stroke_item_location);
                stroke_item_plateNumber= view.findViewById(R.id.stroke_item_plateNumber);
                stroke_item_statu= view.findViewById(R.id.stroke_item_statu);
                stroke_item_time= view.findViewById(R.id.stroke_item_time);
                stroke_item_plateNumber_ll= view.findViewById(R.id.stroke_item_plateNumber_ll);
                stroke_item_location_ll= view.findViewById(R.id.stroke_item_location_ll);
                stroke_item_complaint_rl= view.findViewById(R.id.stroke_item_complaint_rl);
                stroke_item_complaint= view.findViewById(R.id.stroke_item_complaint);
                stroke_item_over= view.findViewById(R.id.stroke_item_over);
                taxi_paymentmethod= view.findViewById(R.id.taxi_paymentmethod);
                paymentmethod= view.findViewById(R.id.paymentmethod);
                stroke_item_driver= view.findViewById(R.id.stroke_item_driver);
                driver_name= view.findViewById(R.id.driver_name);
                driver_phone= view.findViewById(R.id.driver_phone);
                linear_cancellation= view.findViewById(R.id.linear_cancellation);
                stroke_item_cancellation= view.findViewById(R.id.stroke_item_cancellation);
                paytype= view.findViewById(R.id.paytype);
            }
        }

        @Override
        public StrokeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A single item layout is used for every row, whatever the order status.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stroke_item, parent, false);
            StrokeAdapter.ViewHolder vh = new StrokeAdapter.ViewHolder(view);
            return vh;
        }


        @Override
        public void onBindViewHolder(final StrokeAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The holder is marked not recyclable, so it is not returned to the pool for reuse by
            // another position. This matters because each status branch below sets a different
            // subset of the views, and a reused holder would keep the previous row's settings for
            // the rest.
            holder.setIsRecyclable(false);

            holder.stroke_item_orderId.setText(list.get(position).getOrderNo());
            // An empty address hides the whole location row instead of showing a blank line.
            if (list.get(position).getAddress().equals("")){
                holder.stroke_item_location_ll.setVisibility(View.GONE);
            }else {
                holder.stroke_item_location_ll.setVisibility(View.VISIBLE);
                holder.stroke_item_location.setText(list.get(position).getAddress());
            }

            // The plate row is hidden the same way when the plate number is empty.
            if (list.get(position).getPlateNumber().equals("")){
                holder.stroke_item_plateNumber_ll.setVisibility(View.GONE);
            }else {
                holder.stroke_item_plateNumber_ll.setVisibility(View.VISIBLE);
                holder.stroke_item_plateNumber.setText(list.get(position).getPlateNumber());
            }

            // The createTime milliseconds are shown as month, day, hour and minute in the device's
            // default time zone. A new formatter is built on each bind.
            Date d1 = new Date(list.get(position).getTime());
            SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日 HH:mm");
            holder.stroke_item_time.setText(format2.format(d1));

            // Status "0" is labelled as waiting for a driver to accept. Tapping it opens
            // CallTaxiActivity with the order id, address and accept time.
            if (list.get(position).getOrderStatus().equals("0")){
                holder.stroke_item_statu.setText("待接单");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.linear_cancellation.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shared debounce: a tap within 500 ms of the last accepted tap on any row
                        // is ignored.
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        // StrokeAdapter.this.context is the adapter's activity. The other branches
                        // use the fragment's getContext() instead.
                        Intent intent = new Intent(StrokeAdapter.this.context, CallTaxiActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("id",list.get(position).getOrderId());
                        intent.putExtra("detailAddress",list.get(position).getDetailAddress());
                        intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                        StrokeAdapter.this.context.startActivity(intent);
                    }
                });
            }else if (list.get(position).getOrderStatus().equals("1")){
                // Status "1" is labelled as in progress. The complaint, action and driver rows are
                // hidden, and tapping opens the order detail screen with the driver, money and
                // location extras.
                holder.stroke_item_statu.setText("进行中");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.stroke_item_complaint.setVisibility(View.GONE);
                holder.stroke_item_over.setVisibility(View.GONE);
                holder.stroke_item_driver.setVisibility(View.GONE);
                holder.linear_cancellation.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("carNo",list.get(position).getPlateNumber());
                        intent.putExtra("id", list.get(position).getOrderId());
                        intent.putExtra("driverContactMan", list.get(position).getDriverName());
                        intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                        intent.putExtra("acceptOrderTime",list.get(position).getAcceptOrderTime());
                        intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                        intent.putExtra("money", list.get(position).getMoney());
                        intent.putExtra("userLat", list.get(position).getUserLat());
                        intent.putExtra("userLng", list.get(position).getUserLng());
                        getActivity().startActivity(intent);
                    }
                });
            }else if (list.get(position).getOrderStatus().equals("2")){
                // Status "2" is labelled as the passenger being on board. It sends the same detail
                // extras as status "1".
                holder.stroke_item_statu.setText("乘客已上车");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.linear_cancellation.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("carNo",list.get(position).getPlateNumber());
                        intent.putExtra("id", list.get(position).getOrderId());
                        intent.putExtra("driverContactMan", list.get(position).getDriverName());
                        intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                        intent.putExtra("acceptOrderTime",list.get(position).getAcceptOrderTime());
                        intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                        intent.putExtra("money", list.get(position).getMoney());
                        intent.putExtra("userLat", list.get(position).getUserLat());
                        intent.putExtra("userLng", list.get(position).getUserLng());
                        getActivity().startActivity(intent);
                    }
                });
            }else if (list.get(position).getOrderStatus().equals("3")){
                // Status "3" is labelled as completed, in a dark color, with the complaint button
                // shown.
                holder.stroke_item_statu.setText("已完成");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.theme_black));
                holder.stroke_item_complaint_rl.setVisibility(View.VISIBLE);
                holder.stroke_item_complaint.setVisibility(View.VISIBLE);
                holder.linear_cancellation.setVisibility(View.GONE);
                // payType "1" shows an offline-payment label. Any other value relabels the row as
                // an amount and shows "¥" plus the money string, for example "23.5" becomes
                // "¥23.5".
                if (list.get(position).getPayType().equals("1")){
                    holder.taxi_paymentmethod.setVisibility(View.VISIBLE);
                    holder.paymentmethod.setText("线下支付");
                }else {
                    holder.paytype.setText("支付金额：");
                    holder.taxi_paymentmethod.setVisibility(View.VISIBLE);
                    holder.paymentmethod.setText("¥"+list.get(position).getMoney());
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("carNo",list.get(position).getPlateNumber());
                        intent.putExtra("id", list.get(position).getOrderId());
                        intent.putExtra("driverContactMan", list.get(position).getDriverName());
                        intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                        intent.putExtra("acceptOrderTime",list.get(position).getAcceptOrderTime());
                        intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                        intent.putExtra("money", list.get(position).getMoney());
                        intent.putExtra("userLat", list.get(position).getUserLat());
                        intent.putExtra("userLng", list.get(position).getUserLng());
                        // Only completed orders also pass their pay type to the detail screen.
                        intent.putExtra("paytype", list.get(position).getPayType());
                        getActivity().startActivity(intent);
                    }
                });
            }else if (list.get(position).getOrderStatus().equals("4")){
                // Status "4" is a cancellation. Types "0" to "3" show a driver-cancel label with a
                // fixed reason, type "4" shows a user-cancel label with the server's reason, and
                // any other type leaves the status text unchanged. No row click listener is set
                // for this status.
                holder.linear_cancellation.setVisibility(View.VISIBLE);
                if (list.get(position).getCancelOrderType().equals("0")){
                    holder.stroke_item_statu.setText("司机取消");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_cancellation.setText("协商一致");
                }else if (list.get(position).getCancelOrderType().equals("1")){
                    holder.stroke_item_statu.setText("司机取消");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_cancellation.setText("联系不上");
                }else if (list.get(position).getCancelOrderType().equals("2")){
                    holder.stroke_item_statu.setText("司机取消");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_cancellation.setText("爽约");
                }else if (list.get(position).getCancelOrderType().equals("3")){
                    holder.stroke_item_statu.setText("司机取消");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_cancellation.setText("电话取消");
                }else if (list.get(position).getCancelOrderType().equals("4")){
                    holder.stroke_item_statu.setText("用户取消");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_cancellation.setText(list.get(position).getCancelOrderReason());
                }
            }else if (list.get(position).getOrderStatus().equals("8")){
                // Status "8" is labelled as timed out and sets no row click listener.
                holder.stroke_item_statu.setText("订单超时");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.linear_cancellation.setVisibility(View.GONE);
            }else if (list.get(position).getOrderStatus().equals("5")){
                // Status "5" is labelled as awaiting payment. The action button is hidden but its
                // text is set to "支付", which sends its click handler down the PayActivity branch.
                holder.stroke_item_statu.setText("待支付");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.VISIBLE);
                holder.stroke_item_over.setVisibility(View.GONE);
                holder.stroke_item_over.setText("支付");
                holder.linear_cancellation.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("carNo",list.get(position).getPlateNumber());
                        intent.putExtra("id", list.get(position).getOrderId());
                        intent.putExtra("driverContactMan", list.get(position).getDriverName());
                        intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                        intent.putExtra("acceptOrderTime",list.get(position).getAcceptOrderTime());
                        intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                        intent.putExtra("money", list.get(position).getMoney());
                        intent.putExtra("userLat", list.get(position).getUserLat());
                        intent.putExtra("userLng", list.get(position).getUserLng());
                        getActivity().startActivity(intent);
                    }
                });
            }else if (list.get(position).getOrderStatus().equals("7")){
                // Status "7" is labelled as the driver having reached the passenger. It opens the
                // same detail screen as statuses "1" and "2".
                holder.stroke_item_statu.setText("到达乘客位置");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.linear_cancellation.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClick<=500){
                            return;
                        }
                        lastClick=System.currentTimeMillis();
                        Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                        intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                        intent.putExtra("carNo",list.get(position).getPlateNumber());
                        intent.putExtra("id", list.get(position).getOrderId());
                        intent.putExtra("driverContactMan", list.get(position).getDriverName());
                        intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                        intent.putExtra("acceptOrderTime",list.get(position).getAcceptOrderTime());
                        intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                        intent.putExtra("money", list.get(position).getMoney());
                        intent.putExtra("userLat", list.get(position).getUserLat());
                        intent.putExtra("userLng", list.get(position).getUserLng());
                        getActivity().startActivity(intent);
                    }
                });
            }else {
                // Any status not matched above gets the abnormal-completion label and no row click
                // listener.
                holder.stroke_item_statu.setText("异常完成");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                holder.stroke_item_complaint.setVisibility(View.VISIBLE);
                holder.linear_cancellation.setVisibility(View.GONE);
            }

            holder.stroke_item_complaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is stored on the fragment before the server check, because
                    // onActivityResult reads it once the complaint screen returns.
                    orderId=list.get(position).getOrderId();
                    Map<String,String> map=new HashMap<>();
                    map.put("orderId",orderId);
                    map.put("userId", StrokeAdapter.this.userId);
                    map.put("phone", StrokeAdapter.this.phone);
                    // Asks the server whether a complaint may be filed for this order. Code 1
                    // opens the complaint screen; any other code shows the server's msg.
                    NetworkUtils.sendPost("https://api.service.example/taxiApp/complaint/checkHaveComplaint", map, getActivity(), new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code==1 ){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(getActivity(), ComplaintActivity.class);
                                            // This is the fragment's startActivityForResult, so
                                            // the result is delivered to the fragment's
                                            // onActivityResult with request code 101.
                                            startActivityForResult(intent,101);
                                        }
                                    });
                                }else {

                                    String msg = res.getString("msg");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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


            holder.stroke_item_over.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen by the button's trimmed text. "我已下车" reports that the
                    // passenger got off; any other text opens payment.
                    if (holder.stroke_item_over.getText().toString().trim().equals("我已下车")){

                        Map<String,String> map=new HashMap<>();
                        map.put("userId", userId);
                        map.put("phone", phone);
                        map.put("orderId",String.valueOf(list.get(position).getOrderId()));
                        // type "2" with finishOrderType "0" is the pair sent for the got-off
                        // update.
                        map.put("type","2");
                        map.put("finishOrderType","0");
                        NetworkUtils.sendPost("https://api.service.example/taxiApp/TxOrderController/updateOrderStatus", map, context, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    int code = res.getInt("code");
                                    // initData changes views, so the reload is posted to the UI
                                    // thread. Only code 1 triggers it, starting again from page 1.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code==1){
                                                index=1;
                                                initData();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else {
                        // Opens payment for this order with type 0 and payReason "finish", as
                        // request code 200 on the fragment.
                        Intent intent = new Intent(context, PayActivity.class);
                        intent.putExtra("orderId",String.valueOf(list.get(position).getOrderId()));
                        intent.putExtra("userId", userId);
                        intent.putExtra("phone", phone);
                        intent.putExtra("type", 0);
                        intent.putExtra("payReason", "finish");
                        startActivityForResult(intent,200);
                    }
                }
            });

        }

        /**
         * Builds a full-screen dialog from the dialog_two layout over a translucent line_font
         * background. It sets customText as its message and does not show itself, so the caller
         * must call show().
         */
        public Dialog dialog_one(Context context, String customText, JSONObject res){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
            // An alpha of 200 out of 255 makes the backdrop about 78% opaque.
            d.setAlpha(200);
            dialog.setContentView(R.layout.dialog_two);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog.cancel();
                    dialog.dismiss();
                    dialog.cancel();
                    String data= null;
                    try {
                        // The number to dial is the "data" string of the passed response. If the
                        // key is missing, the exception is printed and no dialer opens.
                        data = res.getString("data");
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            TextView textView=dialog.findViewById(R.id.customText);
            textView.setText(customText);
            return dialog;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows the fragment's clear and add
            // calls. RecyclerView only redraws them after notifyDataSetChanged.
            return list.size();
        }
    }

}
