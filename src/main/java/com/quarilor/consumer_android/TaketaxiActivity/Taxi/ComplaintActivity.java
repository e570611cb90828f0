/*
 * Shows complaint reasons in three collapsible groups and sends the one the user picked back to
 * the calling screen. onCreate sets the layout and calls initView, which wires the back and submit
 * buttons and then calls initData. initData builds the group titles and the matching child lists
 * and attaches them to the expandable list through the nested adapter. The adapter and the
 * activity share the same ComplaintSon objects: a tap on a child row or its check box clears the
 * che flag on every reason and sets it to 1 on the tapped one, so at most one reason is marked.
 * Submitting scans those flags and either shows a toast or finishes with result code 101 carrying
 * the chosen name.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends BaseActivity{
    /**
     * Name of the chosen reason, filled by initSubmit just before it is put into the result
     * intent.
     */
    private String name;
    private ExpandableListView expandableListView;   //显示数据
    /**
     * Group titles; the title at index i belongs to the children at list.get(i), so both lists
     * must stay in the same order.
     */
    public List<String> list_father;
    /**
     * Child reasons per group, each starting with che 0 (unchecked); the adapter changes these
     * objects in place and initSubmit reads them back.
     */
    private List<List<ComplaintSon>> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // initView also builds the data, because initData needs expandableListView to be looked up
        // first.
        initView();
    }

    private void initData(){
        list_father=new ArrayList<String>();//父列表数据
        list_father.add("安全类");
        list_father.add("纠纷类");
        list_father.add("服务类");
        list=new ArrayList<List<ComplaintSon>>();//子列表数据
        List<ComplaintSon> list_Safety=new ArrayList<>();
        list_Safety.add(new ComplaintSon("司机饮酒", 0));
        list_Safety.add(new ComplaintSon("危险或超速驾驶", 0));
        list_Safety.add(new ComplaintSon("己方责任事故", 0));
        list_Safety.add(new ComplaintSon("驾驶技术", 0));
        list_Safety.add(new ComplaintSon("开车接、打手机", 0));
        list_Safety.add(new ComplaintSon("开车抽烟", 0));
        list_Safety.add(new ComplaintSon("车外抛物、吐痰", 0));
        list_Safety.add(new ComplaintSon("非正式上岗人员", 0));
        list_Safety.add(new ComplaintSon("未配备有效消防器材", 0));
        List<ComplaintSon> list_Dispute=new ArrayList<>();
        list_Dispute.add(new ComplaintSon("绕路", 0));
        list_Dispute.add(new ComplaintSon("多收费", 0));
        list_Dispute.add(new ComplaintSon("强行要求线下付款", 0));
        list_Dispute.add(new ComplaintSon("不找零", 0));
        list_Dispute.add(new ComplaintSon("言语粗俗", 0));
        list_Dispute.add(new ComplaintSon("遗失物品不归还", 0));
        list_Dispute.add(new ComplaintSon("威胁、骚扰乘客", 0));
        list_Dispute.add(new ComplaintSon("报复乘客", 0));
        List<ComplaintSon> list_Service=new ArrayList<>();
        list_Service.add(new ComplaintSon("个人卫生", 0));
        list_Service.add(new ComplaintSon("车内卫生环境", 0));
        list_Service.add(new ComplaintSon("拒载", 0));
        list_Service.add(new ComplaintSon("骚扰客户", 0));
        list_Service.add(new ComplaintSon("拖延出行时间", 0));
        list_Service.add(new ComplaintSon("对行程路线不熟悉", 0));
        list_Service.add(new ComplaintSon("取消订单", 0));
        list_Service.add(new ComplaintSon("暗访抽查", 0));
        // Added in the same order as the titles, so these three child lists line up with group
        // indices 0, 1 and 2.
        list.add(list_Safety);
        list.add(list_Dispute);
        list.add(list_Service);
        MyExpandableListView adapter = new MyExpandableListView(ComplaintActivity.this,list_father,list);
        expandableListView.setAdapter(adapter);
        // Opens the first group on launch; the other groups start collapsed.
        expandableListView.expandGroup(0);

    }
    private void initView(){
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        Button button_submit = (Button) findViewById(R.id.button_submit);

        // Removes the built-in indicator because getGroupView draws its own up/down icon.
        expandableListView.setGroupIndicator(null);

        back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {//提交投诉
            @Override
            public void onClick(View v) {
                initSubmit();
            }
        });
        // Called last so the list view is already found when the adapter is attached to it.
        initData();
    }

    /**
     * Sets i to 1 when any reason has che 1 and keeps that reason's name; if several were marked,
     * the last one in group-then-child order would win, but the adapter's click handlers leave at
     * most one marked. With none marked, a toast asks the user to choose a reason and the screen
     * stays open.
     */
    private void initSubmit() {
        int i = 0;
        for (int j = 0; j < list.size(); j++) {
            List<ComplaintSon> people = list.get(j);
            for (int k = 0; k < people.size(); k++) {
                if (people.get(k).getChe() == 1) {
                    i = 1;
                    name=people.get(k).getName();
                }
            }
        }
        if(i == 0){
            ToastUtils.showToast(this,"请选择投诉原因");
        }else {
            Intent intent = new Intent(this,CallTaxiOrderActivity.class);
            intent.putExtra("list",name);
            // The chosen name travels under the extra key "list" with result code 101, and finish
            // returns it to the activity that started this one for a result.
            setResult(101,intent);
            finish();
        }

    }

    /**
     * Reads group titles and child reasons straight from the activity's lists and writes the
     * selection back into the child objects' che flags.
     */
    public static class MyExpandableListView extends BaseExpandableListAdapter {
     List<String> list_father;//父列表数据
     List<List<ComplaintSon>> list;//子列表数据
     Context context;
        //构造方法初始化数据
        public MyExpandableListView(ComplaintActivity context, List<String> list_father, List<List<ComplaintSon>> list) {
            this.context = context;
            this.list_father = list_father;
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return list_father.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
            // Ids are the positions themselves.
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
            ViewHolder parentHolder;
            if (convertView == null) {
                // Inflated only when no recycled view is offered; the holder is stored in the
                // view's tag so later binds skip findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.firstclass, null);
                parentHolder = new ViewHolder();
                parentHolder.name = (TextView) convertView.findViewById(R.id.name);
                parentHolder.iv_group = (ImageView) convertView.findViewById(R.id.iv_group);
                convertView.setTag(parentHolder);
            } else {
                parentHolder = (ViewHolder) convertView.getTag();
            }
            parentHolder.name.setText(list_father.get(groupPosition));
            //根据展开状态切换图标
            if (isExpanded) {
                parentHolder.iv_group.setImageResource(R.drawable.image_down);
            } else {
                parentHolder.iv_group.setImageResource(R.drawable.image_up);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder childHoler;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.secondlevel, null);
                childHoler = new ViewHolder();
                childHoler.name = (TextView) convertView.findViewById(R.id.name);
                childHoler.box = (CheckBox) convertView.findViewById(R.id.box);
                childHoler.Singlebox = (RelativeLayout) convertView.findViewById(R.id.Singlebox);
                //保存ViewHolder对象，把该对象交接给converView.
                convertView.setTag(childHoler);

            } else {
                //如果有缓存的话直接拿来使用
                childHoler = (ViewHolder) convertView.getTag();

            }
            childHoler.name.setText(list.get(groupPosition).get(childPosition).getName());
            // A che of 0 unchecks the box and any other value checks it, so a recycled row never
            // keeps the previous row's check state.
            Integer che = list.get(groupPosition).get(childPosition).getChe();
            if(che==0){
                childHoler.box.setChecked(false);
            }else {
                childHoler.box.setChecked(true);
            }
            // The listener is set on every bind, not only at inflation, because a recycled row may
            // now show a different child and the captured positions must match it. A click clears
            // che on every reason in every group and then sets 1 on this one. For example, tapping
            // child 1 of group 1 leaves only list.get(1).get(1) marked.
            childHoler.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < list.size(); i++) {
                        List<ComplaintSon> people = list.get(i);
                        for (int k = 0; k < people.size(); k++) {
                            people.get(k).setChe(0);
                        }
                    }
                        list.get(groupPosition).get(childPosition).setChe(1);
                        // Rebinds the visible rows so each check box reflects the new flags, which
                        // unchecks the previous choice.
                        notifyDataSetChanged();

                }
            });
            // Tapping anywhere on the row does the same single-choice update as tapping the check
            // box.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < list.size(); i++) {
                        List<ComplaintSon> people = list.get(i);
                        for (int k = 0; k < people.size(); k++) {
                            people.get(k).setChe(0);
                        }
                    }
                    list.get(groupPosition).get(childPosition).setChe(1);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;    //ExpandableListView条目允许被点击
        }

        /**
         * Shared by both row kinds: group rows fill name and iv_group, and child rows fill name,
         * box and Singlebox.
         */
        static class ViewHolder {
            ImageView iv_group;//图片
            TextView name;//名称
           CheckBox box;
            RelativeLayout Singlebox;
        }
    }
}
