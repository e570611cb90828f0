/*
 * Lists existing carpool groups that match the rider's trip, loading them page by page from the
 * server, and takes a chosen group through joining or replacing, payment and a final server
 * callback. The constructor stores the trip, and initView reads the account phone and wires the
 * list. initdata fills the shared list that EndFragmentAdapter shows. The action button runs a
 * status check and then either canRemoteShare, which leads to showNumber and initDetermineorder,
 * or preReplace. Both lead to showpay, which starts an Alipay or WeChat payment. Results come back
 * through mHandler or an EventBus Code event, and both post callBack using the ids that showpay
 * stored.
 */
package com.quarilor.consumer_android.CarpoolFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.StartOneDetailsActivity;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.RecordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndingFragment extends Fragment {

    /**
     * Placeholder shown in place of stroke_rv. It appears when a first page is empty, when the
     * result flag is not "true", or when the request fails.
     */
    private RelativeLayout place_rl;
    private ImageView place_img;
    /**
     * The field has the same name as the imported RefreshLayout interface. Java tells them apart
     * by context, so RefreshLayout.closeHeaderOrFooter() calls this field, while the listener
     * parameters below are typed with the interface.
     */
    private SmartRefreshLayout RefreshLayout;
    private RecyclerView stroke_rv;
    private EndFragmentAdapter adapter;
    /**
     * Rows shown by the adapter, which holds this same list instance. initdata changes it in place
     * and then calls notifyDataSetChanged, and only a response handled while index is 1 clears it.
     */
    private List<RecordsBean> list = new ArrayList<>();
    private String phone;
    /**
     * Page number sent as pageNum. Pull-to-refresh and onResume reset it to 1, and load-more
     * increases it by one.
     */
    private int index = 1;
    /**
     * Passed to the adapter, where it picks the button label, and read again after payment to
     * choose the type extra "2" or "3".
     */
    private String whetherOrders;//0加入拼团，1更换拼团
    /**
     * Replaced by a new list for each record in initdata and handed to that record's bean, so each
     * RecordsBean keeps its own lists. These fields only hold the last record's lists.
     */
    private ArrayList<String> list_name;
    private ArrayList<String> list_img;
    /**
     * Set to 1 at the end of initView. setUserVisibleHint checks it so that a visibility change
     * arriving before the views exist does not call initdata.
     */
    private int type = 0;
    /**
     * Spinner shared by the loading and payment paths. Every dismissal also sets it to null, and
     * it is only created when null, so the null check prevents a second spinner and a second
     * dismissal.
     */
    private Dialog loadingDialog;
    private RelativeLayout llActMain;
    /**
     * One timestamp shared by every debounced control in the fragment and its adapter. A tap
     * within 500 ms of the last accepted tap on any of them is dropped, or within 1000 ms for the
     * pay button.
     */
    private long lastClick;
    /**
     * Trip values from the constructor, sent unchanged in request maps and intent extras.
     * callcaller "0" books for the account holder, and "1" books for someone else and needs a
     * rider phone.
     */
    private String startLats, startLngs, endLats, endLngs, oneselfids, callcaller, mileages, adcodes, endAdcodes, startAddressDetailss, endAddressDetailss, startAdcodeNames, endAdcodeNames;
    /**
     * Built as a sorted, comma-joined list of the ticked box codes "0", "1" and "2", for example
     * "0,2". It is sent only when it is not null.
     */
    private String exceptionCase = null;//例外情况，多个以逗号分割
    /**
     * Reset to 1 whenever showNumber opens, changed by the seat buttons, and sent as peopleNum by
     * initDetermineorder.
     */
    private int peopleNum = 1;//乘车人数
    /**
     * Fare breakdown popup that initSearchPopupWindow builds after a confirm or preReplace. The
     * pay dialog's rules icon shows it under itself.
     */
    private PopupWindow popu_pay;
    /**
     * The pay dialog currently open. Its close icon, the Alipay 9000 path and a Code "0" event
     * close it.
     */
    private Dialog dialog_pay;
    /**
     * Both are read from payOrderDto in the pay response (orderId and id) and sent to callBack
     * after a successful payment.
     */
    private String payOrderId, mainorderId;
    private String userId;

    /**
     * Only stores the trip, and nothing runs until onCreateView. whetherOrder and callcallers are
     * later compared with equals, so they must not be null.
     */
    public EndingFragment(String adcode, String startLat, String startLng, String startAddressDetails, String startAdcodeName,
                          String endLat, String endLng, String endAdcode, String endAddressDetails, String endAdcodeName, String mileage, String whetherOrder,
                          String oneselfid, String callcallers) {
        this.adcodes = adcode;
        this.startLats = startLat;
        this.startLngs = startLng;
        this.startAddressDetailss = startAddressDetails;
        this.startAdcodeNames = startAdcodeName;
        this.endLats = endLat;
        this.endLngs = endLng;
        this.endAdcodes = endAdcode;
        this.endAddressDetailss = endAddressDetails;
        this.endAdcodeNames = endAdcodeName;
        this.mileages = mileage;
        this.whetherOrders = whetherOrder;
        this.oneselfids = oneselfid;
        this.callcaller = callcallers;
    }


    /**
     * Only builds the view. Data is requested by onResume, and by setUserVisibleHint after
     * initView, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies to the whole host window: the keyboard starts hidden and the window pans instead
        // of resizing when the seat sheet's phone field takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View inflate = inflater.inflate(R.layout.fragment_ending, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        // The phone stored under the "transition" preferences is sent with every request as the
        // account phone. If nothing is stored, requests carry a null phone.
        SharedPreferences sp = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = sp.getString("phone", null);
        userId = sp.getString("userId", null);
        if (userId != null) {
            // Sets the push alias to the user id, but only when one is stored. The 0 is the
            // sequence argument of the call.
            JPushInterface.setAlias(getActivity(), 0, userId);
        }
        place_rl = (RelativeLayout) inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);
        RefreshLayout = (SmartRefreshLayout) inflate.findViewById(R.id.RefreshLayout);
        stroke_rv = (RecyclerView) inflate.findViewById(R.id.stroke_rv);
        llActMain = inflate.findViewById(R.id.llActMain);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(layout);
        stroke_rv.setHasFixedSize(true);
        // The adapter gets the same list instance and copies of the trip strings. Rows added to
        // list appear after notifyDataSetChanged, but later changes to these fields do not reach
        // the adapter.
        adapter = new EndFragmentAdapter(getActivity(), list, whetherOrders, oneselfids, phone, startLats, startLngs, endLats, endLngs);
        stroke_rv.setAdapter(adapter);
        // Pull-to-refresh starts again from page 1. initdata returns before the response arrives,
        // so the header closes and the spinner goes away right away, not when the new page lands.
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                index = 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page, and its rows are appended to list. An empty
                // later page leaves the rows and visibility as they are.
                index += 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // The spinner shows on first creation and stays until a response or error for initdata
        // dismisses it, or until a refresh or load-more gesture does.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        type = 1;
        // Registers for onGetMessage. The isRegistered check is needed because EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posts the trip filter with pageNum set to index and a page size of 20; caseEnd is always
     * "true". Callbacks run off the UI thread, so every view and list change goes through
     * runOnUiThread.
     */
    private void initdata() {
        HashMap<String, String> map = new HashMap<>();
        map.put("startAdcode", adcodes);
        map.put("caseEnd", String.valueOf(true));
        map.put("endLat", endLats);
        map.put("endLng", endLngs);
        map.put("pageNum", String.valueOf(index));
        map.put("startLat", startLats);
        map.put("endAdcode", endAdcodes);
        map.put("startLng", startLngs);
        map.put("pageSize", "20");
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/getSameJourneyList", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // result and message are read before any UI work. If either is missing, a
                    // JSONException is caught here, and the spinner and the list stay as they
                    // were.
                    String result = res.getString("result");
                    String message = res.getString("message");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // index is read when the response is handled, not when the request was
                            // sent. So the value set by the latest refresh or load-more decides
                            // whether this response replaces the list.
                            if (String.valueOf(index).equals("1")) {
                                list.clear();
                            }
                            if (result.equals("true")) {
                                try {
                                    // If result is "true" but data is null, the spinner closes,
                                    // and the placeholder replaces the list only while index is 1
                                    // or less.
                                    if (!res.isNull("data")) {
                                        JSONArray records = res.getJSONObject("data").getJSONArray("records");
                                        // A non-empty page hides the placeholder and appends rows.
                                        // An empty page shows the placeholder only on the first
                                        // page, so running out of pages while scrolling keeps the
                                        // loaded rows visible.
                                        if (records.length() > 0) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);
                                            // Every record must have all the keys read below. A
                                            // missing key throws, which drops the rest of the page
                                            // and skips notifyDataSetChanged, though rows already
                                            // added stay in list.
                                            for (int i = 0; i < records.length(); i++) {
                                                JSONObject record = records.getJSONObject(i);
                                                RecordsBean recordsBean = new RecordsBean();
                                                recordsBean.setMainOrderId(record.getString("mainOrderId"));
                                                recordsBean.setStartAddr(record.getString("startAddr"));
                                                recordsBean.setEndAddr(record.getString("endAddr"));
                                                recordsBean.setStartTime(record.getString("startTime"));
                                                recordsBean.setStartDay(record.getString("startDay"));
                                                // maxPeopleNum sets the carpool-type label in the
                                                // adapter, and needPeopleNum limits the seat buttons
                                                // in showNumber. A needPeopleNum of 0 stops the join
                                                // flow with a toast.
                                                recordsBean.setMaxPeopleNum(record.getInt("maxPeopleNum"));
                                                recordsBean.setNeedPeopleNum(record.getInt("needPeopleNum"));
                                                recordsBean.setOrderStatus(record.getInt("mainOrderStatus"));
                                                recordsBean.setDistance(record.getDouble("distance"));
                                                recordsBean.setStartDateTime(record.getString("startDateTime"));
                                                recordsBean.setEndDateTime(record.getString("endDateTime"));
                                                recordsBean.setEnddistance(record.getDouble("endDistance"));
                                                JSONArray userNames = record.getJSONArray("userNames");
                                                JSONArray userHeadImgs = record.getJSONArray("userHeadImgs");
                                                // A new list for each record, so beans do not share
                                                // one. The setter runs inside the loop, so a record
                                                // with no names never gets a list set and keeps what
                                                // RecordsBean starts with.
                                                list_name = new ArrayList<>();
                                                list_name.clear();
                                                for (int j = 0; j < userNames.length(); j++) {
                                                    String name_string = userNames.getString(j);
                                                    list_name.add(name_string);
                                                    recordsBean.setUserNames(list_name);
                                                }
                                                // Same pattern for the avatar URLs. The adapter
                                                // later uses the size of this list to choose which
                                                // detail screen to open.
                                                list_img = new ArrayList<>();
                                                list_img.clear();
                                                for (int k = 0; k < userHeadImgs.length(); k++) {
                                                    String string_img = userHeadImgs.getString(k);
                                                    Log.e("TAG", "run: " + string_img);
                                                    list_img.add(string_img);
                                                    recordsBean.setUserHeadImgs(list_img);
                                                }
                                                list.add(recordsBean);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else if (index <= 1) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    place_rl.setVisibility(View.VISIBLE);
                                                    stroke_rv.setVisibility(View.GONE);
                                                }
                                            });

                                        }
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (index <= 1) {
                                            place_rl.setVisibility(View.VISIBLE);
                                            stroke_rv.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A result other than "true" shows the placeholder on any page and
                                // hides rows that were already loaded.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                place_rl.setVisibility(View.VISIBLE);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A transport failure switches the placeholder to the network image and hides the
            // list, whichever page was loading. No code in this fragment sets place_img back to
            // another image.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        place_rl.setVisibility(View.VISIBLE);
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Visibility hint callback. Once initView has run (type is 1), each call that reports the page
     * as visible reloads using the current index without resetting it to 1.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1 && getUserVisibleHint()) {
            initdata();
        }
    }

    /**
     * Every resume reloads from page 1, which replaces any rows added by load-more.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resetting index first makes the response replace list. Without it, a resume after
        // load-more would request the current page again and append those rows a second time.
        index = 1;
        initdata();
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Builds the bottom sheet where the rider picks a seat count, ticks special cases and, for a
     * proxy booking, types the passenger's phone. Each sheet starts with peopleNum 1 and no
     * special cases.
     * Only as many seat buttons show as needpeoplenum allows, for values 1 to 3. Any other value
     * leaves the buttons as the layout has them.
     */
    private void showNumber(String startTime, String endTime, String mainorderId, int maxnum, int needpeoplenum) {
        peopleNum = 1;
        exceptionCase = null;
        View dialog_number = View.inflate(getActivity(), R.layout.carpool_number_of_passengers, null);
        // Full-width focusable sheet anchored at the bottom of llActMain. Outside taps do not
        // close it, so it is closed by its close icons or the confirm button.
        PopupWindow pw_number = new PopupWindow(dialog_number, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_number.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        pw_number.setFocusable(true);
        pw_number.setOutsideTouchable(false);
        pw_number.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw_number.setAnimationStyle(R.style.BottomDialog_Animation);
        pw_number.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);
        // Dims the host window to 0.4 alpha while the sheet is open. The dismiss listener restores
        // 1.0 however the sheet closes.
        chageWindown(0.4f);
        pw_number.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1.0f);
            }
        });
        ImageView iv_number = (ImageView) dialog_number.findViewById(R.id.iv_number);
        Button carpool_bt_determine = (Button) dialog_number.findViewById(R.id.carpool_bt_determine);
        Button button_one = (Button) dialog_number.findViewById(R.id.button_one);
        Button button_two = (Button) dialog_number.findViewById(R.id.button_two);
        Button button_three = (Button) dialog_number.findViewById(R.id.button_three);
        CheckBox check_special_one = (CheckBox) dialog_number.findViewById(R.id.check_special_one);
        CheckBox check_special_two = (CheckBox) dialog_number.findViewById(R.id.check_special_two);
        CheckBox check_special_three = (CheckBox) dialog_number.findViewById(R.id.check_special_three);
        ImageView iv_cancel = (ImageView) dialog_number.findViewById(R.id.iv_cancel);
        EditText edit_phone = (EditText) dialog_number.findViewById(R.id.edit_phone);
        LinearLayout linear_phone = (LinearLayout) dialog_number.findViewById(R.id.linear_phone);
        RelativeLayout relative_baby = (RelativeLayout) dialog_number.findViewById(R.id.relative_baby);
        RelativeLayout relative_behalf = (RelativeLayout) dialog_number.findViewById(R.id.relative_behalf);
        // callcaller "0" hides the proxy section and iv_cancel, leaving iv_number as the close
        // control. "1" shows the phone field and hides iv_number, leaving iv_cancel. Any other
        // value keeps the layout defaults.
        if (callcaller.equals("0")) {
            relative_behalf.setVisibility(View.GONE);
            iv_cancel.setVisibility(View.GONE);
        } else if (callcaller.equals("1")) {
            relative_behalf.setVisibility(View.VISIBLE);
            linear_phone.setVisibility(View.VISIBLE);
            edit_phone.setVisibility(View.VISIBLE);
            iv_number.setVisibility(View.GONE);
        }
        // No button is highlighted here, so confirming without tapping a seat button sends
        // peopleNum 1.
        if (needpeoplenum == 1) {
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.GONE);
            button_three.setVisibility(View.GONE);
        } else if (needpeoplenum == 2) {
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.VISIBLE);
            button_three.setVisibility(View.GONE);
        } else if (needpeoplenum == 3) {
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.VISIBLE);
            button_three.setVisibility(View.VISIBLE);
        }
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once exactly eleven characters are typed, the length the
                // confirm check requires.
                if (edit_phone.length() == 11 && edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissing because the sheet's window is about to
                // close while the phone field may still hold focus.
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
                if (pw_number != null) {
                    pw_number.dismiss();
                }
            }
        });
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pw_number != null) {
                    pw_number.dismiss();
                }
            }
        });
        // Ticking box one records "0" and shows relative_baby. If another box is already ticked,
        // its code is joined in order: with box two ticked the value is "0,1", and with only box
        // three ticked it is "0,2". With both ticked this still gives "0,1", and the confirm
        // handler sets "0,1,2".
        check_special_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_special_one.isChecked()) {
                    exceptionCase = "0";
                    relative_baby.setVisibility(View.VISIBLE);
                    if (check_special_two.isChecked()) {
                        exceptionCase = "0,1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "0,2";
                    }
                } else {
                    if (!check_special_one.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "2";
                    }
                    if (check_special_two.isChecked() && check_special_three.isChecked()) {
                        exceptionCase = "1,2";
                    }
                    relative_baby.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Ticking box two gives "1", or "0,1" when box one is ticked, or "1,2" when only box three
        // is. With boxes one and three both ticked the result is "0,1", and the all-three value is
        // set at confirm.
        check_special_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_special_two.isChecked()) {
                    exceptionCase = "1";
                    if (check_special_one.isChecked()) {
                        exceptionCase = "0,1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "1,2";
                    }
                } else {
                    if (!check_special_two.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_one.isChecked()) {
                        exceptionCase = "0";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "2";
                    }
                    if (check_special_one.isChecked() && check_special_three.isChecked()) {
                        exceptionCase = "0,2";
                    }
                }
            }
        });
        // Ticking box three gives "2", "1,2" when box two is ticked (whether or not box one is),
        // or "0,2" when only box one is.
        check_special_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_special_three.isChecked()) {
                    exceptionCase = "2";
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1,2";
                    } else if (check_special_one.isChecked()) {
                        exceptionCase = "0,2";
                    }
                } else {
                    if (!check_special_three.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1";
                    } else if (check_special_one.isChecked()) {
                        exceptionCase = "0";
                    }
                    if (check_special_one.isChecked() && check_special_two.isChecked()) {
                        exceptionCase = "0,1";
                    }
                }
            }
        });
        // Debounced with the shared lastClick. When the phone field is visible, the checks run in
        // order: empty after trimming, raw length not 11, then isMobileNO on the untrimmed text.
        // The first failure shows a toast and keeps the sheet open.
        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (edit_phone.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请输入乘车人联系方式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edit_phone.getVisibility() == View.VISIBLE && edit_phone.length() != 11) {
                    Toast.makeText(getActivity(), "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edit_phone.getVisibility() == View.VISIBLE && !isMobileNO(edit_phone.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入正确的手机号格式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (edit_phone.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
                // The sheet closes before the confirm request, so a server error only appears as a
                // toast over the list.
                if (pw_number != null) {
                    pw_number.dismiss();
                }
                // Only here is the three-box value set. The box handlers produce at most two
                // codes.
                if (check_special_one.isChecked() && check_special_two.isChecked() && check_special_three.isChecked()) {
                    exceptionCase = "0,1,2";
                }
                // When the phone field is hidden, an empty string is passed, and
                // initDetermineorder only sends it when callcaller is "1".
                initDetermineorder(startTime, endTime, mainorderId, maxnum, edit_phone.getText().toString().trim());

            }
        });
        // Each seat button sets peopleNum to its count, turns itself green and turns the other two
        // white. Because lastClick is shared, a seat tap right after any other accepted tap is
        // ignored.
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 1;
                button_one.setBackgroundResource(R.drawable.carpool_green);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_one.setTextColor(Color.parseColor("#5ECC26"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 2;
                button_two.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_two.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 3;
                button_three.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
            }
        });
    }

    /**
     * Posts the trip, seat count, special cases and the chosen group as joinOrderId to the confirm
     * endpoint. The phone parameter is the rider's number and hides the field of the same name, so
     * the account phone is sent as this.phone. A "true" result with data opens payment, and
     * anything else shows the server message.
     */
    private void initDetermineorder(String startTime, String endTime, String mainorderId, int maxnum, String phone
    ) {
        HashMap<String, String> map = new HashMap<>();
        map.put("endAdcode", endAdcodes);
        map.put("endAddressDetails", endAddressDetailss);
        map.put("endLat", String.valueOf(endLats));
        map.put("endAdcodeName", endAdcodeNames);
        map.put("endLng", String.valueOf(endLngs));
        map.put("startAdcode", adcodes);
        map.put("startAdcodeName", startAdcodeNames);
        map.put("startLng", String.valueOf(startLngs));
        map.put("startAddressDetails", startAddressDetailss);
        map.put("startLat", String.valueOf(startLats));
        // Leave times are sent only when the row has them. They come from the row's startDateTime
        // and endDateTime.
        if (endTime != null) {
            map.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            map.put("startLeaveTime", startTime);
        }
        map.put("orderMaxPeopleNum", String.valueOf(maxnum));
        // isProxy follows callcaller, and riderPhone is added only for "1". Any other callcaller
        // value sends neither key.
        if (callcaller.equals("0")) {
            map.put("isProxy", "0");
        } else if (callcaller.equals("1")) {
            map.put("isProxy", "1");
            map.put("riderPhone", phone);
        }
        map.put("mileage", mileages);
        map.put("orderSource", "0");
        map.put("peopleNum", String.valueOf(peopleNum));
        map.put("phone", this.phone);
        map.put("prepareOrderType", "1");
        map.put("joinOrderId", mainorderId);
        // If no box was ticked, exceptionCase is still null and the key is left out.
        if (exceptionCase != null) {
            map.put("exceptionCase", exceptionCase);
        }
        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/confirm", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            final String amount = data.getString("amount");
                            // This peopleNum is a String from the response and hides the int
                            // field. Only the fare popup uses it.
                            final String peopleNum = data.getString("peopleNum");
                            final String carPeopleType = data.getString("carPeopleType");
                            final String cost = data.getString("cost");
                            final String mileage = data.getString("mileage");
                            final String preOrderId = data.getString("preOrderId");
                            // getInt throws if fareProportion is missing or not a number. The
                            // catch below then skips both the pay dialog and the popup.
                            int fareProportion = data.getInt("fareProportion");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showpay runs first so the dialog exists.
                                    // initSearchPopupWindow then builds a fresh popu_pay, which
                                    // the rules icon reads only when tapped.
                                    showpay(amount, preOrderId);
                                    initSearchPopupWindow(peopleNum, carPeopleType, cost, mileage, fareProportion);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a bottom dialog that cannot be cancelled, showing amount and two mutually exclusive
     * payment boxes. Pressing pay posts orderId and amount, with payTypeStr "1" when the WeChat
     * box is ticked and "0" otherwise. It stores the payOrderDto ids from the response and starts
     * the matching SDK. The dialog is kept in dialog_pay so the payment success paths can close
     * it.
     */
    private void showpay(String amount, final String orderId) {
        dialog_pay = new Dialog(getActivity());
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_pay.setContentView(R.layout.carpool_pay);
        dialog_pay.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        final ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = (Button) dialog_pay.findViewById(R.id.carpool_bt_pay);
        final CheckBox pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
        final CheckBox pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
        TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);
        // A null amount leaves the price text from the layout.
        if (amount != null) {
            pay_price.setText(amount);
        }
        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_pay != null) {
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            }
        });
        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button uses a 1000 ms window on the shared lastClick, twice as long as
                // the other controls.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // wxLogin only shows a toast when WeChat is missing, so no pay request is sent
                // then.
                if (pay_wechat.isChecked()) {
                    wxLogin();
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        return;
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("amount", amount);
                // If neither box is ticked, the request goes out as type "0", the same as Alipay,
                // and the response is handled on the Alipay branch.
                if (pay_wechat.isChecked()) {
                    map.put("payTypeStr", "1");
                } else {
                    map.put("payTypeStr", "0");
                }
                map.put("payWayStr", "0");
                map.put("phone", phone);
                NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/pay", map, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The box is read again when the response arrives, so the
                                        // branch follows the box state at that moment, not at the
                                        // time of the tap.
                                        if (pay_wechat.isChecked()) {
                                            try {
                                                // Fields from the WeChat body map onto PayReq, with
                                                // partnerid going to partnerId and noncestr to
                                                // nonceStr. The ids are stored before sendReq so
                                                // that a later Code event can post them to callBack.
                                                JSONObject data = res.getJSONObject("data");
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                String mch_id = data.getJSONObject("body").getString("partnerid");
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                final PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                MyApplication.mWXapi.sendReq(request);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // The Alipay body is the order string passed to
                                                // payV2. payV2 blocks until the payment finishes, so
                                                // it runs on a new thread and returns its result map
                                                // to mHandler as SDK_PAY_FLAG.
                                                final String orderInfo = res.getJSONObject("data").getString("body");
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                Runnable payRunnable = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        PayTask alipay = new PayTask(getActivity());
                                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                                        Message msg = new Message();
                                                        msg.what = SDK_PAY_FLAG;
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                };
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
        // Whatever state the tap leaves, WeChat ends up ticked and Alipay unticked, so a second
        // tap cannot clear the choice. The Alipay handler below does the same the other way round.
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_wechat.isChecked()) {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                } else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pay_alipay.isChecked()) {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                } else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        pay_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the fare popup under the rules icon. The popup was built by
                // initSearchPopupWindow right after this dialog.
                popu_pay.showAsDropDown(pay_rules);
            }
        });
        // Because the dialog is not cancellable, back presses and outside taps leave it open. Only
        // iv_pay or a payment success path closes it.
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }

    /**
     * Confirmation prompt used when canRemoteShare returns "1", showing the server message. The
     * confirm button closes the prompt and opens showNumber for the row at position, and the other
     * two controls only close it.
     */
    private void initwhethercancel(String message,
                                   final List<RecordsBean> list, final int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.prompt);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        Button button_determine = (Button) dialog.findViewById(R.id.button_determine);
        Button button_manymore = (Button) dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);
        cancel_text.setText(message);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                // Row values are read when the button is pressed, so a reload in between can put a
                // different group at this position.
                showNumber(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), list.get(position).getNeedPeopleNum());

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Builds the fare breakdown but does not show it; the rules icon in showpay does. The amount
     * line shows the formula, not a product: mileage 10, cost 2, fareProportion 80 and peopleNum 1
     * give 10*2*80%*1 after the label.
     */
    private void initSearchPopupWindow(String peopleNum, String carPeopleType, String cost, String mileage, int fareProportion) {
        LayoutInflater manager = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentview = manager.inflate(R.layout.carpool_popu_pay,
                null);
        TextView carpool_unitprice = contentview.findViewById(R.id.carpool_unitprice);
        TextView carpool_milage = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        // The content view must be focusable to receive the key events that the back-key listener
        // below handles.
        contentview.setFocusable(true);
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        popu_pay.setFocusable(true);
        popu_pay.setOutsideTouchable(false);
        carpool_unitprice.setText("单价：" + cost + "元/km");
        carpool_milage.setText("里程数：" + mileage + "km");
        carpool_number.setText("乘车人数：" + peopleNum + "人");
        carpool_type.setText("拼车类型:" + carPeopleType + "人拼");
        carpool_order_amount.setText("订单金额=" + mileage + "*" + cost + "*" + fareProportion + "%*" + peopleNum);
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the popup and the event is consumed. All other keys are
                // passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows one card per RecordsBean, each with nested horizontal lists of avatars and names. Row
     * taps and the action button first post findMainOrderStatus and act fully only on status "0".
     * As an inner class, the adapter reads the fragment's lastClick, callcaller and address fields
     * directly.
     */
    public class EndFragmentAdapter extends RecyclerView.Adapter<EndFragmentAdapter.ViewHolder> {

        Context context;
        List<RecordsBean> list;
        String whetherOrders, oneselfids, phone, startLats, startLngs, endLats, endlngs;

        public EndFragmentAdapter(Context context, List<RecordsBean> list,
                                  String whetherOrders, String oneselfids, String phone, String startLats, String startLngs, String endLats
                , String endlngs) {
            this.context = context;
            this.list = list;
            this.whetherOrders = whetherOrders;
            this.oneselfids = oneselfids;
            this.phone = phone;
            this.startLats = startLats;
            this.startLngs = startLngs;
            this.endLats = endLats;
            this.endlngs = endlngs;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_layout, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Holders are kept out of the recycle pool. The nested adapters below are only set
            // when none exists, so each holder keeps the avatars and names from its first bind.
            holder.setIsRecyclable(false);
            // The label set here is what the button handler compares later to choose between
            // joining and replacing, so changing the text changes which request runs.
            if (whetherOrders.equals("0")) {
                holder.button_examine.setText("加入拼团");
            } else if (whetherOrders.equals("1")) {
                holder.button_examine.setText("更换拼团");
            }
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            // Distances are printed as the raw double, so 2 km shows as 2.0 before the km suffix.
            holder.distance.setText("距您" + list.get(position).getDistance() + "km");
            holder.text_enddistance.setText("距您" + list.get(position).getEnddistance() + "km");
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "出发");
            holder.number.setText("还差" + list.get(position).getNeedPeopleNum() + "人");
            // Only group sizes 2, 3 and 4 set a type label. Any other size leaves the view's
            // existing text.
            if (list.get(position).getMaxPeopleNum() == 2) {
                holder.carpooltype.setText("豪华拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 3) {
                holder.carpooltype.setText("小资拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 4) {
                holder.carpooltype.setText("经济拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            }
            if (holder.recyclerview_img.getLayoutManager() == null) {
                // A horizontal manager that cannot scroll lays the avatars out in a fixed row, and
                // horizontal drags are left to the parent.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_img.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_img.getAdapter() == null) {
                endImgAdapter mImgadapter = new endImgAdapter(context, list.get(position).getUserHeadImgs());
                holder.recyclerview_img.setAdapter(mImgadapter);
            }
            // Every avatar after the first gets a left offset of -30 px so the avatars overlap.
            // The decoration is added on each bind of this holder.
            holder.recyclerview_img.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (((parent.getChildPosition(view)) != 0)) {
                        outRect.left = -30;
                    }
                }
            });
            if (holder.recyclerview_name.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_name.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_name.getAdapter() == null) {
                endNameAdapter mNamdadapter = new endNameAdapter(context, list.get(position).getUserNames());
                holder.recyclerview_name.setAdapter(mNamdadapter);
            }
            // After the debounce, posts the group's status. Status "0" opens the single-member
            // screen when there is one avatar and the joined-group screen when there are two or
            // more; an empty avatar list opens nothing. Statuses 1 to 4 and 5 or 6 show two
            // different toasts, and other values do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> mapstatus = new HashMap<>();
                    mapstatus.put("mainOrderId", list.get(position).getMainOrderId());
                    mapstatus.put("phone", phone);
                    NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/findMainOrderStatus", mapstatus, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    // getString also returns numeric JSON values as text, so a
                                    // numeric status of 0 matches "0".
                                    String data = res.getString("data");
                                    if (data.equals("0")) {
                                        ArrayList<String> sublist = list.get(position).getUserHeadImgs();
                                        if (sublist.size() != 0) {
                                            if (sublist.size() == 1) {
                                                Intent intent = new Intent(getActivity(), StartOneDetailsActivity.class);
                                                // The extras carry the whole trip so the detail
                                                // screen can continue booking. "list" with "ending"
                                                // is only sent here, and "type" "1" only to the
                                                // other screen.
                                                intent.putExtra("startLats", startLats);
                                                intent.putExtra("startLngs", startLngs);
                                                intent.putExtra("endLats", endLats);
                                                intent.putExtra("endLngs", endLngs);
                                                intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders", whetherOrders);
                                                intent.putExtra("callcaller", callcaller);
                                                intent.putExtra("endAdcode", endAdcodes);
                                                intent.putExtra("endAddressDetailss", endAddressDetailss);
                                                intent.putExtra("endAdcodeNames", endAdcodeNames);
                                                intent.putExtra("adcodes", adcodes);
                                                intent.putExtra("startAdcodeNames", startAdcodeNames);
                                                intent.putExtra("startAddressDetailss", startAddressDetailss);
                                                intent.putExtra("oneselfid", oneselfids);
                                                intent.putExtra("mileages", mileages);
                                                intent.putExtra("list", "ending");
                                                context.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(context, JoinInDetailsActivity.class);
                                                intent.putExtra("startLats", startLats);
                                                intent.putExtra("startLngs", startLngs);
                                                intent.putExtra("endLats", endLats);
                                                intent.putExtra("endLngs", endLngs);
                                                intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders", whetherOrders);
                                                intent.putExtra("type", "1");
                                                intent.putExtra("callcaller", callcaller);
                                                intent.putExtra("endAdcode", endAdcodes);
                                                intent.putExtra("endAddressDetailss", endAddressDetailss);
                                                intent.putExtra("endAdcodeNames", endAdcodeNames);
                                                intent.putExtra("adcodes", adcodes);
                                                intent.putExtra("startAdcodeNames", startAdcodeNames);
                                                intent.putExtra("startAddressDetailss", startAddressDetailss);
                                                intent.putExtra("oneselfid", oneselfids);
                                                intent.putExtra("mileages", mileages);
                                                context.startActivity(intent);
                                            }
                                        }
                                    } else if (data.equals("1") || data.equals("2") || data.equals("3") || data.equals("4")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已拼成", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (data.equals("5") || data.equals("6")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已失效", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
            // The nested lists would otherwise take the tap. On finger-up this forwards a click to
            // the row, and returning false still lets the list handle the event.
            holder.recyclerview_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });
            holder.recyclerview_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });

            // Same debounce and status request as the row tap. For status "0" with seats left, the
            // label chooses the path: joining calls canRemoteShare with the trip start point, and
            // changing calls preReplace with the rider's own order id and this group as replaceId.
            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> mapStatus = new HashMap<>();
                    mapStatus.put("mainOrderId", list.get(position).getMainOrderId());
                    mapStatus.put("phone", phone);
                    NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/findMainOrderStatus", mapStatus, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    if (data.equals("0")) {
                                        // needPeopleNum comes from the last list load, not from
                                        // this status response.
                                        if (list.get(position).getNeedPeopleNum() == 0) {
                                            Toast.makeText(context, "座位不足", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (holder.button_examine.getText().toString().trim().equals("加入拼团")) {
                                                HashMap<String, String> map1 = new HashMap<>();
                                                map1.put("lat", startLats);
                                                map1.put("lng", startLngs);
                                                map1.put("mainOrderId", list.get(position).getMainOrderId());
                                                map1.put("phone", phone);
                                                NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/canRemoteShare", map1, context, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            String message = res.getString("message");
                                                            // canRemoteShare data "0" opens the seat sheet
                                                            // directly, "1" asks first with the server message,
                                                            // and "2" only shows that message. Other values do
                                                            // nothing.
                                                            if (result.equals("true")) {
                                                                final String data = res.getString("data");
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (data.equals("0")) {
                                                                            showNumber(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), list.get(position).getNeedPeopleNum());
                                                                        } else if (data.equals("1")) {
                                                                            initwhethercancel(message, list, position);
                                                                        } else if (data.equals("2")) {
                                                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else if (holder.button_examine.getText().toString().equals("更换拼团")) {
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("orderId", oneselfids);
                                                map.put("phone", phone);
                                                map.put("replaceId", list.get(position).getMainOrderId());
                                                // A successful preReplace returns the same fields as
                                                // confirm and goes to the same pay dialog and fare
                                                // popup, without the seat sheet.
                                                NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/preReplace", map, context, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            String message = res.getString("message");
                                                            if (result.equals("true")) {
                                                                if (!res.isNull("data")) {
                                                                    JSONObject data = res.getJSONObject("data");
                                                                    final String amount = data.getString("amount");
                                                                    final String peopleNum = data.getString("peopleNum");
                                                                    final String carPeopleType = data.getString("carPeopleType");
                                                                    final String cost = data.getString("cost");
                                                                    final String mileage = data.getString("mileage");
                                                                    final String preOrderId = data.getString("preOrderId");
                                                                    int fareProportion = data.getInt("fareProportion");
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            showpay(amount, preOrderId);
                                                                            initSearchPopupWindow(peopleNum, carPeopleType, cost, mileage, fareProportion);
                                                                        }
                                                                    });
                                                                } else if (res.isNull("data")) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
                                    } else if (data.equals("1") || data.equals("2") || data.equals("3") || data.equals("4")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已拼成", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (data.equals("5") || data.equals("6")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView startaddress;
            private TextView endaddress;
            private TextView distance;
            private TextView time;
            private TextView number;
            private Button button_examine;
            private TextView carpooltype;
            private RecyclerView recyclerview_img;
            private RecyclerView recyclerview_name;
            private TextView text_enddistance;

            public ViewHolder(View itemView) {
                super(itemView);
                startaddress = itemView.findViewById(R.id.startaddress);
                endaddress = itemView.findViewById(R.id.endaddress);
                distance = itemView.findViewById(R.id.distance);
                time = itemView.findViewById(R.id.time);
                number = itemView.findViewById(R.id.number);
                button_examine = itemView.findViewById(R.id.button_examine);
                carpooltype = itemView.findViewById(R.id.carpooltype);
                recyclerview_img = itemView.findViewById(R.id.recyclerview_img);
                recyclerview_name = itemView.findViewById(R.id.recyclerview_name);
                text_enddistance = itemView.findViewById(R.id.text_enddistance);
            }
        }
    }

    /**
     * Shows a group's member names in a row. When there is more than one name, each name, the last
     * one included, is followed by the list separator; a single name is shown on its own.
     */
    public class endNameAdapter extends RecyclerView.Adapter<endNameAdapter.ViewHolder> {

        Context context;
        List<String> list_name;

        public endNameAdapter(Context context, List<String> list_name) {
            this.context = context;
            this.list_name = list_name;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_name, parent, false);
            ViewHolder hodler_name = new ViewHolder(inflate);
            return hodler_name;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setIsRecyclable(false);
            if (list_name.size() > 1) {
                holder.name.setText(list_name.get(position) + "、");
            } else {
                holder.name.setText(list_name.get(0));
            }
        }

        @Override
        public int getItemCount() {
            return list_name.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * Loads each avatar URL with Glide into a circular view. The logo drawable is shown while
     * loading, for a null URL, and when loading fails.
     */
    public class endImgAdapter extends RecyclerView.Adapter<endImgAdapter.ViewHolder> {

        Context context;
        List<String> list_img;

        public endImgAdapter(Context context, List<String> list_img) {
            this.context = context;
            this.list_img = list_img;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_img, parent, false);
            ViewHolder holder_img = new ViewHolder(inflate);
            return holder_img;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setIsRecyclable(false);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .fallback(R.drawable.logo_image)
                    .error(R.drawable.logo_image);
            Glide.with(context).load(list_img.get(position)).apply(options).into(holder.avatar_img);
        }

        @Override
        public int getItemCount() {
            return list_img.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private CircleImageView avatar_img;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar_img = itemView.findViewById(R.id.avatar_img);
            }
        }
    }

    /**
     * Runs on the main thread for each Code posted on EventBus. Code "0" closes the pay dialog
     * and, when the pay response stored both ids, posts them to callBack with a spinner. Success
     * with data opens CarpoolFailureDetailsActivity with type "2" for join mode or "3" for change
     * mode, then posts "dropout" on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        if (message.getCode().equals("0")) {
            if (dialog_pay != null) {
                dialog_pay.dismiss();
                dialog_pay.cancel();
            }
            // Without both ids nothing is sent, so a Code "0" that arrives before any pay response
            // only closes the dialog.
            if (mainorderId != null && payOrderId != null) {
                HashMap<String, String> map = new HashMap<>();
                if (mainorderId != null) {
                    map.put("orderId", mainorderId);
                }
                if (payOrderId != null) {
                    map.put("payOrderId", payOrderId);
                }
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                }
                NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/callBack", map, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            final String message = res.getString("message");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    // The returned main and sub order ids become string extras for
                                    // the details screen, which the returned data identifies, not
                                    // the ids stored earlier.
                                    final long mainOrderId = res.getJSONObject("data").getLong("mainOrderId");
                                    final long subOrderId = res.getJSONObject("data").getLong("subOrderId");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            // If whetherOrders is neither "0" nor "1", the spinner
                                            // closes and no screen opens.
                                            if (whetherOrders.equals("0")) {
                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                intent.putExtra("type", "2");
                                                getActivity().startActivity(intent);
                                                EventBus.getDefault().post("dropout");
                                            } else if (whetherOrders.equals("1")) {
                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                intent.putExtra("type", "3");
                                                getActivity().startActivity(intent);
                                                EventBus.getDefault().post("dropout");
                                            }
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * SDK_PAY_FLAG is the msg.what value the Alipay worker thread uses, and SDK_AUTH_FLAG selects
     * the authorization branch of mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (dialog_pay != null) {
                            dialog_pay.dismiss();
                            dialog_pay.cancel();
                        }
                        // Same callBack flow as onGetMessage, but each id is added only if it is
                        // set, and the request is sent even when both are null.
                        HashMap<String, String> map = new HashMap<>();
                        if (mainorderId != null) {
                            map.put("orderId", mainorderId);
                        }
                        if (payOrderId != null) {
                            map.put("payOrderId", payOrderId);
                        }
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                            loadingDialog.show();
                        }
                        NetworkUtils.sendPost("https://api.rideshare.example/userCarpool/order/callBack", map, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    String result = res.getString("result");
                                    final String message = res.getString("message");
                                    if (result.equals("true")) {
                                        if (!res.isNull("data")) {
                                            final long mainOrderId = res.getJSONObject("data").getLong("mainOrderId");
                                            final long subOrderId = res.getJSONObject("data").getLong("subOrderId");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    if (whetherOrders.equals("0")) {
                                                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                        intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                        intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                        intent.putExtra("type", "2");
                                                        getActivity().startActivity(intent);
                                                        EventBus.getDefault().post("dropout");
                                                    } else if (whetherOrders.equals("1")) {
                                                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                        intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                        intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                        intent.putExtra("type", "3");
                                                        getActivity().startActivity(intent);
                                                        EventBus.getDefault().post("dropout");
                                                    }
                                                }
                                            });
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Any status other than 9000 leaves the pay dialog open with no message, so
                    // the rider can press pay again.
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // An authorization result only logs on success or shows a toast on
                        // failure. It does not change any state of the fragment.
                        Log.i("StartFragment", "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void wxLogin() {
        // Its only effect is the centered toast when the WeChat app is missing. The pay handler
        // checks again to decide whether to stop.
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(getActivity(), "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

    }

    //改变窗口透明度
    private void chageWindown(float v) {
        // Sets the whole host window's alpha, 0.4 while the seat sheet is open and 1.0 after it
        // closes. FLAG_DIM_BEHIND is added on both calls and is not cleared.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = v;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 判断字符串是否符合手机号码格式
     */
    public static boolean isMobileNO(String mobileNums) {
        // A valid number is a three-character prefix from the listed groups followed by eight
        // digits, eleven characters in all. 13x and 18x take any third digit, 15x any third
        // character but 4, 14x takes 5, 7 or 9, 16x takes 6 or 8, 17x takes 0, 1, 3, 5, 6, 7 or 8,
        // and 19x any third digit. For example, a number starting 154 or 172 is rejected. Empty or
        // null input returns false before the pattern is tried.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(16[6,8])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

}
