/*
 * Provides a labelled text field for a report form, paired with a read-only TextView that holds
 * the same text. initView configures it from a ReportDetailMessage: the label, initial text, a
 * numeric input type and a maximum length. setName sets the id and name that getValue and the
 * error messages use, and setEnabledView switches between the editable and the read-only view.
 * Only the one-argument constructor attaches the watcher that passes each edit to a
 * MyEditListener.
 */
package com.velrefen.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.interfaces.MyEditListener;
import com.velrefen.model.ReportDetailMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.ToastUitl;

import java.util.regex.Pattern;

public class MyEditView extends AbstractReportView {
    private Context mContext;
    private TextView txt_name,txt_context;
    private EditText et_context;
    private MyEditListener myEditListener;
    private int id;
    private boolean required;
    private String name;
    private String regex;
    private ReportDetailMessage mData;

    public MyEditView(Context context) {
        super(context);
        this.mContext = context;
        // Inflates with this as the root, so the layout's children are attached here and can be
        // found with findViewById.
        LayoutInflater.from(mContext).inflate(R.layout.view_my_edit,this);
        txt_name = (TextView) findViewById(R.id.txt_name);
        et_context = (EditText) findViewById(R.id.et_context);
        txt_context = (TextView) findViewById(R.id.txt_context);
        et_context.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (myEditListener != null){
                    // Receives the full current text after every change, including text set
                    // through setValue or initView.
                    myEditListener.setEditListenre(s.toString());
                }
            }
        });
    }

    /**
     * This constructor adds no TextWatcher, so a MyEditListener never fires on instances built
     * through it.
     */
    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_my_edit,this);
        txt_name = (TextView) findViewById(R.id.txt_name);
        et_context = (EditText) findViewById(R.id.et_context);
        txt_context = (TextView) findViewById(R.id.txt_context);
    }

    public void initView(ReportDetailMessage data){
        mData = data;
        if (txt_name != null) txt_name.setText(data.getName());
        if (et_context != null){
            if (data.getMessage() != null) {
                et_context.setText(data.getMessage());
                // The read-only TextView mirrors the text so that disabled mode shows the same
                // content.
                txt_context.setText(data.getMessage());
            }
            if (!AndroidUtil.isEmpty(data.getGenre())){
                // Only "integer" and "float" change the input type; any other genre keeps the
                // layout's type. The float type has no signed flag.
                if (data.getGenre().equals("integer")){
                    et_context.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else if (data.getGenre().equals("float")){
                    et_context.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
                }
            }
            // A numeric length such as "20" caps input at 20 characters; setFilters replaces any
            // filters set before.
            if (!AndroidUtil.isEmpty(data.getLength()) && AndroidUtil.isNumber(data.getLength())){
                int length = Integer.parseInt(data.getLength());
                InputFilter[] filters = {new InputFilter.LengthFilter(length)};
                et_context.setFilters(filters);
            }

        }

    }
    public void setName(String name,String txt_hint,int id) {
        this.id = id;
        this.name = name;
        txt_name.setText(name);
        if (AndroidUtil.isNotEmpty(txt_hint)){
            et_context.setHint(txt_hint);
        }
    }
    public void setMyEditListener(MyEditListener myEditListener){
        this.myEditListener = myEditListener;
    }


    @Override
    public String getValue() {
        // Example: id 7 with text " 12 " gives "7,12". The text is trimmed here, but check tests
        // the untrimmed text.
        return this.id+","+et_context.getText().toString().trim();
    }

    @Override
    public boolean check() {
        String s = et_context.getText().toString();
       if (required&&AndroidUtil.isEmpty(s)){
           // The message is formatted with the field name given to setName.
           ToastUitl.showToastCenter(String.format(mContext.getString(R.string.write_report_error_text_empty),name));
           return false;
       }
       if (AndroidUtil.isNotEmpty(regex)){
           Pattern p = Pattern.compile(regex);
           if (!p.matcher(s).matches()) {
               ToastUitl.showToastCenter(String.format(mContext.getString(R.string.write_report_error_text),name));
               return false;
           }
       }
        return true;
    }

    @Override
    public void setEditable(boolean enable) {

    }

    @Override
    public void setValue(String value,int id) {
        // An empty or null value leaves the existing text unchanged.
        if (AndroidUtil.isNotEmpty(value)){
            et_context.setText(value);
            txt_context.setText(value);
        }
    }

    @Override
    public void setCondition(int id, boolean person, String value) {

    }

    @Override
    public void setEnabledView(boolean enabled) {
        if (et_context != null) {
            // enabled true shows the EditText and hides the TextView; false does the reverse.
            et_context.setEnabled(enabled);
            et_context.setVisibility(enabled?VISIBLE:GONE);
        }
        if (txt_context != null){
            txt_context.setVisibility(enabled?GONE:View.VISIBLE);
        }
    }
}
