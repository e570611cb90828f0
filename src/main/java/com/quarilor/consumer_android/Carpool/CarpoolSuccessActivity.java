/*
 * Shows a matched carpool order on a map with a draggable bottom sheet of driver details, and lets
 * the rider open the itinerary, file feedback, pick a tip or cancel the order. onCreate reads the
 * two order ids from the intent; initView then loads phone and userId from the "transition"
 * preferences and sets up the map, the markers, the avatar popup and the bottom sheet listeners.
 * Drag progress on the sheet picks which driver panel shows, through the OnItemClickListeners
 * callback. The direction field that callback sets decides whether the arrow collapses or expands
 * the sheet. Cancelling runs as a chain: a confirm dialog, then a reason list whose row tap posts
 * the cancel request; on a "true" result it opens the cancellation details screen and finishes.
 */
package com.quarilor.consumer_android.Carpool;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.qhutch.bottomsheetlayout.BottomSheetLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.DzDialog;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AMap route-search listener and as the click listener for the main buttons; its
 * MapView is driven through the lifecycle overrides below.
 */
public class CarpoolSuccessActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener, View.OnClickListener {
    private RouteSearch mRouteSearch;
    private AMap aMap;
    private LinearLayout linear_feedback;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private String userId;
    private Button button_cancel;
    private ImageView back;
    private String phone;
    private CancelAdapter adapter;
    private LinearLayout driverinformation;
    private LinearLayout driverinformation2;
    private LinearLayout call_ll;
    /**
     * Time in ms of the last accepted click, shared by four buttons in onClick, so a tap on any of
     * them within 500 ms of another accepted tap is ignored.
     */
    private long lastClick = 0;
    private ImageView carpool_avater;
    private TextView carpool_title;
    /**
     * Created only when null and set back to null after each reply, so one cancel request never
     * stacks a second loading dialog.
     */
    private Dialog loadingDialog;
    /**
     * Built once in initavater, which initView runs before any click can reach onClick, so the
     * avatar click can show it without a null check.
     */
    private PopupWindow popu_pay;
    private MapView mapView;
    private RelativeLayout traveltime;
    private ImageView carpool_reward;
    private ImageView carpool_phone_img;
    private Button button_feedback;
    private String subOrderId;
    private String mainOrderId;
    /**
     * Last sheet progress acted on; a repeat of the same value returns early, so the panel switch
     * and alpha change run once per new value.
     */
    private float lastposition;
    /**
     * 0 means the next arrow tap collapses the sheet, 1 means it expands it; the progress callback
     * sets it and initView resets it to 0 at its end.
     */
    private int direction;
    /**
     * Holds the reason-list dialog from iniitcancel so initcancel can dismiss it once a reason is
     * chosen; initwhethercancel and showNumber use their own local dialogs.
     */
    private Dialog dialog;
    /**
     * Stays null until the posted runnable in initView sets it, so progress at 0 or 1 before that
     * layout pass switches no panels.
     */
    private OnItemClickListeners mListeners = null;
    private ImageView tostart_bottom;
    private List<Person> list_Safety;
    /**
     * Stays 0 until progress reaches 0.1 once; until then the progress callback ignores every
     * value, so early callbacks at 0 don't switch to the feedback panel.
     */
    private int notzero_flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_success);
        // Both ids stay null if the intent is missing or lacks them; they are passed on unchanged
        // to every later screen and to the cancel request.
        final Intent intent = getIntent();
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }

        // savedInstanceState goes on to init, where MapView.onCreate must receive it before getMap
        // is called.
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle calls forwarded to it; mapView is set in initView
        // during onCreate, before onResume runs.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void setOnItemClickListeners(OnItemClickListeners listeners) {
        this.mListeners = listeners;
    }

    /**
     * Single-method callback used by the sheet's progress listener, with 0 when the sheet is back
     * at its start position and 1 when it reaches its end position.
     */
    public interface OnItemClickListeners {
        //点击
        public void onItemClicks(int position);
    }

    private void initView(Bundle savedInstanceState) {
        // Both values are null when not stored; a null userId skips the push alias, and a null
        // phone is sent as is in the cancel request.
        SharedPreferences sp = getSharedPreferences("transition", MODE_PRIVATE);
        phone = sp.getString("phone", null);
        userId = sp.getString("userId", null);
        if (userId != null) {
            // Registers userId as the JPush alias with sequence number 0.
            JPushInterface.setAlias(CarpoolSuccessActivity.this, 0, userId);
        }


        back = findViewById(R.id.back);
        carpool_avater = findViewById(R.id.carpool_avater);
        carpool_title = findViewById(R.id.carpool_title);
        mapView = findViewById(R.id.mapView);
        carpool_reward = findViewById(R.id.carpool_reward);
        button_feedback = findViewById(R.id.button_feedback);
        button_cancel = findViewById(R.id.button_cancel);
        carpool_phone_img = findViewById(R.id.carpool_phone_img);
        call_ll = findViewById(R.id.call_ll);
        linear_feedback = findViewById(R.id.linear_feedback);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        driverinformation = findViewById(R.id.driverinformation);
        driverinformation2 = findViewById(R.id.driverinformation2);
        final BottomSheetLayout bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        traveltime = findViewById(R.id.traveltime);

        // Clearing the listener gives call_ll no action; View.setOnClickListener still marks the
        // view clickable, so its taps are consumed.
        call_ll.setOnClickListener(null);

        back.setOnClickListener(this);
        carpool_avater.setOnClickListener(this);
        carpool_reward.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        carpool_phone_img.setOnClickListener(this);
        traveltime.setOnClickListener(this);
        // init must run before setfromandtoMarker, which adds markers to aMap and needs it already
        // created.
        init(savedInstanceState);
        //设置起点终点
        setfromandtoMarker();

        // Builds popu_pay before any click can reach the avatar handler.
        initavater();
        notzero_flag = 0;

        // Posted so it runs after the first layout pass, when bottomSheetLayout and
        // driverinformation have real heights; before layout getHeight returns 0.
        bottomSheetLayout.post(new Runnable() {
            @Override
            public void run() {
                // The collapsed sheet keeps everything but the driverinformation panel; for
                // example a 900 px sheet with a 300 px panel collapses to 600 px.
                int collapsedHeight = bottomSheetLayout.getHeight() - driverinformation.getHeight();
                bottomSheetLayout.toggle();
                bottomSheetLayout.setCollapsedHeight(collapsedHeight);

                // The callback is set only here, so the progress listener can switch panels only
                // after this runnable has run.
                setOnItemClickListeners(new OnItemClickListeners() {
                    @Override
                    public void onItemClicks(int position) {
                        // Start position: fade in linear_feedback, hide both driver panels and set
                        // direction to 1 so the next arrow tap expands.
                        if (position == 0) {
                            direction = 1;//向上
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(linear_feedback, "alpha", 0.0f, 1.0f);
                            animator2.setDuration(500);
                            animator2.start();
                            driverinformation2.setVisibility(View.INVISIBLE);
                            driverinformation.setVisibility(View.GONE);
                            tostart_bottom.setImageResource(R.drawable.distance_top_two);
                        } else if (position == 1) {
                            direction = 0;//向下
                            driverinformation.setVisibility(View.VISIBLE);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(driverinformation, "alpha", 0.0f, 1.0f);
                            animator2.setDuration(500);
                            animator2.start();
                            driverinformation2.setVisibility(View.GONE);
                            tostart_bottom.setImageResource(R.drawable.distance_bottom_two);
                        }
                    }
                });

                // The arrow acts opposite to the last end reached: after progress 0 it expands,
                // and after progress 1, or before any switch, it collapses.
                tostart_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (direction == 0) {
                            bottomSheetLayout.collapse();
                        } else if (direction == 1) {
                            bottomSheetLayout.expand();
                        }
                    }
                });

            }
        });

        lastposition = 0;
        // Example: progress 0.5 sets notzero_flag and is neither end, so driverinformation alpha
        // becomes 0.5 and lastposition 0.5. A later 0 differs from 0.5, so onItemClicks(0) runs,
        // alpha becomes 0 and lastposition 0. Another 0 then returns at once.
        bottomSheetLayout.setOnProgressListener(new BottomSheetLayout.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Progress under 0.1 never sets the flag, so small drags from the start are
                // ignored until the sheet has moved a tenth of the way.
                if (progress >= 0.1) {
                    notzero_flag = 1;
                }
                if (notzero_flag == 1) {
                    //回到起始位置
                    if (progress == 0) {
                        if (mListeners != null) {
                            // A repeated 0 or 1 returns here before the alpha update; a new 0 or 1
                            // calls the listener and then falls through to the alpha update below.
                            if (lastposition == progress) {
                                return;
                            }
                            mListeners.onItemClicks(0);
                        }

                    } else if (progress == 1) {//到终点位置
                        if (mListeners != null) {
                            if (lastposition == progress) {
                                return;
                            }
                            mListeners.onItemClicks(1);
                        }
                    }

                    if (lastposition == progress) {
                        return;
                    }
                    // Alpha follows drag progress directly, so the driver panel fades from
                    // invisible at 0 to opaque at 1.
                    driverinformation.setAlpha(progress);
                    lastposition = progress;
                }
            }
        });
        // The arrow starts in collapse mode until the progress callback reaches an end.
        direction = 0;
    }

    /**
     * Rebuilds the six cancel reasons, each with check flag 0, on every call. iniitcancel
     * therefore always opens with nothing selected, and the chosen reason's text is what
     * initcancel sends.
     */
    private void initdata() {

        list_Safety = new ArrayList<>();
        list_Safety.add(new Person("临时改变行程", 0));
        list_Safety.add(new Person("换用其他交通工具", 0));
        list_Safety.add(new Person("订单错误，重新预约", 0));
        list_Safety.add(new Person("长时间无司机接单", 0));
        list_Safety.add(new Person("与司机沟通不和谐", 0));
        list_Safety.add(new Person("其他", 0));
    }


    /**
     * Four of the cases share lastClick for a 500 ms debounce; back and traveltime act at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_feedback:
                // A tap within 500 ms returns without updating lastClick, so the window counts
                // from the last accepted tap: taps at 0, 300 and 600 ms drop the one at 300 and
                // accept the one at 600.
                if (System.currentTimeMillis() - lastClick <= 500)
                    return;
                lastClick = System.currentTimeMillis();
                // The complaint screen and the itinerary screen both get the same two order ids
                // that this activity received.
                Intent intent = new Intent(CarpoolSuccessActivity.this, CarpoolComplaintActivity.class);
                intent.putExtra("mainOrderId",mainOrderId);
                intent.putExtra("subOrderId",subOrderId);
                startActivity(intent);
                break;
            case R.id.button_cancel:
                if (System.currentTimeMillis() - lastClick <= 500)
                    return;
                lastClick = System.currentTimeMillis();
                initwhethercancel();
                break;
            case R.id.carpool_avater:
                if (System.currentTimeMillis() - lastClick <= 500)
                    return;
                lastClick = System.currentTimeMillis();
                // Shows the avatar popup anchored below the avatar image.
                popu_pay.showAsDropDown(carpool_avater);
                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 500)
                    return;
                lastClick = System.currentTimeMillis();
                showNumber();

                break;
            case R.id.traveltime:
                //行程
                Intent intent_time = new Intent(CarpoolSuccessActivity.this, Carpool_Order_itineraryActivity.class);
                intent_time.putExtra("mainOrderId",mainOrderId);
                intent_time.putExtra("subOrderId",subOrderId);
                startActivity(intent_time);

                break;
            default:
                break;
        }

    }


    /**
     * 初始化AMap对象
     */

    private void init(Bundle savedInstanceState) {
        // The map setup runs only once, while aMap is still null.
        if (aMap == null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom level 16 with the zoom and my-location buttons hidden, and the location layer
            // enabled in locate mode.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            // 实例化路径搜索类
            mRouteSearch = new RouteSearch(this);
            // 设置监听函数
            mRouteSearch.setRouteSearchListener(this);
        }
    }


    private void setfromandtoMarker() {
        // Both points come from the same MyApplication.mLatitude and mLongitude values, so the
        // start and end markers are placed at one position.
        mStartPoint = new LatLonPoint(Double.valueOf(MyApplication.mLatitude), Double.valueOf(MyApplication.mLongitude));
        mEndPoint = new LatLonPoint(Double.valueOf(MyApplication.mLatitude), Double.valueOf(MyApplication.mLongitude));

        // The search API's LatLonPoint is converted to the map's LatLng type, which
        // MarkerOptions.position takes.
        LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
        LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
        //定位起点自定义符号
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.strat_img)));
        //定位终点自定义符号
        aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_img)));


    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    private void initavater() {

        // Inflated without a parent; the PopupWindow below gives it full width and content height.
        View contentview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_avater, null);
        LinearLayout linear_my_carpool = contentview.findViewById(R.id.linear_my_carpool);
        LinearLayout linear_applets = contentview.findViewById(R.id.linear_applets);
        LinearLayout linear_avater = contentview.findViewById(R.id.linear_avater);
        // The content view must be focusable to get key events; with the popup focusable too, the
        // key listener below catches Back.
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview,
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popu_pay.setFocusable(true);
        popu_pay.setOutsideTouchable(false);
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed (true) whether or not the popup exists; other keys return false
                // and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        linear_my_carpool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linear_applets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linear_avater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }


    /**
     * 是否取消 撤销
     */
    private void initwhethercancel() {
        // Local dialog, separate from the dialog field, that asks whether to go ahead with
        // cancelling.
        final Dialog dialog = new Dialog(CarpoolSuccessActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bottom-anchored, full-width dialog with no title, the bottom slide animation and the
        // shared dialog background, the same setup as the other two dialogs.
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm dialog closes before iniitcancel opens the reason list, so only one
                // bottom dialog shows at a time.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                iniitcancel();


            }
        });

        // Only closes the dialog and leaves the order as it is.
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });
        dialog.show();
    }



    /**
     * 小费
     */

    private void showNumber() {
        // Tip picker; setCancelable(false) below means only the close icon or the confirm button
        // closes it.
        final Dialog dialog = new DzDialog(CarpoolSuccessActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwindow_reward);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_number = dialog.findViewById(R.id.iv_number);
        final Button carpool_bt_determine = dialog.findViewById(R.id.carpool_bt_determine);
        final Button button_one = dialog.findViewById(R.id.button_one);
        final Button button_two = dialog.findViewById(R.id.button_two);
        final Button button_three = dialog.findViewById(R.id.button_three);
        final Button button_four = dialog.findViewById(R.id.button_four);
        final EditText edit_money = dialog.findViewById(R.id.edit_money);
        final LinearLayout linear_money = dialog.findViewById(R.id.linear_money);

        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before dismissing while the amount field is shown, so it
                // doesn't stay open over the activity.
                if (edit_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        // Each preset button turns itself green, resets the other three to white and hides the
        // custom amount row; only button_four shows linear_money.
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_one.setBackgroundResource(R.drawable.carpool_green);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_four.setBackgroundResource(R.drawable.carpool_white);

                button_one.setTextColor(Color.parseColor("#5ECC26"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
                button_four.setTextColor(Color.parseColor("#ff666666"));

                linear_money.setVisibility(View.GONE);
            }
        });
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_two.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_four.setBackgroundResource(R.drawable.carpool_white);
                button_two.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
                button_four.setTextColor(Color.parseColor("#ff666666"));
                linear_money.setVisibility(View.GONE);
            }
        });
        button_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_three.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_four.setBackgroundResource(R.drawable.carpool_white);
                button_three.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_four.setTextColor(Color.parseColor("#ff666666"));
                linear_money.setVisibility(View.GONE);
            }
        });
        button_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_four.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_four.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));

                linear_money.setVisibility(View.VISIBLE);
            }
        });

        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the field is visible, an empty or whitespace-only amount stops here with a
                // toast; otherwise the keyboard is hidden and the dialog closes.
                if (edit_money.getVisibility() == View.VISIBLE) {

                    if (TextUtils.isEmpty(edit_money.getText().toString().trim())) {
                        Toast.makeText(CarpoolSuccessActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (edit_money.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_money.getWindowToken(), 0);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 取消订单界面
     */
    private void iniitcancel() {
        // Stored in the dialog field, not a local, so initcancel can close it after a reason is
        // tapped.
        dialog = new Dialog(CarpoolSuccessActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_cancel);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        ListView listview_cancel = dialog.findViewById(R.id.listview_cancel);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // initdata must run before the adapter is made, since the adapter reads list_Safety.
        initdata();

        adapter = new CancelAdapter(CarpoolSuccessActivity.this, list_Safety);

        listview_cancel.setAdapter(adapter);

        // Not cancelable, so leaving needs the close icon or a tapped reason.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Single-choice reason list: each row shows a Person's name with its che flag as a checkbox,
     * and a row tap selects it and starts the cancel request at once.
     */
    public class CancelAdapter extends BaseAdapter {
        Context context;
        List<Person> list_safety;

        public CancelAdapter(Context context, List<Person> list_Safety) {
            this.context = context;
            this.list_safety = list_Safety;
        }

        @Override
        public int getCount() {
            // Counts the activity's list_Safety field, the same list iniitcancel passes to the
            // constructor.
            return list_Safety.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Person.
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder kept in the tag; text and
            // checkbox are set on every call, so reused rows keep no stale state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder = new ViewHolder();
                holder.box = convertView.findViewById(R.id.box);
                holder.name = convertView.findViewById(R.id.name);
                holder.linear = convertView.findViewById(R.id.linear);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            //设置值和监听
            holder.name.setText(list_safety.get(i).getName());
            Integer che = list_safety.get(i).getChe();
            // che 0 shows the box unchecked; any other value checks it.
            if (che == 0) {
                holder.box.setChecked(false);
            } else {
                holder.box.setChecked(true);
            }
            // A new listener is set on each bind so that it captures this row's position i.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting the tapped one keeps exactly one reason
                    // checked; notifyDataSetChanged redraws the boxes.
                    for (int k = 0; k < list_safety.size(); k++) {
                        list_safety.get(k).setChe(0);
                    }
                    list_safety.get(i).setChe(1);
                    CancelAdapter.this.notifyDataSetChanged();

                    // This runs inside a click handler, already on the UI thread, so runOnUiThread
                    // calls initcancel immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tapped reason's text is sent as the cancel reason.
                            initcancel(mainOrderId,list_safety.get(i).getName(),subOrderId);

                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            CheckBox box;
            TextView name;
            LinearLayout linear;

        }
    }

    /**
     * Closes the reason dialog, posts the cancel request and handles its JSON reply.
     */
    private void initcancel(final String mainOrderId, final String name, final String subOrderId) {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        String url = "https://api.carpool-service.example/userCarpool/order/cancelOrder";
        HashMap<String, String> params = new HashMap<>();
        // phone and both ids may be null if they were never stored or passed in.
        params.put("phone", phone);
        params.put("reason", name);
        params.put("mainOrderId", mainOrderId);
        params.put("subOrderId", subOrderId);
        // A new loading dialog is made only when none is open, and every reply path below
        // dismisses it and sets it back to null.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(CarpoolSuccessActivity.this, "正在加载中...");
            loadingDialog.show();
        }
        // Each reply branch wraps its UI work in runOnUiThread, so dialogs, toasts and navigation
        // run on the main thread whatever thread the callback uses.
        NetworkUtils.sendPost(url, params, CarpoolSuccessActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The result is compared as the string "true". A missing "result" or "message"
                    // key throws JSONException, which is printed and closes the loading dialog.
                    String result = response.getString("result");
                    final String message = response.getString("message");
                    // On "true" the details screen gets the same order ids, and finish removes
                    // this screen from the back stack.
                    if (result.equals("true")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                Intent intent_cancel = new Intent(CarpoolSuccessActivity.this, CarpoolCancellationDetailsActivity.class);
                                intent_cancel.putExtra("subOrderId",subOrderId);
                                intent_cancel.putExtra("mainOrderId",mainOrderId);
                                startActivity(intent_cancel);
                                finish();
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
                                // Any other result shows the server's message text.
                                Toast.makeText(CarpoolSuccessActivity.this, message , Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
            }
        });
    }

}
