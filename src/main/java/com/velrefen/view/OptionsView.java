/*
 * Shows a labelled choice field backed by an OptionsPickerView. initPicker builds strings with a
 * localized placeholder at index 0 followed by the real options, so each picker position is one
 * ahead of its option index. selectTag holds the picker position, and getValue converts it back to
 * an option index. Tapping the content notifies a PopShowListener and opens the picker at
 * selectTag; check fails while the placeholder is still displayed.
 */
package com.velrefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.interfaces.PopShowListener;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.ToastUitl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OptionsView extends AbstractReportView {


    @ViewInject(R.id.name)
    private TextView textName;
    @ViewInject(R.id.content)
    private TextView content;

    private List<String> strings;
    private String name;
    private int id;
    private Context mContext;
    private OptionsPickerView pickerView;
    private int selectTag;

    public OptionsView(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        createView();
    }

    public OptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        createView();
    }

    public OptionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        createView();
    }

    private void createView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_report_options,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(view);
        x.view().inject(this,view);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Rapid repeat taps are ignored, so the picker does not open twice.
                if (!AndroidUtil.isFastDoubleClick()){
                    if (showListener != null){
                        showListener.setListener(true);
                    }
                    if (pickerView != null){
                        pickerView.show();
                        // The wheel is moved to the current selection after show, so reopening
                        // starts where the user left off.
                        pickerView.setSelectOptions(selectTag);
                    }
                }


            }
        });
    }
 /**
  * Told true each time the picker is about to open.
  */
 PopShowListener showListener;
    public void setPopShowListener(PopShowListener listener){
        showListener = listener;
    }

    @Override
    public void setEnabledView(boolean enabled) {
        if (content != null) {
            content.setEnabled(enabled);
        }
    }

    @Override
    public String getValue() {
        // Converts the picker position to an option index: selectTag 3 gives "id,2". Positions 0
        // (placeholder) and 1 both give 0, so check is what rejects the placeholder.
        return id + ","+ (selectTag>0?selectTag-1:0);
    }

    @Override
    public boolean check() {
        if (strings != null && strings.size() >0) {
            String txt = content.getText().toString();
            // Compares the displayed text with the placeholder, so an option with the same text as
            // the placeholder also fails.
            boolean b = txt.equals(strings.get(0));

            if (b){
                ToastUitl.showToastCenter(String.format(mContext.getString(R.string.write_report_error_options),name));
                Log.d("0.0", "check: "+name);
            }
            return !b;
        }
        // Fails before setOptions has supplied any options.
        return false;
    }

    @Override
    public void setEditable(boolean enable) {

    }

    @Override
    public void setValue(String value,int id) {
        // value is a 0-based option index shown from strings[v+1], and selectTag follows it so
        // that getValue returns the shown option.
        if (AndroidUtil.isNumber(value)){
            int v = Integer.valueOf(value);
            if (strings != null && v < strings.size()){
                content.setText(""+strings.get(v+1));
                selectTag = v+1;
            }
        }
    }

    @Override
    public void setCondition(int id, boolean person, String value) {

    }

    public void setName(String value,int id) {
        this.id = id;
        this.name = value;
        textName.setText(value);
    }
    /**
     * Wraps the varargs in a list and passes the same id on.
     */
    public void setOptions(int id,String ...values){

        setOptions(id,Arrays.asList(values));
    }
    public void setOptions(int id,List<String> results){
        // Here id is the initially selected option index, or -1 for none; it is not the field id
        // from setName.
        initPicker(id,results);
    }
    private void initPicker(int id,List<String> results){
        strings = new ArrayList<>();
        // The placeholder takes index 0, so real options start at 1.
        strings.add(0,mContext.getString(R.string.write_report_option_select));
        strings.addAll(results);
        // Each call builds a new list and a new picker, replacing the previous options.
        pickerView = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
              selectTag = options1;
                // selectTag takes the raw picker position, which can be 0 if the placeholder is
                // chosen.
                content.setText(strings.get(options1));
            }
        }).build();
        pickerView.setPicker(strings);
        // Example: id 0 sets selectTag to 1 and shows the first real option.
        if (id != -1 && id < strings.size()){
            selectTag = id+1;
            content.setText(strings.get(id+1));
        }
    }
}
