/*
 * Shows a carpool complaint form: a fixed, fully expanded two-level list of complaint reasons
 * grouped under three categories, plus a free-text remark box. Ticking reasons changes the che
 * flag on the shared ComplaintSon objects in list, and the adapter caps the ticks at three. On
 * submit, initsubmit reads those same objects, joins the ticked names with commas and POSTs them
 * with the remark, the order ids from the launching Intent and the phone from preferences. A reply
 * with code 1 returns result 200 to the caller and closes the screen.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintFather;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.CustomExpandableListView;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order ids come from the launching Intent, and phone comes from preferences in intiView. All
 * three go into the submit map as they are, including null when an extra or the stored phone is
 * missing.
 */
public class CarpoolComplaintActivity extends BaseActivity {
    private CustomExpandableListView expandableListView;
    private String mainOrderId, subOrderId, phone;
    private EditText edit_complaint;
    /**
     * One inner list per category, in the same order as the parent list built in initdata. The
     * adapter receives this same object, so ticks made in the list are what initsubmit later
     * reads.
     */
    private List<List<ComplaintSon>> list;
    private List<String> list_string = new ArrayList<>();
    /**
     * Both buffers are reused across submits and are reset at the start of initsubmit, so a second
     * tap does not append to the first one's names.
     */
    StringBuffer stringBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_complaint);

        Intent intent = getIntent();
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }
        intiView();
    }

    /**
     * Reads the phone from the "transition" preferences, which gives null if it was never stored.
     * It then wires the back and submit buttons and builds the list through initdata.
     */
    private void intiView() {
        SharedPreferences preferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = preferences.getString("phone", null);
        RelativeLayout back = findViewById(R.id.back);
        Button button_submit = findViewById(R.id.button_submit);
        expandableListView = findViewById(R.id.expandableListView);
        edit_complaint = findViewById(R.id.feedback_et);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when the remark has non-blank text; either way the
                // screen closes without sending anything.
                if (!TextUtils.isEmpty(edit_complaint.getText().toString().trim())) {
                    InputMethodManager manager = (InputMethodManager) CarpoolComplaintActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(edit_complaint.getWindowToken(), 0);
                    }
                }
                finish();
            }
        });
        initdata();
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initsubmit();
            }
        });
    }

    /**
     * Builds three parent categories and three child lists in matching order. Group index i in the
     * adapter pairs list_father.get(i) with list.get(i), so adding a category means adding to both
     * lists at the same position. Every child starts with che 0 (unticked).
     */
    private void initdata() {
        //创建父列表
        List<ComplaintFather> list_father = new ArrayList<>();
        list_father.add(new ComplaintFather("安全类", R.drawable.safety));
        list_father.add(new ComplaintFather("纠纷类", R.drawable.dispute));
        list_father.add(new ComplaintFather("服务类", R.drawable.service_image));

        //创建子列表
        list = new ArrayList<>();

        List<ComplaintSon> list_Safety = new ArrayList<>();
        list_Safety.add(new ComplaintSon("饮酒驾驶", 0));
        list_Safety.add(new ComplaintSon("危险或超速驾驶", 0));
        list_Safety.add(new ComplaintSon("乙方责任事故", 0));
        list_Safety.add(new ComplaintSon("开车接/打手机", 0));
        list_Safety.add(new ComplaintSon("开车抽烟", 0));
        list_Safety.add(new ComplaintSon("非正式上岗人员", 0));
        list_Safety.add(new ComplaintSon("未配备有效消防器材", 0));
        List<ComplaintSon> list_Dispute = new ArrayList<>();
        list_Dispute.add(new ComplaintSon("绕路行驶", 0));
        list_Dispute.add(new ComplaintSon("费用纠纷（多收费，强求要求线下付款等）", 0));
        list_Dispute.add(new ComplaintSon("遗失物品不归还", 0));
        list_Dispute.add(new ComplaintSon("威胁、骚扰、报复乘客", 0));
        List<ComplaintSon> list_Service = new ArrayList<>();
        list_Service.add(new ComplaintSon("素质问题（开车抽烟、车外抛物、吐痰等）", 0));
        list_Service.add(new ComplaintSon("卫生问题（个人卫生、车内环境差）", 0));
        list_Service.add(new ComplaintSon("无正当理由拒载", 0));
        list_Service.add(new ComplaintSon("拖延出行时间/迟到时间长", 0));
        list_Service.add(new ComplaintSon("对行程路线不熟悉", 0));
        list.add(list_Safety);
        list.add(list_Dispute);
        list.add(list_Service);
        //取消前面自带的箭头
        expandableListView.setGroupIndicator(null);
        //自定义适配器
        CustomExpandableListViewAdapter adapter = new CustomExpandableListViewAdapter(this, list_father, list);
        //为ExpandableListView加载适配器
        expandableListView.setAdapter(adapter);
        //全部默认展开
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Every group is expanded once here. Group headers have no toggle of their own (see
            // getGroupView).
            expandableListView.expandGroup(i);
        }
        //输入问题描述光标问题
        edit_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the remark box makes it focusable and focused, then opens the keyboard
                // through hideKeyBoard with hide set to false.
                edit_complaint.setFocusableInTouchMode(true);
                edit_complaint.requestFocus();
                edit_complaint.requestFocusFromTouch();
                //弹出键盘
                hideKeyBoard(edit_complaint, false);
            }
        });
    }

    private void initsubmit() {
        list_string.clear();
        stringBuffer.setLength(0);
        boolean isCheck = false;
        // Scans every category in list order and collects the names whose che is 1, so the joined
        // type string follows display order, not tick order.
        for (int j = 0; j < list.size(); j++) {
            List<ComplaintSon> people = list.get(j);
            for (int k = 0; k < people.size(); k++) {
                ComplaintSon person = people.get(k);
                if (person.getChe()==1){
                    isCheck=true;
                    list_string.add(person.getName());
                }
            }
        }
        // Joins the names with a comma between them and none at the end. For example, ticked names
        // A and B give "A,B", and no ticks gives an empty string.
        for (int i = 0; i < list_string.size(); i++) {

            if (i == list_string.size() - 1) {
                stringBuffer.append(list_string.get(i));
            } else {
                stringBuffer.append(list_string.get(i)).append(",");
            }


        }
        Log.e("TAG", "initsubmit: ---------" + stringBuffer.toString());
        // Submit is refused only when no reason is ticked and the remark box is blank. Either one
        // alone is enough.
        if (isCheck==false&&TextUtils.isEmpty(edit_complaint.getText().toString().trim())){
            ToastUtils.showToast(this,"请选择投诉类型或者输入投诉原因");
            return;
        }
        if (!TextUtils.isEmpty(edit_complaint.getText().toString().trim())) {
            InputMethodManager manager = (InputMethodManager) CarpoolComplaintActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(edit_complaint.getWindowToken(), 0);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("mainOrderId", mainOrderId);
        map.put("subOrderId", subOrderId);
        map.put("type", stringBuffer.toString());
        map.put("remark", edit_complaint.getText().toString().trim());
        // The map sends type (the joined names, possibly empty) and remark (trimmed, possibly
        // empty). The earlier guard ensures at least one of them is non-empty.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/complaint", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    // message is read before code is checked, so a reply without it throws,
                    // reaches the catch below and shows nothing even when code is 1.
                    String message = res.getString("message");
                    if (result == 1) {
                        // The callback's UI work is posted to the main thread through
                        // runOnUiThread before it touches views.
                        CarpoolComplaintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolComplaintActivity.this, message);
                                edit_complaint.setText("");
                                Intent intent1 = new Intent(CarpoolComplaintActivity.this, CarpoolSuccess1Activity.class);
                                intent1.putExtra("logo", "2");
                                // Only the result code 200 and the "logo" extra "2" reach the
                                // caller; the caller decides what to do with them.
                                setResult(200, intent1);
                                finish();
                            }
                        });
                    } else {
                        CarpoolComplaintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolComplaintActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the user gets no toast and stays on the
                    // form.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Adapter over the activity's parent and child lists. Holds references to those lists rather
     * than copies, so its tick changes are the activity's data. number counts the ticks made
     * through its rows.
     */
    public class CustomExpandableListViewAdapter extends BaseExpandableListAdapter {
        Context context;
        List<ComplaintFather> list_father;
        List<List<ComplaintSon>> list;
        //限制选择(超过3个不能继续点击)
        int number = 0;

        public CustomExpandableListViewAdapter(CarpoolComplaintActivity context, List<ComplaintFather> list_father, List<List<ComplaintSon>> list) {
            this.context = context;
            this.list_father = list_father;
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return list_father.size();
        }

        //获得某个父项的子项数目
        @Override
        public int getChildrenCount(int i) {
            return list.get(i).size();
        }

        //获得某个父项
        @Override
        public Object getGroup(int i) {
            return list_father.get(i);
        }

        //获得某个父项的某个子项
        @Override
        public Object getChild(int i, int i1) {
            return list.get(i).get(i1);
        }

        //获得父项的id
        @Override
        public long getGroupId(int i) {
            return i;
        }

        //获得子项的id
        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        //根据相应的id是否不变返回true，否则返回false
        @Override
        public boolean hasStableIds() {
            return true;
        }

        //每个ExpandableListView组的视图
        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            // Group rows are recycled: a new view is inflated and tagged with a ViewHolder only
            // when none is passed in, otherwise the tagged holder is reused.
            ViewHolder holder = null;
            //判断view是否回收，没有回收则加载布局，回收的话直接使用，目的在于节省加载的时间，和缓存有点类似
            if (view == null) {
                //加载布局，转换视图
                view = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_first, null);
                holder = new ViewHolder();
                //实例化
                holder.title = view.findViewById(R.id.title);
                holder.first_image = view.findViewById(R.id.first_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Image and title are set on every call because a recycled view may still show another
            // group's values.
            holder.first_image.setImageResource(list_father.get(i).getImage());
            //设置值
            holder.title.setText(list_father.get(i).getTitle());
            // Any click listener left on a reused group view is removed; the groups are expanded
            // once in initdata rather than toggled here.
            view.setOnClickListener(null);
            return view;
        }

        @Override
        public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                //加载布局，转换视图
                view = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder = new ViewHolder();
                //实例化
                holder.name = view.findViewById(R.id.name);
                holder.box = view.findViewById(R.id.box);
                // The child layout fills name, box and Singlebox. The group layout fills
                // first_image and title, so each ViewHolder uses only one of these two field sets.
                holder.Singlebox = view.findViewById(R.id.Singlebox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //设置里面子列表值和选中状态
            holder.name.setText(list.get(i).get(i1).getName());
            // The checkbox is set from che in both branches because a recycled row would otherwise
            // keep the previous child's checked state.
            Integer selectFlag = list.get(i).get(i1).getChe();
            if (selectFlag == 0) {
                //没有选中
                holder.box.setChecked(false);
            } else {
                //选中
                holder.box.setChecked(true);
            }
            // The whole row handles taps. With three already ticked, tapping an unticked row only
            // shows a toast. Tapping a ticked row clears it (for example 3 down to 2), and tapping
            // an unticked row when fewer than three are ticked sets it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (number >= 3 && list.get(i).get(i1).getChe() == 0) {
                        //当已经选完全部并且继续点击
                        ToastUtils.showToast(CarpoolComplaintActivity.this, "最多只能只能选择三个投诉原因");
                    } else if (list.get(i).get(i1).getChe() == 1) {
                        //当存在已经选择的对象，继续点击取消
                        list.get(i).get(i1).setChe(0);
                        number--;
                    } else {
                        //未选择状态，点击选择
                        list.get(i).get(i1).setChe(1);
                        number++;
                    }
                    // Redraws the visible rows so each checkbox matches the che value just
                    // changed.
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        //当选择子节点的时候，调用该方法
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        /**
         * One holder class serves both row layouts; fields the inflated layout does not fill stay
         * null.
         */
        class ViewHolder {
            ImageView first_image;
            TextView title;

            TextView name;
            CheckBox box;
            RelativeLayout Singlebox;
        }
    }

    /**
     * With hide set to true it hides the keyboard for v's window, otherwise it asks to show the
     * keyboard for v. getSystemService is cast and used without a null check here.
     */
    private void hideKeyBoard(View v, boolean hide) {
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }
}
