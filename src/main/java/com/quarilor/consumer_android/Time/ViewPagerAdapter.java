/*
 * Supplies two ViewPager2 pages and builds a fresh picker into each page on every bind. Page 0
 * offers times from now to lastTime(). Page 1 offers times from the chosen start up to the earlier
 * of start plus intervalTime minutes and lastTime(). The start chosen on page 0 is kept in
 * startTime and reused by page 1 and by OnSuccess, so page 1 shows a picker only after page 0 has
 * reported a time. Every outcome goes to the ButtonOnClickLisenter, which the callbacks call
 * without a null check, so it must be set first.
 */
package com.quarilor.consumer_android.Time;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quarilor.consumer_android.R;

import java.util.Calendar;

/**
 * 拼车出发时间弹框的两页：第0页选最早出发时间，第1页选最晚出发时间。
 * 可选范围是今天起 appointmentDay 天内的营业时间；最晚出发时间不超过最早出发时间后 intervalTime 分钟。
 */
public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Business hours and minutes, and intervalTime in minutes. Values passed as strings become 0
     * when they don't parse.
     */
    private final int businessBeginHour;
    private final int businessEndHour;
    private final int appointmentDay;
    private final int businessEndMinute;
    private final int intervalTime;
    private final int businessBeginMinute;
    /**
     * The last start time from page 0. It is read back with DateFormatUtils.str2Long, so it has to
     * be in that "yyyy-MM-dd HH:mm" form.
     */
    private String startTime;
    private ButtonOnClickLisenter lisenter;

    public ViewPagerAdapter(Activity activity, ViewPager2 viewPager2, String businessBeginHour, String businessEndHour,
                            int appointmentDay, int businessEndMinute, String intervalTime, String businessBeginMinute) {
        this.activity = activity;
        this.businessBeginHour = toInt(businessBeginHour);
        this.businessEndHour = toInt(businessEndHour);
        this.appointmentDay = appointmentDay;
        this.businessEndMinute = businessEndMinute;
        this.intervalTime = toInt(intervalTime);
        this.businessBeginMinute = toInt(businessBeginMinute);
    }

    public void setClickLisenter(ButtonOnClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_time_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.time_page_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisenter.OnCancel();
            }
        });
        // A page can be bound more than once, page 1 after every new start time, so the old picker
        // is removed before the new one is added.
        holder.time_page_content.removeAllViews();
        // now serves both as page 0's lower bound and as its initial value.
        long now = System.currentTimeMillis();
        if (position == 0) {
            holder.time_page_title.setText("请选择最早出发时间");
            TimeStartPicker picker = new TimeStartPicker(activity);
            picker.setTimeDate(new TimeStartPicker.Callback() {
                @Override
                public void onTimeSelected(String time) {
                    // Stored before OnNext, so page 1, rebound from there, already sees the new
                    // start.
                    startTime = time;
                    lisenter.OnNext(time);
                }
            }, now, lastTime(), now, businessBeginHour, businessEndHour, businessEndMinute, businessBeginMinute);
            holder.time_page_content.addView(picker);
        } else {
            holder.time_page_title.setText("请选择最晚出发时间");
            // 最早出发时间选定后，OnNext 里 notifyItemChanged(1) 再绑定本页
            if (startTime == null) {
                // Leaving here shows page 1 with only its title and cancel button.
                return;
            }
            long begin = DateFormatUtils.str2Long(startTime);
            // With intervalTime 30 and a 09:00 start, the end is 09:30 unless the last bookable
            // moment is earlier. 0 or unparsable text leaves lastTime() as the only limit, and
            // 60000L keeps the product in long.
            long end = intervalTime > 0 ? Math.min(begin + intervalTime * 60000L, lastTime()) : lastTime();
            TimeEndPicker picker = new TimeEndPicker(activity);
            picker.setTimeDate(new TimeEndPicker.Callback() {
                @Override
                public void onTimeSelected(String time) {
                    lisenter.OnSuccess(startTime, time);
                }

                @Override
                public void onUp() {
                    lisenter.OnUp();
                }
            }, begin, end, begin, businessEndHour, businessEndMinute);
            holder.time_page_content.addView(picker);
        }
    }

    @Override
    public int getItemCount() {
        // Always two pages: earliest and latest departure.
        return 2;
    }

    //可预约的最后时刻：第 appointmentDay 天的营业结束时间（当天算第1天）
    private long lastTime() {
        Calendar calendar = Calendar.getInstance();
        // appointmentDay 3 adds two days, so with business end 22:30 the result is the day after
        // tomorrow at 22:30:00.000. A value of 1 or less stays on today.
        calendar.add(Calendar.DAY_OF_MONTH, Math.max(appointmentDay - 1, 0));
        calendar.set(Calendar.HOUR_OF_DAY, businessEndHour);
        calendar.set(Calendar.MINUTE, businessEndMinute);
        // Seconds and milliseconds are cleared so the bound falls exactly on the closing minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static int toInt(String value) {
        try {
            // A null value throws on trim and, like non-numeric text, is caught and yields 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView time_page_title;
        View time_page_cancel;
        FrameLayout time_page_content;

        ViewHolder(View itemView) {
            super(itemView);
            time_page_title = itemView.findViewById(R.id.time_page_title);
            time_page_cancel = itemView.findViewById(R.id.time_page_cancel);
            time_page_content = itemView.findViewById(R.id.time_page_content);
        }
    }

    public interface ButtonOnClickLisenter {
        void OnNext(String startTime);

        void OnUp();

        void OnCancel();

        void OnSuccess(String start, String end);
    }
}
