/*
 * Fills a vertical timeline list from ItineraryBean entries, showing each entry's status text and
 * time beside a dot with top and bottom connector lines. getView inflates a row only once, caches
 * its child views in a ViewHolder stored as the row's tag, and on reuse reads that holder back.
 * Every styling and text step then runs on each bind, overwriting whatever a recycled row showed
 * before. Item ids are simply the positions.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Entity.ItineraryBean;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

public class MessListAdapter extends BaseAdapter {
	private ArrayList<ItineraryBean> allContent;
	private Context context;
	private LayoutInflater layoutInflater;

	public MessListAdapter(Context context, ArrayList<ItineraryBean>mList) {
		this.allContent = mList;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allContent.size();
	}

	@Override
	public Object getItem(int position) {
		return allContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row is inflated without a parent view. The holder is then attached as the tag so
			// that later binds of this row skip the findViewById calls.
			convertView = layoutInflater.inflate(R.layout.item_express_data,
					null);
			viewHolder.viewTopLine = convertView.findViewById(R.id.view_top_line);
			viewHolder.ivExpresSpot = (ImageView) convertView
					.findViewById(R.id.iv_expres_spot);
			viewHolder.tvExpressText = (TextView) convertView
					.findViewById(R.id.tv_express_text);
			viewHolder.tvExpressTime = (TextView) convertView
					.findViewById(R.id.tv_express_time);
			viewHolder.view_bottom_line =   convertView.findViewById(R.id.view_bottom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


			// Every row gets the same gray dot and both connector lines visible, and these are set
			// again on each bind because the row may be a reused one.
			viewHolder.ivExpresSpot.setBackgroundResource(R.drawable.circle_grays);
			viewHolder.view_bottom_line.setVisibility(View.VISIBLE);
			viewHolder.viewTopLine.setVisibility(View.VISIBLE);
			//动态设置宽高
			ViewGroup.LayoutParams lp=viewHolder.ivExpresSpot.getLayoutParams();
			// LayoutParams sizes are raw pixels, so the dot is 30 by 30 pixels whatever the screen
			// density.
			lp.width = 30;
			lp.height = 30;
			viewHolder.ivExpresSpot.setLayoutParams(lp);



		//填充数据
		viewHolder.tvExpressText.setText(allContent.get(position).getStatus());

		// A null time becomes an empty string, so a recycled row does not keep showing the
		// previous entry's time.
		if (allContent.get(position).getTime() != null) {
			viewHolder.tvExpressTime.setText(allContent.get(position).getTime());
		} else {
			viewHolder.tvExpressTime.setText("");
		}

		return convertView;
	}
	static class ViewHolder {
		public View viewTopLine;
		private ImageView ivExpresSpot;
		private TextView tvExpressText;
		private TextView tvExpressTime;
		public View view_bottom_line;
	}
}
