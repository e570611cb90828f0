package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import java.util.List;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    private List<Person> list_Safety;

    private String name;

    /**
     * 退费详情
     */
    private void showSelectStartTime(String payType, String refundTime, String refundReason,String refundMoney) {
        final Dialog dialog = new Dialog(this);
        /*初始化*/
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*设置动画效果*/
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Must come after requestWindowFeature, which Android rejects once content is set, and
        // before the findViewById lookups below.
        dialog.setContentView(R.layout.carpool_refund_record);//设置Dilog展示的界面
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置宽高
        dialog.getWindow().setGravity(Gravity.BOTTOM);//设置停靠的位置
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        TextView tv_money = dialog.findViewById(R.id.tv_money);
        TextView tv_refundmethod = dialog.findViewById(R.id.tv_refundmethod);
        TextView tv_refundReaso = dialog.findViewById(R.id.tv_refundReason);
        TextView tv_refundTime = dialog.findViewById(R.id.tv_refundTime);

        tv_refundTime.setText(refundTime);
        tv_refundReaso.setText(refundReason);
        // payType must not be null. "0" shows Alipay, "1" shows WeChat, and any other value,
        // including an empty string, shows balance.
        if (payType.equals("0")){
            tv_refundmethod.setText("支付宝");
        }else if (payType.equals("1")){
            tv_refundmethod.setText("微信");

        }else{
            tv_refundmethod.setText("余额");

        }
        // For example, "12.50" shows as "¥12.50". A null refundMoney shows as "¥null".
        tv_money.setText("¥"+refundMoney);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        Button button_determine = dialog.findViewById(R.id.button_determine);
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        dialog.show();

    }
    /**
     * List of Person rows where che 1 means checked and 0 means unchecked. It writes into the
     * Person objects of the list it was given, not into copies.
     */
    public class CancelAdapter1 extends BaseAdapter {

        Context context;
        List<Person> list_safety;

        public CancelAdapter1(Context context, List<Person> list_safety) {
            this.context = context;
            this.list_safety = list_safety;
        }


        @Override
        public int getCount() {
            return list_Safety.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                // With a null parent, the row layout's root layout params are ignored.
                view = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, null);
                holder = new ViewHolder();
                holder.box = view.findViewById(R.id.box);
                holder.name = view.findViewById(R.id.name);
                holder.linear = view.findViewById(R.id.linear);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(list_safety.get(i).getName());
            Integer che = list_safety.get(i).getChe();
            // getChe() is unboxed here, so a Person whose che is null throws a
            // NullPointerException. Any value other than 0 shows the row as checked.
            if (che == 0) {
                holder.box.setChecked(false);
            } else {
                holder.box.setChecked(true);
            }
            // Single selection: clear every row, then mark the tapped one
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int k = 0; k < list_safety.size(); k++) {
                        list_safety.get(k).setChe(0);
                    }
                    // i is the position this row was last bound to. The listener is replaced on
                    // every bind, so a recycled view never marks the row it showed before.
                    list_safety.get(i).setChe(1);
                    // Redraws every row, so the one that was checked before now shows unchecked.
                    notifyDataSetChanged();


                }
            });

            return view;
        }


        class ViewHolder {
            CheckBox box;
            LinearLayout linear;
            TextView name;
        }
    }
}
