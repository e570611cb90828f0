/*
 * Lists wallet transaction records. Each row shows a title, an amount and a pay time, plus an icon
 * and amount colour chosen from the record type. Callers add records with addObj and empty the
 * list with clear, and must notify the RecyclerView afterwards. A tap on a row's clickable
 * container reports its position and record to the listener given to the constructor, reading the
 * adapter's list through the inner ViewHolder class.
 */
package com.quarilor.consumer_android.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.RunningwaterBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
    List<RunningwaterBean> list = new LinkedList<>();
    BtnOnClickListener btnOnClickListener;

    public WalletAdapter(BtnOnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    public void clear() {
        list.clear();
    }

    public void addObj(RunningwaterBean runningwaterBean) {
        list.add(runningwaterBean);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_layout, parent, false);
        return new ViewHolder(v, btnOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull WalletAdapter.ViewHolder holder, int position) {
        // A non-recyclable holder keeps the icon and colour set below from carrying over to
        // another record.
        holder.setIsRecyclable(false);
        holder.tv_title.setText(list.get(position).getListTitle());//标题
        holder.tv_money.setText(list.get(position).getListMoney());//金额
        holder.tv_time.setText(list.get(position).getPayTime());//时间

        String recordType = list.get(position).getRecordType();
        // Switching on a null String throws NullPointerException, so a record without a type fails
        // binding. Types other than "0" to "3" match no case and leave the icon and amount colour
        // as the layout sets them.
        switch (recordType) {
            case "0":
                //0：支出
                holder.img_icon.setImageResource(R.drawable.ic_expenditure);
                // Type "0" is an expenditure and gets the expenditure icon with a dark grey
                // #333333 amount.
                holder.tv_money.setTextColor(Color.parseColor("#333333"));
                break;

            case "1":
            // Types "1", "2" and "3" fall through to the same refund icon and orange #F5AF2C
            // amount.
            case "2":
            case "3":
                //1-3：退款
                holder.img_icon.setImageResource(R.drawable.ic_refund);
                holder.tv_money.setTextColor(Color.parseColor("#F5AF2C"));
                break;
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        BtnOnClickListener btnOnClickListener;
        private final TextView tv_title/*收入/支出*/
                ,tv_time /*时间*/
                ,tv_money/*金额*/;
        private final ImageView img_icon;

        public ViewHolder(View itemView, BtnOnClickListener btnOnClickListener) {
            super(itemView);
            this.btnOnClickListener = btnOnClickListener;
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_money = itemView.findViewById(R.id.tv_money);
            img_icon = itemView.findViewById(R.id.img_icon);


            // The row container, not the individual text views, receives the tap.
            RelativeLayout relative_onclick = itemView.findViewById(R.id.relative_onclick);

            relative_onclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing is reported; otherwise the row's laid-out
                    // position and record go to the listener.
                    if (list.size() == 0) return;

                    btnOnClickListener.onItemClick(getLayoutPosition(), list.get(getLayoutPosition()));
                }
            });


        }
    }
}
