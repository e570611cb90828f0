/*
 * Lists passenger names, one row per string, with a comma view shown after names when there is
 * more than one. Binding reads list_name, which is the caller's list held by reference, so size
 * checks and names follow its current contents. The row layout supplies both the name and comma
 * text views.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

public class NameAdapterlist extends RecyclerView.Adapter<NameAdapterlist.ViewHolder> {

    Context context;
    List<String> list_name;

    public NameAdapterlist(Context context, ArrayList<String> userNames) {
        this.context = context;
        this.list_name = userNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.startfragment_name, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder is kept out of the recycle pool. In the single-name branch the comma view is
        // left as the layout defines it.
        holder.setIsRecyclable(false);
        if (list_name.size()>1) {
            holder.comma.setVisibility(View.VISIBLE);
            // 多人时名字过长则截断
            if (list_name.get(position).length()>5) {
                String substring = list_name.get(position).substring(0, 4);
                    holder.name.setText(substring+"...");

            }else {
            holder.name.setText(list_name.get(position));
            }
        }else {
            holder.name.setText(list_name.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return list_name.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView comma;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            comma = (TextView) itemView.findViewById(R.id.comma);

        }
    }

}
