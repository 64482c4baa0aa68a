/*
 * A report form field that lets the user pick a date and time and keeps the result as a string of
 * Unix seconds in selectTime. Each constructor builds a picker limited to a range around the
 * current time; tapping the time label opens it, and a pick updates the label, selectTime and an
 * optional SelectTimeListener. A stored value can also arrive through initView (from a
 * ReportDetailMessage) or setValue (a numeric string). getValue and check read selectTime, so
 * every path that shows a time also writes it.
 */
package com.velrefen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.velrefen.R;
import com.velrefen.interfaces.PopShowListener;
import com.velrefen.interfaces.SelectTimeListener;
import com.velrefen.model.ReportDetailMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class TimeSelectView extends AbstractReportView {

    private Context mContext;

    private TextView txt_time;
    private TextView txt_name;

    /**
     * Built once per view by initTimePicker; its range is fixed at construction and not rebuilt
     * later.
     */
    private TimePickerView pvTime;

    /**
     * Holds seconds since the epoch as text, or "" while nothing is chosen; check() relies on that
     * empty value.
     */
    private String selectTime = "";
    private String name;
    private int id;
    private ReportDetailMessage mData;

    private boolean required;
    private boolean enable = true;

    SelectTimeListener selectTimeListener;

    PopShowListener showListener;

    /**
     * Uses a range from AndroidUtil.timeAlgorithm(now, -7) to AndroidUtil.timeAlgorithm(now, 7).
     * This constructor tells the PopShowListener (set beforehand) that the picker is about to
     * open.
     */
    public TimeSelectView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_time_select, this);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_name = (TextView) findViewById(R.id.txt_name);

        //时间选择器
        Date selectedDate = new Date();
        Date startDate = AndroidUtil.timeAlgorithm(selectedDate, -7);
        Date endDate = AndroidUtil.timeAlgorithm(selectedDate, 7);
        initTimePicker(startDate, endDate);

        txt_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored, so a double tap does not open the picker twice.
                if (!AndroidUtil.isFastDoubleClick()) {
                    if (showListener != null) {
                        showListener.setListener(true);
                    }
                    if (pvTime != null) {
                        pvTime.show();
                    }
                }
            }
        });
    }

    /**
     * The same setup as the one-argument constructor, except that a tap opens the picker without
     * notifying the PopShowListener.
     */
    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_time_select, this);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_name = (TextView) findViewById(R.id.txt_name);

        //时间选择器
        Date selectedDate = new Date();
        Date startDate = AndroidUtil.timeAlgorithm(selectedDate, -7);
        Date endDate = AndroidUtil.timeAlgorithm(selectedDate, 7);
        initTimePicker(startDate, endDate);

        txt_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AndroidUtil.isFastDoubleClick()) {
                    pvTime.show();
                }
            }
        });
    }

    /**
     * Shows the message's name as the label and, when a message value exists, reads it as seconds
     * and shows the formatted time.
     */
    public void initView(ReportDetailMessage data) {
        this.mData = data;
        if (txt_name != null) {
            txt_name.setText(data.getName());
        }
        if (txt_time != null) {
            if (data.getMessage() != null) {
                String time = data.getMessage() + "";
                // The message holds Unix seconds; Date needs milliseconds, so 1700000000 becomes
                // 1700000000000. A non-numeric message throws NumberFormatException. selectTime
                // takes the time too, so check() and getValue() see it as shown.
                long millisecond = Long.parseLong(time) * 1000;
                selectTime = time;
                Date date = new Date(millisecond);
                txt_time.setText(AndroidUtil.getTime2(date));
            }
        }
    }

    @Override
    public void setEnabledView(boolean enabled) {
        if (txt_time != null) {
            txt_time.setEnabled(enabled);
        }
    }

    /**
     * Stores the id that getValue puts before the time and sets the label text.
     */
    public void setName(String label, int id) {
        this.id = id;
        this.name = label;
        txt_name.setText(label);
    }

    public void setSelectTimeListener(SelectTimeListener selectTimeListener) {
        this.selectTimeListener = selectTimeListener;
    }

    public void setPopShowListener(PopShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Each Date is split into year, month, day, hour and minute before being set on a Calendar.
     * The month is reduced by 1 because Calendar counts January as 0, so month 3 from
     * AndroidUtil.getMon becomes index 2. Seconds and milliseconds stay at the values
     * Calendar.getInstance took from the clock.
     */
    private void initTimePicker(Date start, Date end) {
        Calendar selectedDate1 = Calendar.getInstance();
        Date selectedDate = new Date();
        selectedDate1.set(AndroidUtil.getYear(selectedDate), AndroidUtil.getMon(selectedDate) - 1, AndroidUtil.getDay(selectedDate), AndroidUtil.getH(selectedDate), AndroidUtil.getM(selectedDate));//设置默认日期

        Calendar startDate = Calendar.getInstance();
        startDate.set(AndroidUtil.getYear(start), AndroidUtil.getMon(start) - 1, AndroidUtil.getDay(start), AndroidUtil.getH(start), AndroidUtil.getM(start));

        Calendar endDate = Calendar.getInstance();
        endDate.set(AndroidUtil.getYear(end), AndroidUtil.getMon(end) - 1, AndroidUtil.getDay(end), AndroidUtil.getH(end), AndroidUtil.getM(end));

        pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Converts the picked milliseconds to whole seconds, so 1700000000123 is stored as
                // "1700000000" and passed to the listener as 1700000000.
                if (date != null) {
                    selectTime = date.getTime() / 1000 + "";
                    txt_time.setText(AndroidUtil.getTime2(date));
                    if (selectTimeListener != null) {
                        selectTimeListener.setSelectTimeListener(date.getTime() / 1000);
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate1)// 设置默认时间
                .setRangDate(startDate, endDate)
                .setBackgroundId(0xFFFFFF) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
    }

    /**
     * With id 3 and selectTime "1700000000" this returns "3,1700000000"; with nothing chosen it
     * returns "3,".
     */
    @Override
    public String getValue() {
        String value = selectTime;
        return id + "," + (AndroidUtil.isNotEmpty(value) ? value : "");
    }

    @Override
    public boolean check() {
        // True only after a time is picked, loaded by initView or set as a number.
        return !selectTime.equals("");
    }

    /**
     * Only numeric strings are taken; anything else leaves both selectTime and the label
     * unchanged. The value is read as seconds and shown with the explicit pattern "yyyy-MM-dd
     * HH:mm", not with AndroidUtil.getTime2. The index argument is not used.
     */
    @Override
    public void setValue(String value, int index) {
        if (AndroidUtil.isNumber(value)) {
            long time = Long.valueOf(value);
            selectTime = value;
            Date date = new Date(time * 1000);
            String strDate = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
            txt_time.setText(strDate);
        }
    }

    @Override
    public void setCondition(int displayFieldID, boolean isInStore, String value) {

    }

    @Override
    public void setEditable(boolean isEditable) {
    }

}
