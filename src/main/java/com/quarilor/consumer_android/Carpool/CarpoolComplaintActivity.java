/*
 * Collects a carpool complaint by showing three fixed categories of reasons as checkable rows in
 * an expandable list, next to a free-text box. onCreate takes the two order ids from the launching
 * intent, then intiView wires the views and calls initdata, which builds the groups, their reasons
 * and the adapter. The adapter and initsubmit share the same Person objects, so a row the adapter
 * toggles is what initsubmit later finds checked. On submit, the checked reason names and the
 * trimmed text are posted with the stored phone and order ids. A "true" server result returns code
 * 200 to the caller and closes the screen.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.Toast;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.CustomExpandableListView;
import com.quarilor.consumer_android.Entity.Perfather;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolComplaintActivity extends BaseActivity {
    private CustomExpandableListView expandableListView;
    private RelativeLayout back;

    /**
     * Group headers (title plus icon). Index i here pairs with index i of list, so the two must be
     * filled in the same order.
     */
    private List<Perfather> list_father;
    /**
     * Reasons per group, parallel to list_father. Each Person's che value is 0 for unchecked and 1
     * for checked, and the adapter flips it on tap.
     */
    private List<List<Person>> list;
    private EditText edit_complaint;
    /**
     * Names of the checked reasons, cleared and rebuilt on every submit.
     */
    private List<String> list_string = new ArrayList<>();
    private String phone;
    private String mainOrderId;
    /**
     * Both ids come from the intent extras and are sent unchanged; they stay null when the extras
     * are absent.
     */
    private String subOrderId;
    private Button button_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_complaint);

        Intent intent = getIntent();
        if (null != intent) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }

        // Runs after setContentView so that findViewById can locate the views, and after the ids
        // are read.
        intiView();
    }

    private void intiView() {
        SharedPreferences sharedPreferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
        // Phone number saved in the "transition" preferences; null when it was never stored, and
        // posted as is.
        phone = sharedPreferences.getString("phone", null);

        back = (RelativeLayout) findViewById(R.id.back);
        button_submit = (Button) findViewById(R.id.button_submit);

        expandableListView = (CustomExpandableListView) findViewById(R.id.expandableListView);
        edit_complaint = (EditText) findViewById(R.id.feedback_et);

        // When the text box holds non-blank input the keyboard is assumed open, so it is closed
        // before the activity finishes.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回时如果输入框有内容，先收起键盘
                if (!TextUtils.isEmpty(edit_complaint.getText().toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_complaint.getWindowToken(), 0);
                }
                finish();
            }
        });
        // Called before the submit listener is set, so list is already built by the time
        // initsubmit can run.
        initdata();

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initsubmit();
            }
        });
    }

    private void initdata() {
        // 为List列表填充数据
        list_father = new ArrayList<Perfather>();
        // The order here (safety, dispute, service) must match the order in which the child lists
        // are added below.
        list_father.add(new Perfather("安全类", R.drawable.safety));
        list_father.add(new Perfather("纠纷类", R.drawable.dispute));
        list_father.add(new Perfather("服务类", R.drawable.service_image));

        list = new ArrayList<List<Person>>();
        // 为孩子List列表填充数据
        List<Person> list_Safety = new ArrayList<>();
        // Every reason starts with che 0 (unchecked), which matches the adapter's selection
        // counter starting at 0.
        list_Safety.add(new Person("饮酒驾驶", 0));
        list_Safety.add(new Person("危险或超速驾驶", 0));
        list_Safety.add(new Person("乙方责任事故", 0));
        list_Safety.add(new Person("开车接/打手机", 0));
        list_Safety.add(new Person("开车抽烟", 0));
        list_Safety.add(new Person("非正式上岗人员", 0));
        list_Safety.add(new Person("未配备有效消防器材", 0));

        List<Person> list_Dispute = new ArrayList<>();
        list_Dispute.add(new Person("绕路行驶", 0));
        list_Dispute.add(new Person("费用纠纷（多收费，强求要求线下付款等）", 0));
        list_Dispute.add(new Person("遗失物品不归还", 0));
        list_Dispute.add(new Person("威胁、骚扰、报复乘客", 0));

        List<Person> list_Service = new ArrayList<>();
        list_Service.add(new Person("素质问题（开车抽烟、车外抛物、吐痰等）", 0));
        list_Service.add(new Person("卫生问题（个人卫生、车内环境差）", 0));
        list_Service.add(new Person("无正当理由拒载", 0));
        list_Service.add(new Person("拖延出行时间/迟到时间长", 0));
        list_Service.add(new Person("对行程路线不熟悉", 0));

        // Adding in this order keeps list.get(i) aligned with list_father.get(i); swapping these
        // lines would show reasons under the wrong header.
        list.add(list_Safety);
        list.add(list_Dispute);
        list.add(list_Service);

        // 去掉伸缩列表自带的指示器
        expandableListView.setGroupIndicator(null);
        // 为伸缩列表填充数据
        final CustomExpandableListViewAdapter customExpandableListViewAdapter = new CustomExpandableListViewAdapter(this, list_father, list);
        expandableListView.setAdapter(customExpandableListViewAdapter);

        //将所有的list默认设置展开
        for (int i = 0; i < customExpandableListViewAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }

        //EditText获得焦点
        edit_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_complaint.setFocusableInTouchMode(true);
                edit_complaint.requestFocus();
                edit_complaint.requestFocusFromTouch();
                // 开启软键盘
                CarpoolComplaintActivity.this.hideKeyBoard(edit_complaint, false);
            }
        });

    }

    /*
            判断是否选中了类别
        */
    StringBuffer stringBuffer = new StringBuffer();

    /**
     * Walks every group's reasons to gather the checked names and joins them with commas. It
     * refuses to send when neither a reason nor any text is given; otherwise it posts the
     * complaint and handles the reply.
     */
    private void initsubmit() {
        list_string.clear();
        stringBuffer.setLength(0);
        // Becomes true once any reason in any group has che == 1.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            List<Person> people = list.get(i);
            for (int j = 0; j < people.size(); j++) {
                Person person = people.get(j);
                Integer che = person.getChe();
                if (che == 1) {
                    String name = person.getName();
                    flag = true;
                    list_string.add(name);
                }
            }
        }

        // Joins without a trailing comma, for example names A and B give "A,B" and a single name A
        // gives "A". With nothing checked the buffer stays empty.
        for (int i = 0; i < list_string.size(); i++) {
            if (i == list_string.size() - 1) {
                stringBuffer.append(list_string.get(i));
            } else {
                stringBuffer.append(list_string.get(i) + ",");
            }
        }

        Log.e("TAG", "initsubmit: ---------" + stringBuffer.toString());
        /*
                判断EidtText有没有输入内容
            */
        if (!(flag) && TextUtils.isEmpty(edit_complaint.getText().toString().trim())) {
            /*
                既没有选择类别也没有输入内容时提示
             */

            Toast toast = Toast.makeText(CarpoolComplaintActivity.this, "请选择投诉类型或者输入投述原因", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            //输入框有内容时收起键盘
            if (!TextUtils.isEmpty(edit_complaint.getText().toString().trim())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_complaint.getWindowToken(), 0);
            }
            //上传到服务器
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("mainOrderId", mainOrderId);
            map.put("subOrderId", subOrderId);
            map.put("type", stringBuffer.toString());
            map.put("remark",edit_complaint.getText().toString().trim());

            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/complaint", map,
                    this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                // Both fields are read before branching, so a reply missing either
                                // key ends in the catch below and shows nothing. The result is
                                // compared as the string "true".
                                String code = result.getString("result");
                                final String message = result.getString("message");

                                if (code.equals("true")){
                                    // Toasts, view changes and finish are posted with
                                    // runOnUiThread, so they run on the main thread whichever
                                    // thread delivers the callback.
                                    CarpoolComplaintActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //显示Toast数据
                                            Toast toast = Toast.makeText(CarpoolComplaintActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            //清空编辑框里面的数据
                                            edit_complaint.setText("");

                                            //返回结果给上一个页面
                                            Intent intent1 = new Intent(CarpoolComplaintActivity.this, CarpoolSuccess1Activity.class);
                                            intent1.putExtra("logo", "2");
                                            CarpoolComplaintActivity.this.setResult(200, intent1);
                                            finish();
                                        }
                                    });

                                }else {
                                    // On a non-"true" result the server message is shown and the
                                    // screen stays open with the input kept.
                                    CarpoolComplaintActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(CarpoolComplaintActivity.this, message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                // A parse failure is only printed, so the user gets no feedback
                                // and the screen stays as it is.
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * Hides the keyboard with HIDE_NOT_ALWAYS when isHide is true, otherwise asks the input method
     * to show it for v.
     */
    private void hideKeyBoard(View v, boolean isHide) {
        if (isHide) {// 隐藏软键盘
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {// 开启软键盘
            if (!isHide) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
            }
        }
    }

    /**
     * 伸缩列表的数据适配器
     */
    public class CustomExpandableListViewAdapter extends BaseExpandableListAdapter {
        Context context;
        List<Perfather> list_father;
        List<List<Person>> list;
        /**
         * Checked-reason count across all groups. It is correct only because every Person starts
         * at 0 and che changes only through the click listener below.
         */
        int number = 0;

        //创建构造器
        public CustomExpandableListViewAdapter(CarpoolComplaintActivity context, List<Perfather> perfather, List<List<Person>> list) {
            super();
            this.context = context;
            this.list_father = perfather;
            this.list = list;
        }

        // 返回父列表个数
        @Override
        public int getGroupCount() {
            return list_father.size();
        }

        // 返回子列表个数
        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if the group index has no entry in list, so both lists must keep the same
            // length.
            return list.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_father.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids; the data never changes shape after initdata, so they stay
            // stable as hasStableIds claims.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // 获取父列表要显示的图标和标题
            ViewHolder holder_father;
            // A recycled row keeps its ViewHolder in its tag, so the lookups are done only once,
            // when the row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_first, null);
                holder_father = new ViewHolder();
                holder_father.title = (TextView) convertView.findViewById(R.id.title);
                holder_father.first_image = (ImageView) convertView.findViewById(R.id.first_image);

                convertView.setTag(holder_father);
            } else {
                holder_father = (ViewHolder) convertView.getTag();
            }

            holder_father.first_image.setImageResource(list_father.get(groupPosition).getImage());
            holder_father.title.setText(list_father.get(groupPosition).getTitle());

            // Setting a listener, even null, marks the row clickable in Android, so the header row
            // takes the tap itself.
            convertView.setOnClickListener(null);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // 获取子列表要显示的名字和选中状态
            ViewHolder holder_children;
            // Same holder pattern as the group rows, using the name, box and Singlebox fields.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder_children = new ViewHolder();
                holder_children.name = (TextView) convertView.findViewById(R.id.name);
                holder_children.box = (CheckBox) convertView.findViewById(R.id.box);
                holder_children.Singlebox = (RelativeLayout) convertView.findViewById(R.id.Singlebox);
                convertView.setTag(holder_children);
            } else {
                holder_children = (ViewHolder) convertView.getTag();
            }

            holder_children.name.setText(list.get(groupPosition).get(childPosition).getName());
            //判断是否选中
            Integer che = list.get(groupPosition).get(childPosition).getChe();
            // Recycled rows keep the last box state, so it is set from the model on every bind;
            // otherwise a row could show another reason's tick.
            if (che == 0) {
                holder_children.box.setChecked(false);
            } else {
                holder_children.box.setChecked(true);
            }
            //解决选中的最多个数的限制
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With number at 3, tapping an unchecked reason only shows the limit toast,
                    // while tapping a checked one unchecks it and drops number to 2. Under 3, an
                    // unchecked tap checks it and raises the count.
                    if (number >= 3 && list.get(groupPosition).get(childPosition).getChe() == 0) {
                        Toast toast = Toast.makeText(CarpoolComplaintActivity.this, "最多选择3个投诉类型", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (list.get(groupPosition).get(childPosition).getChe() == 1) {
                        //取消选中，已选个数减一
                        list.get(groupPosition).get(childPosition).setChe(0);
                        number--;
                    } else {
                        //选中，已选个数加一
                        list.get(groupPosition).get(childPosition).setChe(1);
                        number++;
                    }
                    // Rebinds the visible rows so each checkbox redraws from the updated che
                    // value.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        // 子节点是否可选中
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * One holder type serves both row kinds: group rows fill title and first_image, and child
         * rows fill name, box and Singlebox.
         */
        class ViewHolder {
            TextView title;
            TextView name;

            ImageView first_image;
            CheckBox box;
            RelativeLayout Singlebox;
        }
    }
}
