/*
 * Renders Store entries as ListView rows: name, opening hours, rating, an image loaded by Glide
 * and a "closed" overlay. The distance text depends on which constructor was used. When myCollect
 * is non-null, the distance is read as metres and switched to km once its integer part has more
 * than three digits. Otherwise a value whose text starts with "0" is scaled by 1000 into metres,
 * and any other value is shown as km with one decimal. Rows reuse convertView through a ViewHolder
 * stored in the view's tag.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDouble;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<Store> list;

    /**
     * Only whether this is null is ever checked; non-null selects the metre-based distance format.
     */
    private String myCollect;


    /**
     * Leaves myCollect null, which selects the km-based distance format.
     */
    public HomeAdapter(ArrayList<Store> list,Context context){
        this.context=context;
        this.list=list;
    }
    public HomeAdapter(ArrayList<Store> list,Context context,String myCollect){
        this.context=context;
        this.list=list;
        this.myCollect=myCollect;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is given, then stores the holder in the tag so reuse
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.home_item, null);
            holder.home_Item_name = (TextView) convertView.findViewById(R.id.home_Item_name);
            holder.home_Item_time = (TextView) convertView.findViewById(R.id.home_Item_time);
            holder.home_Item_Grade = (TextView) convertView.findViewById(R.id.home_Item_Grade);
            holder.home_Item_Distance = (TextView) convertView.findViewById(R.id.home_Item_Distance);
            holder.home_Item_img= (RoundImgView) convertView.findViewById(R.id.home_Item_img);
            holder.home_Item_img_closed= (RoundImgView) convertView.findViewById(R.id.home_Item_img_closed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shop status 0 hides the closed overlay and any other value shows it; both branches set
        // visibility because the row may be recycled.
        if (list.size()>0){
            if (list.get(position).getShopStatus() == 0){
                holder.home_Item_img_closed.setVisibility(View.GONE);
            }else{
                holder.home_Item_img_closed.setVisibility(View.VISIBLE);
            }
        }

        holder.home_Item_name.setText(list.get(position).getShopName());
        holder.home_Item_time.setText("营业时间 "+list.get(position).getBusinessStartTime()+"-"+list.get(position).getBusinessEndTime());
        // Concatenating with "" makes the value a String before it reaches setText.
        holder.home_Item_Grade.setText(""+list.get(position).getGiveMark());
        // The same icon is used while loading, when the image URL is null, and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_placeholder)
                .fallback(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder);
        Glide.with(context).load(list.get(position).getShopImage()).apply(options).into(holder.home_Item_img);
        if (list.get(position).getDistance()!=null){
            if (myCollect!=null){
                // Finds the decimal point in the Double's text; an index above 3 means at least
                // four integer digits. For example, 1234.5 gives index 4, then 1.2345 rounded up
                // to 1.3, so "1.3km".
                int i = list.get(position).getDistance().toString().indexOf('.');
                if(i>3){
                    BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance()/1000).setScale(1, RoundingMode.UP);
                    holder.home_Item_Distance.setText(bg.doubleValue()+"km");
                }else{
                    // For example, 123.2 rounds up to 124, prints as "124.0" and is cut at the
                    // point to "124m".
                    BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance()).setScale(0, RoundingMode.UP);
                    String distance=String.valueOf(bg.doubleValue());
                    String substring = distance.substring(0, distance.indexOf("."));
                    holder.home_Item_Distance.setText(substring+"m");
                }
            }else if(list.get(position).getDistance().toString().substring(0,1).equals("0")){
                BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance()).setScale(3, RoundingMode.UP);
                double mul = MyDouble.mul(bg.doubleValue(), 1000);
                String distance=String.valueOf(mul);
                String substring = distance.substring(0, distance.indexOf("."));
                holder.home_Item_Distance.setText(substring+"m");
            }else{
                // For example, 2.34 rounds up to 2.4, giving "2.4km".
                BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance().doubleValue()).setScale(1, RoundingMode.UP);
                holder.home_Item_Distance.setText(bg.doubleValue()+"km");
            }
        }else{
            // Cleared explicitly so a recycled row does not keep the previous shop's distance.
            holder.home_Item_Distance.setText("");
        }
        return convertView;
    }

    /**
     * Holds one row's views, kept in the row's tag.
     */
    class ViewHolder{
        private TextView home_Item_name;
        private TextView home_Item_time;
        private TextView home_Item_Grade;
        private TextView home_Item_Distance;
        private RoundImgView home_Item_img;
        private RoundImgView home_Item_img_closed;



    }
}
