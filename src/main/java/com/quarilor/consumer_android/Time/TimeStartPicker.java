/*
 * Lets the user pick a start time between a begin and an end instant, within business hours, using
 * five PickerView wheels (year, month, day, hour, minute), and reports the choice through Callback
 * when the confirm button is clicked. setTimeDate must run first: it fixes the bounds, rounds them
 * to five-minute steps and creates mSelectedTime, which every later step reads and clamps. A
 * change flows down a chain: setSelectedTime fills the year wheel, then linkageMonthUnit,
 * linkageDayUnit, linkageHourUnit and linkageMinuteUnit each rebuild their list from mSelectedTime
 * and post the next stage after a delay. onSelect re-enters that chain just below the wheel that
 * moved.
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

public class TimeStartPicker extends LinearLayout implements PickerView.OnSelectListener {

    /**
     * Bit flags combined in mScrollUnits; the hour and minute stages rebuild their wheel only when
     * their bit is set.
     */
    private static final int SCROLL_UNIT_HOUR = 0x1;
    private static final int SCROLL_UNIT_MINUTE = 0x1 << 1;
    /**
     * Last minute offered when the selected hour equals MAX_HOUR_UNIT; setTimeDate replaces it
     * with beginBusinessTime when that is below 55.
     */
    private int FORMINUTES=10;
    /**
     * The hour bounds stay 0 until setTimeDate copies the business hours into them.
     */
    private int MAX_HOUR_UNIT;
    private int MIN_HOUR_UNIT;
    private static final int MAX_MONTH_UNIT = 12;
    /**
     * The minute wheel steps by 5, so 55 is the last entry of a full hour.
     */
    private static final int MAX_MINUTE_UNIT = 55;
    /**
     * Milliseconds between cascade stages when linkage animates; setSelectedTime passes 0 when
     * linkage is off.
     */
    private static final long LINKAGE_DELAY_DEFAULT = 100;

    private PickerView mDpvYear;
    private PickerView mDpvMonth;
    private PickerView mDpvDay;
    private PickerView mDpvHour;
    private PickerView mDpvMinute;

    private Calendar mBeginTime;
    private Calendar mEndTime;
    /**
     * The value each wheel's list is built around and the one the confirm button reports.
     */
    private Calendar mSelectedTime;
    private Callback mCallback;
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;
    private int mEndHour;
    private int mEndMinute;
    /**
     * Each list is handed to its wheel and then cleared and refilled in place by the linkage
     * methods, so the wheel keeps the same list object.
     */
    private List<String> mYearUnits = new ArrayList<>();
    private List<String> mMonthUnits = new ArrayList<>();
    private List<String> mDayUnits = new ArrayList<>();
    private List<String> mHourUnits = new ArrayList<>();
    private List<String> mMinuteUnits = new ArrayList<>();
    /**
     * Zero-pads to two digits, e.g. 7 becomes "07"; the fixed-width substrings in onSelect depend
     * on this.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("00");
    private int mBeginYear;
    private int mBeginMonth;
    private int mBeginDay;
    private int mBeginHour;
    private int mBeginMinute;
private Context mContext;
    private Calendar mShowTime;
    private int mScrollUnits = SCROLL_UNIT_HOUR | SCROLL_UNIT_MINUTE;
    /**
     * First minute offered in the opening hour (selectHour equals MIN_HOUR_UNIT).
     */
    private int businessstartMinute = 0;
    /**
     * Hour currently chosen; set by setTimeDate, linkageHourUnit and the hour wheel, and read by
     * linkageMinuteUnit to pick the minute range.
     */
    private int selectHour=0;

    /**
     * Inflates the wheels at once; they stay empty until setTimeDate fills them.
     */
    public TimeStartPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView(context);
    }

    /**
     * Delegates to the two-argument constructor, so initView also runs here.
     */
    public TimeStartPicker(Context context) {
        this(context, null);
        mContext=context;
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // Inflated with a null root and then attached with addView, so the layout becomes this
        // view's only child.
        View view = inflate(context, R.layout.dialog_time_picker_start, null);
        addView(view);
        mDpvDay = (PickerView) view.findViewById(R.id.dpv_day);
        mDpvDay.setOnSelectListener(this);
        mDpvHour = (PickerView) view.findViewById(R.id.dpv_hour);
        mDpvHour.setOnSelectListener(this);
        mDpvMinute = (PickerView) view.findViewById(R.id.dpv_minute);
        mDpvMinute.setOnSelectListener(this);
        mDpvYear = (PickerView) view.findViewById(R.id.dpv_year);
        mDpvYear.setOnSelectListener(this);
        mDpvMonth = (PickerView) view.findViewById(R.id.dpv_month);
        mDpvMonth.setOnSelectListener(this);
        // Reports the current mSelectedTime through the callback; this needs setTimeDate to have
        // run, since mSelectedTime is only created there.
        view.findViewById(R.id.bt_toend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    Log.e("TAG", "onClick: "+mSelectedTime.getTimeInMillis() );
                    mCallback.onTimeSelected(DateFormatUtils.long2Str(mSelectedTime.getTimeInMillis(), true));
                }
            }
        });
    }

    /**
     * Sets the bounds and business hours and starts the first fill of all wheels. If
     * beginBusinessTime is 55 or more, businessstartMinute becomes 55 and FORMINUTES keeps its
     * value; otherwise businessstartMinute takes beginBusinessMinute and FORMINUTES takes
     * beginBusinessTime.
     */
    public void setTimeDate(Callback callback, long beginTime, long endTime, long defaultTime, int beginBusinessHour, int endBusinessHour, int beginBusinessTime, int beginBusinessMinute) {
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(beginTime);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(endTime);
        mSelectedTime = Calendar.getInstance();
        // The selection starts at the raw begin instant; setSelectedTime later clamps defaultTime
        // into range and overwrites it.
        mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        Log.e("TAG", "onClicksetTimeDate: 1"+mBeginTime.getTimeInMillis() );
        MIN_HOUR_UNIT=beginBusinessHour;
        if (beginBusinessTime>=MAX_MINUTE_UNIT){
            businessstartMinute=MAX_MINUTE_UNIT;
        }else{
            businessstartMinute=beginBusinessMinute;
            FORMINUTES=beginBusinessTime;
        }

        MAX_HOUR_UNIT=endBusinessHour;
        // Read before rounding, because the rounding below is based on the raw minute.
        mBeginMinute= mBeginTime.get(Calendar.MINUTE);
        mEndYear = mEndTime.get(Calendar.YEAR);
        mEndMonth = mEndTime.get(Calendar.MONTH) + 1;
        mEndDay = mEndTime.get(Calendar.DAY_OF_MONTH);
        mEndHour = mEndTime.get(Calendar.HOUR_OF_DAY);
       mEndMinute = mEndTime.get(Calendar.MINUTE);

        // round the begin minute up to the next multiple of 5
        mBeginMinute = (mBeginMinute / 5) * 5 + 5;
        // Writing the rounded minute back lets Calendar carry into the hour: 10:23 becomes 10:25,
        // but 10:57 gives 60 and becomes 11:00, which is why hour, day, month and year are read
        // only after this.
        mBeginTime.set(Calendar.MINUTE, mBeginMinute);
        selectHour= mBeginHour = mBeginTime.get(Calendar.HOUR_OF_DAY);
        Log.e("TAG", "onSelectsetTimeDate一进来选中的小时: "+mBeginHour);

        mBeginDay = mBeginTime.get(Calendar.DAY_OF_MONTH);
        mBeginMonth = mBeginTime.get(Calendar.MONTH) + 1;
        mBeginYear = mBeginTime.get(Calendar.YEAR);

        // Matches the stored minute to a calendar that has already rolled over to the next hour.
        if (mBeginMinute>=60){
            mBeginMinute=0;
        }

        // Same rounding for the end bound, e.g. 18:40 becomes 18:45; the date fields are read
        // again because the rollover can change them.
        mEndMinute = (mEndMinute / 5) * 5 + 5;
        mEndTime.set(Calendar.MINUTE, mEndMinute);
        mEndYear = mEndTime.get(Calendar.YEAR);
        mEndMonth = mEndTime.get(Calendar.MONTH) + 1;
        mEndDay = mEndTime.get(Calendar.DAY_OF_MONTH);
       mEndHour = mEndTime.get(Calendar.HOUR_OF_DAY);

        if (mEndMinute>=60){
            mEndMinute=0;
        }

        // The if chain below takes the first unit, from year down to minute, where the rounded
        // bounds differ. If begin and end round to the same minute, no branch runs and the wheels
        // stay unfilled.
        boolean canScrollYear = mBeginYear != mEndYear;
        boolean canScrollMonth = !canScrollYear && mBeginMonth != mEndMonth;
        boolean canScrollDay = !canScrollMonth && mBeginDay != mEndDay;
        boolean canScrollHour = !canScrollDay && mBeginHour != mEndHour;
        boolean canScrollMinute = !canScrollHour && mBeginMinute != mEndMinute;

        int endMonth;
        int endDay;
        int endHour;
        int endMinute;
        // Each branch picks upper bounds for the first differing unit and the units below it, then
        // hands them to initDateUnits.
        if (canScrollYear) {
            endMonth = MAX_MONTH_UNIT;
            endDay = mBeginTime.getActualMaximum(Calendar.DAY_OF_MONTH);
            endHour = MAX_HOUR_UNIT;
            endMinute = MAX_MINUTE_UNIT;
            initDateUnits(endMonth,endDay,endHour,endMinute,defaultTime);
        } else if (canScrollMonth) {
            endDay = mBeginTime.getActualMaximum(Calendar.DAY_OF_MONTH);
            endHour = MAX_HOUR_UNIT;
            endMinute = MAX_MINUTE_UNIT;
            endMonth = mEndMonth;
            initDateUnits(endMonth,endDay,endHour,endMinute,defaultTime);
        } else if (canScrollDay) {
            endHour = MAX_HOUR_UNIT;
            endMinute = MAX_MINUTE_UNIT;
            endMonth = mEndMonth;
            endDay = mEndDay;
            initDateUnits(endMonth,endDay,endHour,endMinute,defaultTime);
        } else if (canScrollHour) {
            endMinute = MAX_MINUTE_UNIT;
            endMonth = mEndMonth;
            endDay = mEndDay;
            endHour = mEndHour;
            initDateUnits(endMonth,endDay,endHour,endMinute,defaultTime);
        } else if (canScrollMinute) {
            endMonth = mEndMonth;
            endDay = mEndDay;
            endHour = mEndHour;
            endMinute = mEndMinute;
            initDateUnits(endMonth,endDay,endHour,endMinute,defaultTime);
        }
    }


    /**
     * Appends the year and month ranges, gives the day, hour and minute wheels their lists at
     * index 0, updates scroll flags, and then runs setSelectedTime with linkage on so the whole
     * cascade fills the wheels from defaultTime.
     */
    private void initDateUnits(int endMonth, int endDay, int endHour, int endMinute, long defaultTime) {
        for (int i = mBeginYear; i <= mEndYear; i++) {
            mYearUnits.add(String.valueOf(i));
        }
        for (int i = mBeginMonth; i <= endMonth; i++) {
            mMonthUnits.add(mDecimalFormat.format(i));
        }

        mDpvDay.setDataList((mDayUnits));
        mDpvDay.setSelected(0);
        mDpvHour .setDataList((mHourUnits));
        mDpvHour.setSelected(0);
        mDpvMinute.setDataList((mMinuteUnits));
        mDpvMinute.setSelected(0);
        setCanScroll();
        setSelectedTime(defaultTime,true);



    }

    /**
     * Clamps timeMill into [mBeginTime, mEndTime], e.g. a default before the rounded begin becomes
     * the begin. It then rebuilds the year list and starts the month stage, delayed by
     * LINKAGE_DELAY_DEFAULT only when linkage is true.
     */
    private void setSelectedTime(long timeMill, boolean linkage) {
        if (timeMill < mBeginTime.getTimeInMillis()) {
            timeMill = mBeginTime.getTimeInMillis();
            Log.e("TAG", "onClicksetTimeDate3: "+mBeginTime.getTimeInMillis() );
        } else if (timeMill > mEndTime.getTimeInMillis()) {
            timeMill = mEndTime.getTimeInMillis();
        }
        mSelectedTime.setTimeInMillis(timeMill);
        Log.e("TAG", "onClicksetTimeDate: 2"+mBeginTime.getTimeInMillis() );
        mShowTime=Calendar.getInstance();
        mShowTime.setTimeInMillis(timeMill);
        mYearUnits.clear();

        for (int i = mBeginYear; i <= mEndYear; i++) {

            mYearUnits.add(String.valueOf(i));

        }
        mDpvYear.setDataList(mYearUnits);
        // The year list is consecutive from mBeginYear, so the index is the offset, e.g. begin
        // 2023 and selected 2024 give index 1.
        mDpvYear.setSelected(mSelectedTime.get(Calendar.YEAR) - mBeginYear);
        linkageMonthUnit(linkage, linkage ? LINKAGE_DELAY_DEFAULT : 0);

    }



    /**
     * 联动月单位
     */
    private void linkageMonthUnit(final boolean isAnim, final long delay) {
        // Months run from mBeginMonth in the begin year to mEndMonth in the end year; e.g. bounds
        // 2023-11 to 2024-02 with 2024 selected give 01..02.
        int value = mSelectedTime.get(Calendar.YEAR);
        int min = value == mBeginYear ? mBeginMonth : 1;
        int max = MAX_MONTH_UNIT;
        if (mBeginYear == mEndYear) {
            min = mBeginMonth;
            max = mEndMonth;
        } else if (value == mBeginYear) {
            min = mBeginMonth;
        } else if (value == mEndYear) {
            max = mEndMonth;
        }


        mMonthUnits.clear();
        for (int i = min; i <= max; i++) {
            mMonthUnits.add(mDecimalFormat.format(i));
        }
        mDpvMonth.setDataList((mMonthUnits));
        // The month is clamped into the new range before selection, so the index selectedMonth -
        // min always falls inside the list.
        int selectedMonth = getValueInRange(mSelectedTime.get(Calendar.MONTH) + 1, min, max);
        mSelectedTime.set(Calendar.MONTH, selectedMonth - 1);
        mDpvMonth.setSelected(selectedMonth - min);
        if (isAnim) {
            mDpvMonth.startAnim();
        }

        // The day stage is posted on the month wheel, so it runs later on the UI thread, after
        // this stage's list and animation are set.
        mDpvMonth.postDelayed(new Runnable() {
            @Override
            public void run() {
                linkageDayUnit(isAnim, delay);
            }
        }, delay);
    }

    /**
     * 联动日单位
     */
    private void linkageDayUnit(final boolean isAnim, final long delay) {

        // Day entries cover every selectable day of every year and month, each built from year,
        // month and day text; the selected month only decides which entry is chosen.
        int year = mSelectedTime.get(Calendar.YEAR);
        int month = mSelectedTime.get(Calendar.MONTH) + 1;

        // the day list holds every day of every selectable month
        mDayUnits.clear();
        for (int i = 0; i < mYearUnits.size(); i++) {
            int tempYear=Integer.parseInt(mYearUnits.get(i));
            int beginmonth=1;
            int endMonth=MAX_MONTH_UNIT;
            if (mBeginYear==mEndYear){
                beginmonth=mBeginMonth;
                endMonth=mEndMonth;
            }else {
                if (tempYear==mBeginYear){
                    beginmonth=mBeginMonth;
                    endMonth=MAX_MONTH_UNIT;
                }else if (tempYear==mEndYear){
                    beginmonth=1;
                    endMonth=mEndMonth;
                }else {
                    beginmonth=1;
                    endMonth=MAX_MONTH_UNIT;
                }
            }

            // mMonthUnits is reused here as a scratch list for each year, so after the loop it
            // holds the month range of the last year in mYearUnits.
            mMonthUnits.clear();
            for (int k = beginmonth; k <=endMonth ; k++) {
                mMonthUnits.add(mDecimalFormat.format(k));
            }
            for (int j = 0; j <mMonthUnits.size() ; j++) {
                int tempMonth=Integer.parseInt(mMonthUnits.get(j));
                Calendar monthTime = Calendar.getInstance();
                // A cleared calendar set to the first of the month gives its real length, e.g.
                // February 2024 gives 29.
                monthTime.clear();
                monthTime.set(tempYear, tempMonth - 1, 1);
                int beginDay=1;
                int endDay=31;

                // Only the begin month starts at mBeginDay and only the end month stops at
                // mEndDay; when both are the same month, both limits apply.
                if (mBeginYear==mEndYear&& mBeginMonth==mEndMonth){
                    beginDay=mBeginDay;
                    endDay=mEndDay;
                }else if ((tempYear==mBeginYear&&tempMonth==mBeginMonth)){
                    beginDay=mBeginDay;
                    endDay=monthTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                }else if (tempYear==mEndYear&&tempMonth==mEndMonth){
                    beginDay=1;
                    endDay=mEndDay;
                }else{
                    beginDay=1;
                    endDay=monthTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                for (int l = beginDay; l <=endDay ; l++) {
                    mDayUnits.add(DateFormatUtils.toLongDateString(mYearUnits.get(i)+"年"+mMonthUnits.get(j)+"月"+mDecimalFormat.format(l) + "日"));

                }
            }
        }
        // Same range rules, this time for the selected month only, so the selected day can be
        // clamped into it.
        int beginDay=1;
        int endDay=31;
        if (mBeginYear==mEndYear&& mBeginMonth==mEndMonth){
            beginDay=mBeginDay;
            endDay=mEndDay;
        }else if((year==mBeginYear&&month==mBeginMonth)){
            beginDay=mBeginDay;
            endDay=mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (year==mEndYear&&month==mEndMonth){
            beginDay=1;
            endDay=mEndDay;
        }else{
            beginDay=1;
            endDay=mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        mDpvDay.setDataList((mDayUnits));
        int selectedDay = getValueInRange(mSelectedTime.get(Calendar.DAY_OF_MONTH), beginDay, endDay);
        mSelectedTime.set(Calendar.DAY_OF_MONTH, selectedDay);
        // The entry is found by building the same text the list was filled with and searching for
        // it, so both constructions must stay identical.
        mDpvDay.setSelected(mDayUnits.indexOf(DateFormatUtils.toLongDateString(year + "年" + mDecimalFormat.format(month) + "月" + mDecimalFormat.format(selectedDay) + "日")));
        if (isAnim) {
            mDpvDay.startAnim();
        }


        mDpvDay.postDelayed(new Runnable() {
            @Override
            public void run() {
                linkageHourUnit(isAnim, delay);
            }
        }, delay);
    }

    /**
     * 联动小时单位
     */
    private void linkageHourUnit(boolean isAnim, final long delay) {
        if ((mScrollUnits & SCROLL_UNIT_HOUR) == SCROLL_UNIT_HOUR) {
            int year = mSelectedTime.get(Calendar.YEAR);
            int month = mSelectedTime.get(Calendar.MONTH) + 1;
            int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
            int min;
            int max;
        if (mBeginYear == mEndYear && mBeginMonth == mEndMonth && mBeginDay == mEndDay) {
                min = mBeginHour;
                    max = mEndHour;
                    Log.e("TAG", "linkageHourUnit: "+min+"----"+max);
                } else if (year == mBeginYear && month == mBeginMonth && day == mBeginDay) {
                    if (mBeginHour>=MIN_HOUR_UNIT){
                        min=mBeginHour;
                    }else{
                        min = MIN_HOUR_UNIT;
                    }
                    max=MAX_HOUR_UNIT;
                    Log.e("TAG", "linkageHourUnit2: "+min+"----"+max);

                }
                else if (year == mEndYear && month == mEndMonth && day == mEndDay) {
                min = MIN_HOUR_UNIT;
                max = mEndHour;
                Log.e("TAG", "linkageHourUnit3: "+min+"----"+max);
            }else{
                min=MIN_HOUR_UNIT;
                max=MAX_HOUR_UNIT;
                Log.e("TAG", "linkageHourUnit4: "+min+"----"+max);

            }
            mHourUnits.clear();
            for (int i = min; i <= max; i++) {
                mHourUnits.add(mDecimalFormat.format(i) + "点");
            }

            int selectedHour = getValueInRange(mSelectedTime.get(Calendar.HOUR_OF_DAY), min, max);
          // Updated with the clamped hour so the minute stage builds its range for the hour
          // actually shown.
          selectHour=selectedHour;

            mDpvHour.setDataList((mHourUnits));
            mSelectedTime.set(Calendar.HOUR_OF_DAY, selectedHour);

            // The hour list is consecutive from min, so the offset is the index.
            mDpvHour.setSelected(selectedHour - min);
            if (isAnim) {
                mDpvHour.startAnim();
            }
        }
        // Posted even when the hour bit is off, and the minute stage always animates, whatever
        // isAnim is.
        mDpvHour.postDelayed(new Runnable() {
            @Override
            public void run() {
                linkageMinuteUnit(true);
            }
        }, delay);
    }

    /**
     * Kept between calls: when neither branch below assigns it, the previous value is written back
     * to mSelectedTime.
     */
    private int selectedMinute;
    /**
     * 联动分钟单位中去掉当前时间已过的分钟
     */
    private void linkageMinuteUnit(boolean isAnim) {
        // Minute range: in the begin hour the start is mBeginMinute, raised to businessstartMinute
        // in the opening hour; in the end hour 0..mEndMinute; in other hours businessstartMinute
        // in the opening hour, else 0. E.g. businessstartMinute 30 and a rounded begin of 9:15
        // with 9 as the opening hour give a start of 30.
        if ((mScrollUnits & SCROLL_UNIT_MINUTE) == SCROLL_UNIT_MINUTE) {
            int min = 0;

            int year = mSelectedTime.get(Calendar.YEAR);
            int month = mSelectedTime.get(Calendar.MONTH) + 1;
            int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
            int hour = mSelectedTime.get(Calendar.HOUR_OF_DAY);
            int max = MAX_MINUTE_UNIT;
            if (mBeginYear == mEndYear && mBeginMonth == mEndMonth && mBeginDay == mEndDay && mBeginHour == mEndHour) {
                min = mBeginMinute;
                max = mEndMinute;
            } else if (year == mBeginYear && month == mBeginMonth && day == mBeginDay && hour == mBeginHour) {
              if (selectHour==MIN_HOUR_UNIT){
                  if (mBeginMinute<businessstartMinute){
                      min=businessstartMinute;
                  }else if (mBeginMinute>=businessstartMinute){
                      min=mBeginMinute;
                  }
              }else {
                  min = mBeginMinute;
              }
                max = MAX_MINUTE_UNIT;
            } else if (year == mEndYear && month == mEndMonth && day == mEndDay && hour == mEndHour) {
                min = 0;
                max = mEndMinute;
            }
            else {
                if (selectHour==MIN_HOUR_UNIT){
                    min=businessstartMinute;
                }else {
                    min = 0;
                }
                max = MAX_MINUTE_UNIT;
            }

            mMinuteUnits.clear();
            // Below the closing hour entries run from min to max in steps of 5; in the closing
            // hour they stop at FORMINUTES, e.g. FORMINUTES 30 gives 00..30. An hour above
            // MAX_HOUR_UNIT leaves the list empty.
            if (selectHour<MAX_HOUR_UNIT){
                if (selectHour==MIN_HOUR_UNIT){
                    for (int i = min; i <= max; i += 5) {
                        mMinuteUnits.add(mDecimalFormat.format(i) + "分");
                    }
                }else{
                    for (int i = min; i <= max; i += 5) {
                        mMinuteUnits.add(mDecimalFormat.format(i) + "分");
                    }
                }
            }else if (selectHour==MAX_HOUR_UNIT){
                for (int i = min; i <= FORMINUTES; i += 5) {
                    mMinuteUnits.add(mDecimalFormat.format(i) + "分");
                }
            }

            mDpvMinute.setDataList((mMinuteUnits));
            // In the closing hour the minute resets to the first entry, because 0 is clamped up to
            // min.
            if (hour<MAX_HOUR_UNIT){
                selectedMinute = getValueInRange(mSelectedTime.get(Calendar.MINUTE), min, max);
                Log.e("TAG", "linkageMinuteUnit: --------"+selectedMinute);
            }else if (selectHour==MAX_HOUR_UNIT){
                selectedMinute = getValueInRange(0, min, max);
                Log.e("TAG", "linkageMinuteUnit1--------"+selectedMinute);
            }

            mSelectedTime.set(Calendar.MINUTE, selectedMinute);
            // A begin hour before opening is raised to MIN_HOUR_UNIT once, selecting the first
            // entry; later calls take the index (selectedMinute - min) / 5, e.g. 40 with min 30
            // gives 2.
            if (mBeginHour<MIN_HOUR_UNIT){
                mBeginHour=MIN_HOUR_UNIT;
                mDpvMinute.setSelected( 0);
            }else {
                mDpvMinute.setSelected((selectedMinute - min) / 5);
            }

            if (isAnim) {
                mDpvMinute.startAnim();
            }
        }

        // Runs even when the minute bit is off, so the day, hour and minute scroll flags track the
        // lists after every cascade.
        setCanScroll();
    }

    /**
     * 设置是否可以滚动
     */
    private void setCanScroll() {
        // A wheel scrolls only when it has more than one entry; the year and month wheels are not
        // changed here.
        mDpvDay.setCanScroll(mDayUnits.size() > 1);
        mDpvHour.setCanScroll(mHourUnits.size() > 1 && (mScrollUnits & SCROLL_UNIT_HOUR) == SCROLL_UNIT_HOUR);
        mDpvMinute.setCanScroll(mMinuteUnits.size() > 1 && (mScrollUnits & SCROLL_UNIT_MINUTE) == SCROLL_UNIT_MINUTE);
    }

    /**
     * 是否循环滚动
     */
    public void setScrollLoop(boolean canScrollLoop) {
        mDpvYear.setCanScrollLoop(canScrollLoop);
        mDpvMonth.setCanScrollLoop(canScrollLoop);
        mDpvDay.setCanScrollLoop(canScrollLoop);
        mDpvHour.setCanScrollLoop(canScrollLoop);
        mDpvMinute.setCanScrollLoop(canScrollLoop);
    }

    /**
     * Clamps value into [min, max], e.g. (65, 0, 55) gives 55; the lower bound is checked first.
     */
    private int getValueInRange(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    @Override
    public void onSelect(View view, String selected) {
        // Empty text or a null view is ignored, so a wheel with no entries changes nothing.
        if (view == null || TextUtils.isEmpty(selected)) {
            return;
        }
        if (view.getId() == R.id.dpv_day) {
            // Day text holding "年" is read at fixed positions: year 0-4, month 5-7, day 8-10;
            // otherwise month 0-2 and day 3-5.
            if (selected.contains("年")){
                String subNian = selected.substring(0, 4);
                String subYue = selected.substring(5, 7);
                String subRi = selected.substring(8, 10);
                int yearUnit = Integer.parseInt(subNian);
                int YueUnit = Integer.parseInt(subYue);
                int dayUnit = Integer.parseInt(subRi);
                mSelectedTime.set(Calendar.YEAR, yearUnit);
                int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                // Moving by the month difference with add, rather than setting MONTH, stops
                // Calendar from carrying an oversized day into the next month, e.g. Jan 31 moved
                // to February stays in February before the day is set.
                mSelectedTime.add(Calendar.MONTH, YueUnit - selectedMonth);
                mSelectedTime.set(Calendar.DAY_OF_MONTH, dayUnit);
                // The day wheel already holds all months, so only the hour and minute stages are
                // rebuilt.
                linkageHourUnit(true, LINKAGE_DELAY_DEFAULT);
            }else{
                String subYue = selected.substring(0, 2);
                String subRi = selected.substring(3, 5);
                int YueUnit = Integer.parseInt(subYue);
                int dayUnit = Integer.parseInt(subRi);
                int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                mSelectedTime.add(Calendar.MONTH, YueUnit - selectedMonth);
                mSelectedTime.set(Calendar.DAY_OF_MONTH, dayUnit);
                Log.e("TAG", "onClickonSelect: "+mSelectedTime.getTimeInMillis() );
                linkageHourUnit(true, LINKAGE_DELAY_DEFAULT);
            }

            return;
        }
        int curValue;
        // Year and month text parses whole; text with a suffix falls back to its first two
        // characters, e.g. "09点" gives 9.
        try {
            curValue = Integer.parseInt(selected);
        } catch (Exception e) {
            curValue = Integer.parseInt(selected.substring(0, 2));
        }
        switch (view.getId()) {
            case R.id.dpv_year:
                mSelectedTime.set(Calendar.YEAR, curValue);
                linkageMonthUnit(true, LINKAGE_DELAY_DEFAULT);
                break;
            case R.id.dpv_month:
                int selectedMonth = mSelectedTime.get(Calendar.MONTH) + 1;
                // Uses add by the difference for the same reason as the day wheel, then rebuilds
                // from the day stage down.
                mSelectedTime.add(Calendar.MONTH, curValue - selectedMonth);
                linkageDayUnit(true, LINKAGE_DELAY_DEFAULT);
                break;
            case R.id.dpv_day:
                mSelectedTime.set(Calendar.DAY_OF_MONTH, curValue);
                linkageHourUnit(true, LINKAGE_DELAY_DEFAULT);
                break;

            case R.id.dpv_hour:
                Log.e("TAG", "onSelectsetTimeDate滑动选择的小时: "+curValue);
                // Set before the minute stage, because the minute range depends on whether this is
                // the opening or closing hour.
                selectHour=curValue;
                mSelectedTime.set(Calendar.HOUR_OF_DAY, curValue);
                linkageMinuteUnit(true);
                break;
            case R.id.dpv_minute:
                // The minute is the last unit, so nothing further is rebuilt.
                mSelectedTime.set(Calendar.MINUTE, curValue);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the text made by DateFormatUtils.long2Str from mSelectedTime's milliseconds, not
     * the milliseconds themselves.
     */
    public interface Callback {
        void onTimeSelected(String timeMill);
    }
}
