/*
 * A report form field that wraps a multi-line text box with a label and a typed/maximum character
 * counter. Construction inflates the layout, injects the views, applies the default limit of 100
 * and registers the view as its own text watcher, so the counter refreshes after each edit. Later
 * calls fill the label and template id (setName), prefill text (setValue) and read back the answer
 * as "id,text" (getValue). Enabling or disabling the field also shows or hides the counter row.
 */
package com.velrefen.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.util.AndroidUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TextAreaView extends AbstractReportView implements TextWatcher {

    private Context mContext;

    @ViewInject(R.id.txt_name)
    TextView txt_name;

    @ViewInject(R.id.ll_number)
    LinearLayout ll_number;

    /**
     * Besides enabling the text box, hides the whole counter row while disabled and shows it again
     * when enabled.
     */
    @Override
    public void setEnabledView(boolean enabled) {
        if (editText != null) {
            editText.setEnabled(enabled);
        }
        if (ll_number != null) {
            ll_number.setVisibility(enabled == true ? VISIBLE : GONE);
        }
    }

    @ViewInject(R.id.view_edit_text)
    private EditText editText;
    @ViewInject(R.id.view_current_length)
    private TextView currentLength;
    @ViewInject(R.id.view_total_length)
    private TextView totalLength;

    private int id;//在模板中字段id
    private int maxLength;
    private static final int DEFAULT_LENGTH = 100;

    public TextAreaView(Context context) {
        super(context);
        this.mContext = context;
        createView();
    }

    public TextAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        createView();
    }

    public TextAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        createView();
    }

    public TextAreaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        createView();
    }

    /**
     * Every constructor ends here, so the views exist before any setter runs. Injection must come
     * before setMaxLength, which writes to editText and both counter views; registering the
     * watcher last keeps the first counter update to the one setMaxLength makes.
     */
    private void createView() {
        //创建布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_report_text_area, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        addView(view);
        x.view().inject(this, view);

        setMaxLength(DEFAULT_LENGTH);

        editText.addTextChangedListener(this);
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public void setCondition(int fieldID, boolean isInStore, String storeID) {

    }

    /**
     * Joins the template id and the raw text with a comma. With id 5 and text "hi" it returns
     * "5,hi"; commas inside the text are passed through unchanged.
     */
    @Override
    public String getValue() {
        String value = editText.getText().toString();
        return id + "," + value;
    }

    /**
     * The id argument is not used; the id comes only from setName. Null or empty values leave the
     * current text as it is.
     */
    @Override
    public void setValue(String value, int id) {
        if (AndroidUtil.isNotEmpty(value)) {
            editText.setText(value);
        }
    }

    @Override
    public void setEditable(boolean isEditable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit, including setText calls, so the current count always matches the
     * box's length; empty text shows "0".
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (TextUtils.isEmpty(text)) {
            currentLength.setText("0");
        } else {
            currentLength.setText(String.valueOf(text.length()));
        }
    }

    /**
     * Stores the id that getValue puts in front of the text. An empty label keeps the label
     * already in the layout.
     */
    public void setName(String label, String name, int id) {
        this.id = id;
        if (!AndroidUtil.isEmpty(label)) {
            txt_name.setText(label);
        }
    }

    /**
     * Replaces every input filter on the box with a single length filter. With length 100 and text
     * "abc", the total shows "/100" and the current count shows "3".
     */
    public void setMaxLength(int length) {
        this.maxLength = length;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filters);
        String text = editText.getText().toString();
        totalLength.setText("/"+this.maxLength);
        int currentLen = 0;
        if (AndroidUtil.isNotEmpty(text)) {
            currentLen= text.length();
        }
        currentLength.setText(String.valueOf(currentLen));
    }
}
