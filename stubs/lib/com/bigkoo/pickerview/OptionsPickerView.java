// Stand-in for Android-PickerView 3.x's OptionsPickerView (com.bigkoo:pickerview, JCenter only):
// a single list of options; the picked position goes to the listener as options1.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener optionsSelectListener;
    private List<String> items = new ArrayList<>();
    private int selected;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        this.optionsSelectListener = builder.listener;
    }

    public void setPicker(List<String> optionsItems) {
        items = optionsItems == null ? new ArrayList<String>() : optionsItems;
        selected = 0;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
        if (isShowing()) {
            ListView list = getDialog().getListView();
            list.setItemChecked(option1, true);
            list.setSelection(option1);
        }
    }

    @Override
    protected void setUpDialog(AlertDialog.Builder builder) {
        builder.setSingleChoiceItems(items.toArray(new CharSequence[0]), selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                    }
                });
    }

    @Override
    public void returnData() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(selected, 0, 0, getClickView());
        }
    }
}
