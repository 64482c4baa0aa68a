// Stand-in for Android-PickerView 3.x's BasePickerView (com.bigkoo:pickerview, JCenter only).
// The picker shows as a dialog with OK and Cancel; OK hands the choice to the listener through
// returnData(). The picker itself is not a Dialog, as in 3.x.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class BasePickerView {

    protected final Context context;
    private AlertDialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    /** Puts the current choice into a new dialog. */
    protected abstract void setUpDialog(AlertDialog.Builder builder);

    /** Hands the current choice to the listener. */
    public abstract void returnData();

    public void show() {
        if (isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        returnData();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        setUpDialog(builder);
        dialog = builder.create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected AlertDialog getDialog() {
        return dialog;
    }

    /** The confirm button, passed to listeners as the clicked view. */
    protected View getClickView() {
        return dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }
}
