/*
 * Shows a dialog for picking a date and a 24-hour time, and reports the choice as epoch seconds
 * through onConfirmClickListener. The views are inflated and found in init, which runs from
 * onCreate, so every view field is null until the dialog has been created, usually by show(). The
 * title and button setters skip null views. setMinDate and setMaxDate need date_picker to exist.
 * Both pickers are narrowed by finding their inner NumberPicker children and giving each a fixed
 * width.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StartSailDialog extends Dialog implements View.OnClickListener{
    private Context mContext = null;

    private TextView txt_dialog_title;
    private DatePicker date_picker;
    private TimePicker time_picker;
    private TextView btn_start_sail_y;
    private TextView btn_start_sail_n;

    public StartSailDialog(Context context) {
        super(context, R.style.dialog_report);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init(){
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_start_sail, null);
        setContentView(v);

        txt_dialog_title = (TextView) v.findViewById(R.id.txt_dialog_title);
        date_picker = (DatePicker) v.findViewById(R.id.date_picker);
        time_picker = (TimePicker) v.findViewById(R.id.time_picker);
        btn_start_sail_y = (TextView) v.findViewById(R.id.btn_start_sail_y);
        btn_start_sail_n = (TextView) v.findViewById(R.id.btn_start_sail_n);

        time_picker.setIs24HourView(true);

        resizePicker(date_picker);
        resizePicker(time_picker);

        btn_start_sail_y.setOnClickListener(this);
        btn_start_sail_n.setOnClickListener(this);
    }

    /**
     * Valid only after onCreate has run, because date_picker is assigned in init.
     */
    public void setMinDate(long millSec){
        date_picker.setMinDate(millSec);
    }

    public void setMaxDate(long millSec){
        date_picker.setMaxDate(millSec);
    }

    /**
     * Before onCreate the view is null, so the name is dropped rather than kept for later.
     */
    public void setTitleName(String name){
        if(name != null && txt_dialog_title != null){
            txt_dialog_title.setText(name);
        }
    }

    public void setConfirmBtnName(String name){
        if(name != null && btn_start_sail_y != null){
            btn_start_sail_y.setText(name);
        }
    }

    public void setCancelBtnName(String name){
        if(name != null && btn_start_sail_n != null){
            btn_start_sail_n.setText(name);
        }
    }

    /**
     * The field has the same name as the interface type, which is why the setter's parameter uses
     * the qualified name.
     */
    private onConfirmClickListener onConfirmClickListener;

    public interface onConfirmClickListener{
        void getClickTime(long timeSecond);
    }

    public void setOnConfirmClickListener(StartSailDialog.onConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    public void onClick(View view){
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.btn_start_sail_y:
                // A fast second tap skips the callback but still reaches dismiss below.
                if(!AndroidUtil.isFastDoubleClick()){
                    // The calendar starts at the current time, so seconds and milliseconds keep
                    // their current values. For example, 1700000000123 ms divided by 1000 gives
                    // 1700000000.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, date_picker.getYear());
                    // DatePicker months are zero-based like Calendar.MONTH, so no offset is
                    // needed.
                    calendar.set(Calendar.MONTH, date_picker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, date_picker.getDayOfMonth());
                    calendar.set(Calendar.HOUR_OF_DAY, time_picker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, time_picker.getCurrentMinute());
                    if(onConfirmClickListener != null)
                        onConfirmClickListener.getClickTime(calendar.getTimeInMillis()/1000);
                }
                dismiss();
                break;
            case R.id.btn_start_sail_n:
                dismiss();
                break;
        }
    }

    private void resizePicker(FrameLayout tp){
        List<NumberPicker> npList = findNumberPicker(tp);
        for(NumberPicker np:npList){
            resizeNumberPicker(np);
        }
    }

    /**
     * Searches depth-first. The first LinearLayout child whose subtree holds any NumberPicker
     * returns that subtree's list at once. Otherwise the direct NumberPicker children at this
     * level are collected. For example, a picker whose inner LinearLayout holds three spinners
     * yields those three.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if(viewGroup != null){
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View child = viewGroup.getChildAt(i);
                if(child instanceof NumberPicker){
                    npList.add((NumberPicker)child);
                }else if(child instanceof LinearLayout){
                    List<NumberPicker> result = findNumberPicker((ViewGroup)child);
                    // A nested result replaces any NumberPickers already collected at this level.
                    if(result.size() > 0){
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void resizeNumberPicker(NumberPicker np){
        // The width of 100 and margins of 3 and 5 are raw pixels, not dp. These LinearLayout
        // params replace whatever the picker had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(3,5,3,5);
        np.setLayoutParams(params);
    }

}
