/*
 * Lists tasks as rows with a title and a points text, and reports a tap on a row to the listener
 * passed to the constructor. Callers add tasks with addObj and empty the list with clear, then
 * notify the RecyclerView themselves, because neither method does. ViewHolder is an inner class,
 * so its click handler reads the adapter's list.
 */
package com.quarilor.consumer_android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.TaskBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    List<TaskBean.Tasklist> list = new LinkedList<>();
    BtnOnClickListener itemOnClickListener;

    public TaskAdapter(BtnOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public void addObj(TaskBean.Tasklist task_list) {
        list.add(task_list);
    }

    public void clear() {
        list.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.taskadapter_layout, parent, false);
        return new ViewHolder(v, itemOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskAdapter.ViewHolder holder, int position) {
        // A non-recyclable holder keeps its bound text instead of being reused for another task.
        holder.setIsRecyclable(false);
        holder.tv_taskName.setText(list.get(position).getTitle());
        // The points text is shown as the entity provides it, with no formatting here.
        holder.tv_point.setText(list.get(position).getPointText());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_taskName, tv_point;
        BtnOnClickListener itemOnClickListener;

        public ViewHolder(View itemView, BtnOnClickListener itemOnClickListener) {
            super(itemView);

            RelativeLayout relative_task = itemView.findViewById(R.id.relative_task);
            tv_taskName = itemView.findViewById(R.id.tv_taskName);
            tv_point = itemView.findViewById(R.id.tv_point);
            this.itemOnClickListener = itemOnClickListener;
            // The whole row layout is the click target, not just its text views.
            relative_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing is reported; otherwise the row's laid-out
                    // position and task go to the listener.
                    if (list.size() == 0) return;

                    itemOnClickListener.onItemClick(getLayoutPosition(), list.get(getLayoutPosition()));
                }
            });
        }
    }
}
