/*
 * Shows goods entries as RecyclerView rows, each with a title and a Glide-loaded image, and passes
 * taps back to the caller through two listener interfaces. Callers fill list_bean with AddObj or
 * empty it with clear. Neither method notifies the RecyclerView, so the caller must send the
 * change notification afterwards. onCreateViewHolder inflates a row and wires its click handlers
 * once, and onBindViewHolder writes the entry at that position into the row. ViewHolder is an
 * inner class, so its handlers read the same list_bean the adapter binds from.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Entity.GoodsIndex;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.Interface.PhoneOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    /**
     * The reference is final, so AddObj and clear change the contents in place and the click
     * handlers see the current list.
     */
    final List<GoodsIndex.GoodsIndexBean> list_bean = new LinkedList<>();
    BtnOnClickListener itemOnClickListener;
    PhoneOnClickListener phoneOnClickListener;
    Context context;

    public MainAdapter(Context context, BtnOnClickListener itemOnClickListener, PhoneOnClickListener phoneOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
        this.phoneOnClickListener = phoneOnClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row root's layout params are applied.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainfragment_item_layout, parent, false);
        return new ViewHolder(v, itemOnClickListener, phoneOnClickListener);
    }


    public void AddObj(GoodsIndex.GoodsIndexBean consultBean) {
        list_bean.add(consultBean);
    }

    public void clear() {
        this.list_bean.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull MainAdapter.ViewHolder holder, int position) {
        try {
            // A non-recyclable holder is not reused for another position, so the views bound here
            // are not overwritten by later binds.
            holder.setIsRecyclable(false);
            holder.title.setText(list_bean.get(position).getTitle());

            // The same drawable serves as placeholder while loading and as the image when the load
            // fails.
            Glide.with(context).load(list_bean.get(position).getImage()).centerCrop()
                    .error(R.drawable.img_error)
                    .placeholder(R.drawable.img_error)
                    .into(holder.img_label);
        } catch (Exception e) {
            // An exception while binding is only printed, leaving the row with whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list_bean.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        BtnOnClickListener itemOnClickListener;
        PhoneOnClickListener phoneOnClickListener;
        private final TextView title;
        private final ImageView img_label;

        public ViewHolder(View itemView, BtnOnClickListener itemOnClickListener, PhoneOnClickListener phoneOnClickListener) {
            super(itemView);
            this.itemOnClickListener = itemOnClickListener;
            this.phoneOnClickListener = phoneOnClickListener;
            title = itemView.findViewById(R.id.title);
            img_label = itemView.findViewById(R.id.img_label);
            TextView tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing is reported; otherwise the row's laid-out
                    // position and its entry go to the phone listener.
                    if (list_bean.size() == 0) return;
                    phoneOnClickListener.onItemPhoneClick(getLayoutPosition(), list_bean.get(getLayoutPosition()));
                }
            });
            img_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list_bean.size() == 0) return;


                    // A tap on the image reports the same position and entry, but to the item
                    // listener.
                    itemOnClickListener.onItemClick(getLayoutPosition(), list_bean.get(getLayoutPosition()));
                }
            });
        }
    }

}
