/*
 * Shows listbean entries as timeline-style ListView rows, each with status text, a time, a grey
 * dot and top and bottom lines. Every row gets the same dot and line styling, reset on each bind
 * because rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Entity.listbean;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

public class MessListAdapter extends BaseAdapter {
    private ArrayList<listbean> allContent;
    private LayoutInflater layoutInflater;
    private Context context;
    public MessListAdapter(Context context, ArrayList<listbean> allContent){
        this.allContent = allContent;
        this.context=context;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return allContent.size();
    }

    @Override
    public Object getItem(int i) {
        return allContent.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
            //生成或复用每一行的view, 之后把view返回给ListView
            ViewHolder holder;
            // Inflates and looks up views only for a new row; recycled rows reuse the holder from
            // the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.item_express_data, null);
                holder.viewTopLine= (View)view.findViewById(R.id.view_top_line);
                holder.ivExpresSpot=(ImageView)view.findViewById(R.id.iv_expres_spot);
                holder.tvExpressText=(TextView)view.findViewById(R.id.tv_express_text);
                holder.tvExpressTime=(TextView)view.findViewById(R.id.tv_express_time);

                holder.view_bottom_line= (View)view.findViewById(R.id.view_bottom_line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

        // Styling is reset on each bind so a recycled row always starts with a grey dot and both
        // lines visible.
        holder.ivExpresSpot.setBackgroundResource(R.drawable.circle_grays);
        holder.view_bottom_line.setVisibility(View.VISIBLE);
        holder.viewTopLine.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = holder.ivExpresSpot.getLayoutParams();
        // LayoutParams sizes are in pixels, not dp, so the dot's on-screen size varies with screen
        // density.
        lp.width=30;
        lp.height=30;
        holder.ivExpresSpot.setLayoutParams(lp);
        holder.tvExpressText.setText(allContent.get(position).getStatus());
        // A null time gives empty text so a recycled row doesn't show the previous entry's time.
        if (allContent.get(position).getTime()!=null){
            holder.tvExpressTime.setText(allContent.get(position).getTime());
        } else {
            holder.tvExpressTime.setText("");
        }

        return view;
    }
    public class ViewHolder {
        public View viewTopLine;
        private ImageView ivExpresSpot;
        private TextView tvExpressText;
        private TextView tvExpressTime;
        public View view_bottom_line;
    }
}
