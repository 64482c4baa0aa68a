/*
 * Defines the contract for report form rows: each row is a LinearLayout that can be given a stored
 * value, return what the user entered as a string, validate itself and switch between editable and
 * read-only. The constructors only forward to LinearLayout, so subclasses can be created in code
 * or inflated from XML.
 */
package com.velrefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractReportView extends LinearLayout{
    public AbstractReportView(Context context) {
        super(context);
    }

    public AbstractReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractReportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 获取填写的内容
     * @return
     */
    public abstract String getValue();

    /**
     * 内容校验
     * @return
     */
    public abstract boolean check();

    /**
     * 是否可编辑
     * @param enable
     */
    public abstract void setEditable(boolean enable);

    /**
     * 设置默认值
     * @param value
     */
    public abstract void setValue(String value,int id);

    /**
     * 是否可编辑
     * @param enabled
     */
    public abstract void setEnabledView(boolean enabled);

    /**
     * Takes a field id, a flag and a value; LocationView, MyEditView and OptionsView all implement
     * it as a no-op.
     */
    public abstract void setCondition(int id,boolean person,String value);

}
