/*
 * Lets the user pick an end time inside a begin–end window and a business closing hour, using five
 * PickerView wheels for year, month, day, hour and minute. setTimeDate must run first: it stores
 * the callback and bounds, rounds minutes to 5-minute steps, and fills the wheels through
 * initDateUnits and setSelectedTime. Filling runs as a chain from month to day, hour and minute,
 * each step clamping mSelectedTime into the range its parent allows before posting the next step.
 * onSelect parses a chosen label back into mSelectedTime and restarts the chain below that wheel.
 * The confirm button sends the formatted mSelectedTime to Callback.onTimeSelected, and the other
 * button calls onUp.
 */
package com.quarilor.consumer_android.Time;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quarilor.consumer_android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义日期、时间选择器
 */
public class TimeEndPicker extends LinearLayout implements PickerView.OnSelectListener {

    /**
     * Highest minute listed when the selected hour equals the business end hour; setTimeDate maps
     * a closing minute of 0 to 10, so that hour then shows 00, 05 and 10.
     */
    private int FORMINUTES = 0;
    /**
     * Hour compared against MAX_HOUR_UNIT when the minute list is built; setTimeDate,
     * linkageHourUnit and onSelect keep it in step with the hour wheel.
     */
    private int selectHour = 0;
    // 控制滚动单位
    private static final int SCROLL_UNIT_HOUR = 1;
    /**
     * Bit flags combined in mScrollUnits; the hour and minute linkage steps and setCanScroll test
     * them with a bitwise AND, and both bits are set from the start.
     */
    private static final int SCROLL_UNIT_MINUTE = 2;

    // 联动延时（ms）
    private static final long LINKAGE_DELAY_DEFAULT = 100;

    // 营业结束的小时
    private int MAX_HOUR_UNIT ;
    // 最大分钟数
    private static final int MAX_MINUTE_UNIT = 55;
    // 最大月份数
    private static final int MAX_MONTH_UNIT = 12;

    // 数据源
    private List<String> mYearUnits = new ArrayList<>();
    /**
     * Wheel labels: months are two-digit strings, days are whole dates from
     * DateFormatUtils.toLongDateString, hours end in 点 and minutes in 分; linkageDayUnit also uses
     * mMonthUnits as scratch while it walks every year.
     */
    private List<String> mMonthUnits = new ArrayList<>();
    private List<String> mDayUnits = new ArrayList<>();
    private List<String> mHourUnits = new ArrayList<>();
    private List<String> mMinuteUnits = new ArrayList<>();

    // 日期格式转换类
    private DecimalFormat mDecimalFormat = new DecimalFormat("00");


    private PickerView mDpvYear;
    private PickerView mDpvMonth;
    private PickerView mDpvDay;
    private PickerView mDpvHour;
    private PickerView mDpvMinute;

    private Context mContext;
    private Callback mCallback;

    /**
     * Read from mBeginTime after its minute is rounded up in setTimeDate; mBeginMonth is 1-based,
     * unlike Calendar.MONTH.
     */
    private int mBeginYear;
    private int mBeginMonth;
    private int mBeginDay;
    private int mBeginHour;
    private int mBeginMinute;

    /**
     * Read from mEndTime; mEndMinute is rounded to a 5-minute step, but mEndTime itself keeps the
     * given value, so the clamp in setSelectedTime uses the raw end.
     */
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    private int mEndHour;
    private int mEndMinute;

    // 可滚动的单位（时、分）
    private int mScrollUnits = SCROLL_UNIT_HOUR + SCROLL_UNIT_MINUTE;

    /**
     * Bounds for the clamp in setSelectedTime; they are created in setTimeDate, so any method that
     * reads them needs that call first.
     */
    private Calendar mBeginTime;
    private Calendar mEndTime;

    // 最终选择的时间
    private Calendar mSelectedTime;
    // 滑轮显示的时间
    private Calendar mShowTime;
    /**
     * Kept as a field, so when linkageMinuteUnit takes neither hour branch, the previous minute is
     * written back into mSelectedTime.
     */
    private int selectedMinute;

    /**
     * Inflates the layout and wires the wheels at once; the wheels stay empty until setTimeDate.
     */
    public TimeEndPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public TimeEndPicker(Context context) {
        // Delegates to the two-argument constructor with no attributes, which already inflates the
        // view.
        this(context, null);

        mContext = context;
    }

    private void initView(Context context) {
        View rootView = inflate(context, R.layout.dialog_time_picker_end, null);
        addView(rootView);

        mDpvDay = rootView.findViewById(R.id.dpv_day);
        // Every wheel reports to onSelect, which tells them apart by view id.
        mDpvDay.setOnSelectListener(this);

        mDpvHour = rootView.findViewById(R.id.dpv_hour);
        mDpvHour.setOnSelectListener(this);

        mDpvMinute = rootView.findViewById(R.id.dpv_minute);
        mDpvMinute.setOnSelectListener(this);

        mDpvYear = rootView.findViewById(R.id.dpv_year);
        mDpvYear.setOnSelectListener(this);
        mDpvMonth= rootView.findViewById(R.id.dpv_month);
        mDpvMonth.setOnSelectListener(this);


        rootView.findViewById(R.id.bt_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null){
                    mCallback.onUp();
                }
            }
        });

        rootView.findViewById(R.id.bt_end_ok).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads mSelectedTime, which exists only after setTimeDate; the string is whatever
                // DateFormatUtils.long2Str builds from its millis.
                if (mCallback != null) {
                    mCallback.onTimeSelected(DateFormatUtils.long2Str(mSelectedTime.getTimeInMillis(), true));
                }
            }
        });

    }

    /**
     * 必须在init后调用
     *
     * @param beginTimestamp 起始日期
     * @param endTimestamp   终止日期
     * @param showTimestamp  滑轮当前显示的时间
     * @param businessEndHour 营业结束的小时
     * @param businessEndMinute 营业结束的分钟，为0时按10处理
     */
    public void setTimeDate(Callback callback, long beginTimestamp, long endTimestamp, long showTimestamp, int businessEndHour,int businessEndMinute) {
        mCallback = callback;

        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(endTimestamp);
        mSelectedTime = Calendar.getInstance();
        MAX_HOUR_UNIT = businessEndHour;
        // Starts from the raw begin time; setSelectedTime later replaces it with the clamped show
        // time.
        mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        if(businessEndMinute == 0){
            FORMINUTES = 10;
        }else{
            FORMINUTES = businessEndMinute;
        }
        Log.e("TAG", "setTimeDate: ----------" + FORMINUTES);
        // Y-M-D H-m
        mBeginMinute = mBeginTime.get(Calendar.MINUTE);
        // Rounds up to the next 5-minute step strictly after the current minute: 12 gives 15, 15
        // gives 20 and 57 gives 60.
        mBeginMinute = mBeginMinute / 5 * 5 + 5;
        // Writing 60 into the lenient Calendar rolls it into the next hour, and past 23 into the
        // next day, so 10:57 becomes 11:00 and the hour and day read below already show that.
        mBeginTime.set(Calendar.MINUTE, mBeginMinute);
        mBeginHour = mBeginTime.get(Calendar.HOUR_OF_DAY);
        selectHour = mBeginHour;
        Log.e("TAG", "onSelectsetTimeDate一进来选中的小时: "+mBeginHour );
        mBeginDay = mBeginTime.get(Calendar.DAY_OF_MONTH);
        // MONTH应加1
        mBeginMonth = mBeginTime.get(Calendar.MONTH) + 1;
        mBeginYear = mBeginTime.get(Calendar.YEAR);

        // Matches the rollover above: the hour has moved on, so the minute field is 0.
        if (mBeginMinute >= 60) {
            mBeginMinute = 0;
        }

        mEndYear = mEndTime.get(Calendar.YEAR);
        mEndMonth = mEndTime.get(Calendar.MONTH) + 1;
        mEndDay = mEndTime.get(Calendar.DAY_OF_MONTH);
        mEndHour = mEndTime.get(Calendar.HOUR_OF_DAY);
        mEndMinute = mEndTime.get(Calendar.MINUTE);
        // Same rounding for the end, except that 60 is pulled back to 50 and the hour stays as it
        // is.
        mEndMinute = mEndMinute / 5 * 5 + 5;
        if (mEndMinute >= 60) {
            mEndMinute = 50;
        }

        boolean canSpanYear = false;
        boolean canSpanMon = false;
        boolean canSpanDay = false;
        boolean canSpanHour = false;
        boolean canSpanMinute = false;

        // Only the largest field that differs is flagged, so at most one branch below runs; if
        // begin and end agree down to the rounded minute, no flag is set, initDateUnits is not
        // called and the wheels get no data.
        if (mBeginYear != mEndYear) {
            canSpanYear = true;
        } else if (mBeginMonth != mEndMonth) {
            canSpanMon = true;
        } else if (mBeginDay != mEndDay) {
            canSpanDay = true;
        } else if (mBeginHour != mEndHour) {
            canSpanHour = true;
        } else if (mBeginMinute != mEndMinute) {
            canSpanMinute = true;
        }

        if (canSpanYear) {
            // Across years the month list runs up to 12; the day, hour and minute lists are built
            // later by the linkage chain from the begin and end fields.
            initDateUnits( MAX_MONTH_UNIT,mBeginTime.getActualMaximum(Calendar.DAY_OF_MONTH), MAX_HOUR_UNIT, MAX_MINUTE_UNIT, showTimestamp);
        } else if (canSpanMon) {
            initDateUnits( mEndMonth ,mBeginTime.getActualMaximum(Calendar.DAY_OF_MONTH), MAX_HOUR_UNIT, MAX_MINUTE_UNIT, showTimestamp);
        } else if (canSpanDay) {
            initDateUnits( mEndMonth ,mEndDay, MAX_HOUR_UNIT, MAX_MINUTE_UNIT, showTimestamp);
        } else if (canSpanHour) {
            initDateUnits(mEndMonth  ,mEndDay, mEndHour, MAX_MINUTE_UNIT, showTimestamp);
        } else if (canSpanMinute) {
            initDateUnits(mEndMonth  ,mEndDay, mEndHour, mEndMinute, showTimestamp);
        }
    }

    /**
     * Seeds the year and month lists and binds the day, hour and minute lists at index 0 before
     * they are filled, then hands off to setSelectedTime, which rebuilds every wheel; the month
     * loop appends to whatever the list already holds.
     */
    private void initDateUnits(int endMonth, int endDay, int endHour, int endMinute, long showTimestamp) {

        int i = 0;

        // 年
        for (i = mBeginYear; i <= mEndYear; i++) {
            mYearUnits.add(String.valueOf(i));
        }

        // 月
        for (i = mBeginMonth; i <= endMonth; i++) {
            mMonthUnits.add(mDecimalFormat.format(i));
        }


        // 处理联动， 会初始化滚轮数据
        mDpvDay.setDataList(mDayUnits);
        mDpvDay.setSelected(0);
        mDpvHour.setDataList(mHourUnits);
        mDpvHour.setSelected(0);
        mDpvMinute.setDataList(mMinuteUnits);
        mDpvMinute.setSelected(0);


        // Locks the day, hour and minute wheels while their lists hold fewer than two entries.
        setCanScroll();


        setSelectedTime(showTimestamp, true);
    }

    // 此方法设置的时间必须在初始化之后

    /**
     * 设置滚轮当前展示的时间
     * @param timestamp
     * @param showAnim
     */
    private void setSelectedTime(long timestamp, boolean showAnim) {

        // Clamps the show time into the window: a timestamp before the rounded begin becomes the
        // begin, and one after the end becomes the end.
        if (timestamp < mBeginTime.getTimeInMillis()) {
            timestamp = mBeginTime.getTimeInMillis();
        } else if (timestamp > mEndTime.getTimeInMillis()) {
            timestamp = mEndTime.getTimeInMillis();
        }

        // 重置当前滚轮选择时间
        mSelectedTime.setTimeInMillis(timestamp);

        // 重置当前展示时间
        mShowTime = Calendar.getInstance();
        mShowTime.setTimeInMillis(timestamp);

        int i = 0;

        // 年
        mYearUnits.clear();
        // The list is cleared first, so repeated calls don't stack the years that initDateUnits
        // added.
        for (i = mBeginYear; i <= mEndYear; i++) {
            mYearUnits.add(String.valueOf(i));
        }

        mDpvYear.setDataList(mYearUnits);
        // The index is the offset from the first year, so a selected year one past the begin year
        // selects index 1.
        mDpvYear.setSelected(mSelectedTime.get(Calendar.YEAR) - mBeginYear);

        // Starts the cascade month, day, hour, minute; with animation each step waits 100 ms, and
        // without it each step is still posted to the UI thread with no delay.
        linkageMonthUnit(showAnim, showAnim ? LINKAGE_DELAY_DEFAULT : 0);

    }

    /**
     * Month range for the selected year: begin month to end month in a one-year window, begin
     * month to 12 in the first year, 1 to end month in the last year, and all twelve otherwise.
     */
    private void linkageMonthUnit(final boolean showAnim, final long delay) {

        int begin;
        int end;


        int selectedYear = mSelectedTime.get(Calendar.YEAR);
        if (mBeginYear == mEndYear) {
            begin = mBeginMonth;
            end = mEndMonth;
        } else if (selectedYear == mBeginYear) {
            begin = mBeginMonth;
            end = MAX_MONTH_UNIT;
        } else if (selectedYear == mEndYear) {
            begin = 1;
            end = mEndMonth;
        } else {
            begin = 1;
            end = MAX_MONTH_UNIT;
        }
        mMonthUnits.clear();
        // 月
        for (int i = begin; i <= end; i++) {
            mMonthUnits.add(mDecimalFormat.format(i));
        }


        mDpvMonth.setDataList(mMonthUnits);
        // Clamps the held month into the new range, so month 2 with a range of 5..12 becomes 5 and
        // selects index 0.
        int value = getValueInRange(mSelectedTime.get(Calendar.MONTH)+1, begin, end);
        mSelectedTime.set(Calendar.MONTH, value - 1);
        mDpvMonth.setSelected(value - begin);
        if (showAnim) {
            mDpvMonth.startAnim();
        }

        // Posting on the wheel runs the day step on the UI thread after the delay, once the month
        // selection and any animation have been started.
        mDpvMonth.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚轮选择了正确的延时执行
                linkageDayUnit(showAnim, delay);
            }
        }, delay);

    }

    /**
     * Unlike the month wheel, the day wheel lists every date in the whole window: it walks each
     * year and each month with the same month rules and trims the first and last month to the
     * begin and end day.
     */
    private void linkageDayUnit(boolean showAnim, long delay) {

        int selectedYear = mSelectedTime.get(Calendar.YEAR);
        int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;


        int begin = 0;
        int end = 0;

        mDayUnits.clear();
        for (int i = 0; i < mYearUnits.size(); i++) {
            int yearNum = Integer.parseInt(mYearUnits.get(i));
            //月
            if (mBeginYear == mEndYear) {
                begin = mBeginMonth;
                end = mEndMonth;
            } else if (yearNum == mBeginYear) {
                begin = mBeginMonth;
                end = MAX_MONTH_UNIT;
            } else if (yearNum == mEndYear) {
                begin = 1;
                end = mEndMonth;
            } else {
                begin = 1;
                end = MAX_MONTH_UNIT;
            }
            // Overwritten for each year, so after the loop mMonthUnits holds the months of the
            // last year in the window.
            mMonthUnits.clear();
            for (int n = begin; n <= end; n++) {
                mMonthUnits.add(mDecimalFormat.format(n));
            }

            for (int j = 0; j < mMonthUnits.size(); j++) {
                //日
                int temMonth = Integer.parseInt(mMonthUnits.get(j));
                // A cleared Calendar set to the first of the month gives that month's length,
                // including February in leap years.
                Calendar monthCal = Calendar.getInstance();
                monthCal.clear();
                monthCal.set(yearNum, temMonth - 1, 1);
                int monthDays = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (mBeginYear == mEndYear && mBeginMonth == mEndMonth) {
                    begin = mBeginDay;
                    end = mEndDay;
                } else if (yearNum == mBeginYear && temMonth == mBeginMonth) {
                    begin = mBeginDay;
                    end = monthDays;
                } else if (yearNum == mEndYear && temMonth == mEndMonth) {
                    begin = 1;
                    end = mEndDay;
                } else {
                    begin = 1;
                    end = monthDays;
                }

                for (int k = begin; k <= end; k++) {
                    mDayUnits.add(DateFormatUtils.toLongDateString(mYearUnits.get(i)+"年"+mMonthUnits.get(j)+"月"+mDecimalFormat.format(k)+"日"));
                }
            }
        }

        // Range for the selected month alone, used only to clamp the held day; for example, day 31
        // in a 30-day month becomes 30.
        if (mBeginYear == mEndYear && mBeginMonth == mEndMonth) {
            begin = mBeginDay;
            end = mEndDay;
        } else if (selectedYear == mBeginYear && selectedMonth == mBeginMonth) {
            begin = mBeginDay;
            end = mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (selectedYear == mEndYear && selectedMonth == mEndMonth) {
            begin = 1;
            end = mEndDay;
        } else {
            begin = 1;
            end = mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        mDpvDay.setDataList(mDayUnits);
        int value = getValueInRange(mSelectedTime.get(Calendar.DAY_OF_MONTH), begin, end);
        mSelectedTime.set(Calendar.DAY_OF_MONTH, value);
        // The lookup string is built the same way as the list entries so indexOf can match it;
        // indexOf returns -1 when no entry matches.
        mDpvDay.setSelected(mDayUnits.indexOf(DateFormatUtils.toLongDateString(String.valueOf(selectedYear)+"年"+mDecimalFormat.format(selectedMonth)+"月"+mDecimalFormat.format(value)+"日")));
        if (showAnim) {
            mDpvDay.startAnim();
        }

        mDpvDay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚轮选择了正确的延时执行
                linkageHourUnit( showAnim, delay);
            }
        }, delay);
    }

    /**
     * Hours run from the begin hour or 0 up to the end hour or MAX_HOUR_UNIT, depending on whether
     * the selected day is the first day, the last day or both; for example, a begin of 9:40 on the
     * first day with a closing hour of 22 lists 09点 to 22点.
     */
    private void linkageHourUnit(boolean showAnim, long delay) {

        int begin;
        int end;

        if ((mScrollUnits & SCROLL_UNIT_HOUR) == SCROLL_UNIT_HOUR) {
            int selectedYear = mSelectedTime.get(Calendar.YEAR);
            int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
            int selectedDay = mSelectedTime.get(Calendar.DAY_OF_MONTH);

            if (mBeginYear == mEndYear && mBeginMonth == mEndMonth && mBeginDay == mEndDay) {
                begin = mBeginHour;
                end = mEndHour;
            } else if (selectedYear == mBeginYear && selectedMonth == mBeginMonth && selectedDay == mBeginDay) {
                begin = mBeginHour;
                end = MAX_HOUR_UNIT;
            } else if (selectedYear == mEndYear && selectedMonth == mEndMonth && selectedDay == mEndDay) {
                begin = 0;
                end = mEndHour;
            } else {
                begin = 0;
                end = MAX_HOUR_UNIT;
            }
            mHourUnits.clear();
            for (int i = begin; i <= end; i++) {
                int j = i ;
                mHourUnits.add(mDecimalFormat.format(j) + "点");
            }



            mDpvHour.setDataList(mHourUnits);
            int value = getValueInRange(mSelectedTime.get(Calendar.HOUR_OF_DAY), begin, end);
            // selectHour must follow the clamped hour before the minute step, which compares it
            // with MAX_HOUR_UNIT.
            selectHour = value;
            mDpvHour.setDataList(mHourUnits);
            mSelectedTime.set(Calendar.HOUR_OF_DAY, value);
            mDpvHour.setSelected( value - begin);
            if (showAnim) {
                mDpvHour.startAnim();
            }

        }

        // Posted outside the hour-bit check, so the minute step follows either way.
        mDpvHour.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚轮选择了正确的延时执行
                linkageMinuteUnit( showAnim);
            }
        }, delay);

    }

    /**
     * Minute range follows the same first and last rules, narrowed to the selected hour, in
     * 5-minute steps; begin is always 0 or a rounded begin minute, so the entries land on
     * multiples of 5.
     */
    private void linkageMinuteUnit(boolean showAnim) {

        int begin = 0;
        int end = 0;

        if ((mScrollUnits & SCROLL_UNIT_MINUTE) == SCROLL_UNIT_MINUTE) {
            int selectedYear = mSelectedTime.get(Calendar.YEAR);
            int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
            int selectedDay = mSelectedTime.get(Calendar.DAY_OF_MONTH);
            int selectedHour = mSelectedTime.get(Calendar.HOUR_OF_DAY);

            if (mBeginYear == mEndYear && mBeginMonth == mEndMonth && mBeginDay == mEndDay && mBeginHour == mEndHour) {
                begin = mBeginMinute;
                end = mEndMinute;
            } else if (selectedYear == mBeginYear && selectedMonth == mBeginMonth && selectedDay == mBeginDay && selectedHour == mBeginHour) {
                begin = mBeginMinute;
                end = MAX_MINUTE_UNIT;
            } else if (selectedYear == mEndYear && selectedMonth == mEndMonth && selectedDay == mEndDay && selectedHour == mEndHour) {
                begin = 0;
                end = mEndMinute;
            } else {
                begin = 0;
                end = MAX_MINUTE_UNIT;
            }
            mMinuteUnits.clear();

            // 选中营业结束的小时时，分钟只列到FORMINUTES
            if(selectHour < MAX_HOUR_UNIT){
                Log.e("TAG", "onSelectlinkageMinuteUnit1: --------" + selectedHour );
                for (int i = begin; i <= end; i += 5) {
                    int j = i ;
                    mMinuteUnits.add(mDecimalFormat.format(j) + "分");
                }
            } else if (selectHour == MAX_HOUR_UNIT ){
                Log.e("TAG", "onSelectlinkageMinuteUnit2: --------" + selectedHour + "-------" +begin);
                for (int i = begin; i <= FORMINUTES; i += 5) {
                    int j = i ;
                    mMinuteUnits.add(mDecimalFormat.format(j) + "分");
                }
            }

            mDpvMinute.setDataList(mMinuteUnits);
            // At the closing hour the minute is reset to the start of the range, which is the
            // first entry, instead of being kept.
            if(selectHour < MAX_HOUR_UNIT){
                selectedMinute = getValueInRange(mSelectedTime.get(Calendar.MINUTE), begin, end);
            } else if (selectHour == MAX_HOUR_UNIT ){
                selectedMinute = getValueInRange(0, begin, end);
            }
            mSelectedTime.set(Calendar.MINUTE, selectedMinute);
            // The index counts 5-minute steps from begin: minute 45 with a begin of 30 selects
            // index 3.
            mDpvMinute.setSelected((selectedMinute - begin) / 5);
            if (showAnim) {
                mDpvMinute.startAnim();
            }
        }


        // Recomputed at the end of the chain, once all the lists are final.
        setCanScroll();
    }

    private void setCanScroll() {
        mDpvDay.setCanScroll(mDayUnits.size() > 1);
        mDpvHour.setCanScroll(mHourUnits.size() > 1 && (mScrollUnits & SCROLL_UNIT_HOUR) == SCROLL_UNIT_HOUR);
        mDpvMinute.setCanScroll(mMinuteUnits.size() > 1 && (mScrollUnits & SCROLL_UNIT_MINUTE) == SCROLL_UNIT_MINUTE);
    }


    /**
     * Sets looping on all five wheels; it works any time after construction, because the wheels
     * exist from the constructor on.
     */
    public void setScrollLoop(boolean canLoop) {
        mDpvYear.setCanScrollLoop(canLoop);
        mDpvMonth.setCanScrollLoop(canLoop);
        mDpvDay.setCanScrollLoop(canLoop);
        mDpvHour.setCanScrollLoop(canLoop);

        mDpvMinute.setCanScrollLoop(canLoop);

    }

    /**
     * Clamps into minValue..maxValue: with a range of 9..22, 7 gives 9 and 25 gives 22.
     */
    private int getValueInRange(int currentValue, int minValue, int maxValue) {
        return
                currentValue < minValue ? minValue :
                        currentValue > maxValue ? maxValue : currentValue;
    }
    @Override
    public void onSelect(View view, String text) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (view.getId() == R.id.dpv_day){
            // Day labels are parsed by fixed positions: with 年 the year is characters 0–3, the
            // month 5–6 and the day 8–9; without it the month is 0–1 and the day 3–4, so these
            // offsets depend on the format that DateFormatUtils.toLongDateString returns.
            if (text.contains("年")){
                String subNian = text.substring(0, 4);
                String subYue = text.substring(5, 7);
                String subRi = text.substring(8, 10);
                int YueUnit = Integer.parseInt(subYue);
                int dayUnit = Integer.parseInt(subRi);
                mSelectedTime.set(Calendar.YEAR, Integer.parseInt(subNian));//修改年
                int lastSelectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                // Adding the month difference rather than setting the month lets Calendar pull the
                // day back when the old day doesn't exist in the new month; the day is then set
                // explicitly.
                mSelectedTime.add(Calendar.MONTH, YueUnit - lastSelectedMonth);//修改月

                mSelectedTime.set(Calendar.DAY_OF_MONTH, dayUnit);

                // A day change refreshes the hours and then the minutes; the year and month wheels
                // are not touched.
                linkageHourUnit( true, LINKAGE_DELAY_DEFAULT);

            }else {
                String subYue = text.substring(0, 2);
                String subRi = text.substring(3,5);
                int YueUnit = Integer.parseInt(subYue);
                int dayUnit = Integer.parseInt(subRi);
                int lastSelectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                mSelectedTime.add(Calendar.MONTH, YueUnit - lastSelectedMonth);//修改月

                mSelectedTime.set(Calendar.DAY_OF_MONTH, dayUnit);

                linkageHourUnit( true, LINKAGE_DELAY_DEFAULT);

            }

            return;
        }
        int value;
        try {
            // Hour and minute labels carry a suffix, so parseInt fails and the first two digits
            // are used instead: 09点 gives 9 and 05分 gives 5.
            value = Integer.parseInt(text);
        } catch (Exception e) {
            value = Integer.parseInt(text.substring(0, 2));
        }

        switch (view.getId()) {
            case R.id.dpv_year:
                mSelectedTime.set(Calendar.YEAR, value);
                // A year change reruns the whole cascade from the month wheel down.
                linkageMonthUnit(true, LINKAGE_DELAY_DEFAULT);
                break;
            case R.id.dpv_month:
                int lastSelectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                mSelectedTime.add(Calendar.MONTH, value - lastSelectedMonth);
                linkageDayUnit(true, LINKAGE_DELAY_DEFAULT);
                break;
            case R.id.dpv_day:
                mSelectedTime.set(Calendar.DAY_OF_MONTH,value);
                linkageHourUnit( true, LINKAGE_DELAY_DEFAULT);
                break;
            case R.id.dpv_hour:

                Log.e("TAG", "onSelectsetTimeDate滑动选择的小时: " + value);
                // Updates selectHour before rebuilding the minutes, so picking the closing hour
                // limits the list to FORMINUTES; the minute step runs at once, without a delay.
                selectHour = value;
                mSelectedTime.set(Calendar.HOUR_OF_DAY, value);
                linkageMinuteUnit(true);
                break;
            case R.id.dpv_minute:
                // A minute pick only updates the held time, since no wheel depends on it.
                mSelectedTime.set(Calendar.MINUTE,value);
                break;

        }




    }



    /**
     * Listener set through setTimeDate: onTimeSelected fires from the confirm button with the
     * formatted mSelectedTime, and onUp fires from the other button.
     */
    public interface Callback {

        /**
         * 时间被选择后的回调
         * @param timeUnit 选中的时间
         *
         */
        void onTimeSelected(String timeUnit);

        void onUp();
    }
}
