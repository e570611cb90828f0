/*
 * Binds each photo URL in the shared list to a row image through Glide and wires the row's delete
 * button to the OnClicks callback. The list reference belongs to the caller, so after removing an
 * entry the caller must notify this adapter for the rows to redraw.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

/**
 * Photos picked for a review, one row each with a delete button. The list is the caller's own;
 * the delete button only reports the position through OnClicks, and the caller removes the photo.
 */
public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; getItemCount reads its size on every call.
     */
    private ArrayList<String> list;
    private Context context;
    /**
     * Optional; it stays null until setOnClicks is called, and until then delete taps are ignored.
     */
    private OnClicks onClicks;

    public EvaluateAdapter(ArrayList<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnClicks(OnClicks onClicks) {
        this.onClicks = onClicks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_evaluate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position)).into(holder.evaluate_item_img);
        holder.evaluate_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClicks != null) {
                    // getAdapterPosition is read at tap time rather than the bound position being
                    // captured, so a row shifted by an earlier removal reports its current index.
                    // While the adapter is mid-update it returns NO_POSITION (-1).
                    onClicks.setInfo(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * setInfo receives the current adapter position of the row whose delete button was tapped.
     */
    public interface OnClicks {
        void setInfo(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView evaluate_item_img;
        View evaluate_item_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            evaluate_item_img = itemView.findViewById(R.id.evaluate_item_img);
            evaluate_item_delete = itemView.findViewById(R.id.evaluate_item_delete);
        }
    }
}
