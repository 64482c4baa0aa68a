/*
 * Shows a tappable location row whose latitude and longitude come either from a ReportDialog or
 * from saved values. A tap on the parent opens the dialog, which is created on first use and
 * seeded with txt, the last "lat lon" text shown. The confirm callback stores both strings and
 * updates the label. setLonName must run before setValue, because setValue treats a value as
 * longitude only when its id equals lonId.
 */
package com.velrefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.activity.ReportDialog;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.ToastUitl;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LocationView extends AbstractReportView {

    @ViewInject(R.id.parent)
    private View parent;
    @ViewInject(R.id.content)
    private TextView edit;
    @ViewInject(R.id.name_lon)
    private TextView nameTextView;

    private String latStr;
    private String lonStr;
    private int latId;
    private int lonId;

    private String name;
    private int length;
    private boolean required;
    private boolean enable = true;
    private String condition;
    private ReportDialog dialog = null;
    private Context mContext;

    public LocationView(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        createView();
    }

    public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        createView();
    }

    public LocationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        createView();
    }

    private void createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_report_location,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(view);
        // Binds the @ViewInject fields from the inflated layout; this has to happen before parent
        // gets its click listener, or parent would still be null.
        x.view().inject(this,view);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               VdsAgent.onClick(this, v);
               showDialog();
            }
        });
    }
/**
 * Holds the last displayed "lat lon" text, shared by the dialog callback and setValue, so that
 * reopening the dialog shows the current values.
 */
String txt = "";
    private void showDialog(){
        if (enable){
            // The dialog and its confirm listener are created only once and reused on later taps.
            if (dialog == null){
                dialog = new ReportDialog(mContext,txt);
                dialog.setOnConfirmListener(new ReportDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String lon,String lat) {
                        lonStr = lon;
                        latStr = lat;
                        String s = lat + " "+lon;
                        edit.setText(s);
                        txt = s;
                    }
                });
            }
            // Refreshes the dialog with the current text each time, because setValue may have
            // changed it since the dialog was last shown.
            dialog.setValue(txt);
            VdsAgent.showDialog(dialog);
        }
    }
    @Override
    public String getValue() {
        // Serializes both pairs, for example lonId 3, lon "120.1", latId 4, lat "30.2" gives
        // "3,120.1,4,30.2"; a value that was never set appears as "null".
        return lonId+","+lonStr+","+latId+","+latStr;
    }

    @Override
    public boolean check() {
        boolean write =false;
        // Both coordinates must be present; the required field is not consulted.
        if (AndroidUtil.isNotEmpty(lonStr)&&AndroidUtil.isNotEmpty(latStr)){
            write = true;
        }
        if (!write){
            ToastUitl.showToastCenter(mContext.getString(R.string.write_report_error_location));
        }
        return write;
    }

    @Override
    public void setEditable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void setValue(String value,int id) {
       if (AndroidUtil.isNotEmpty(value)){
           String s = "";
           // Any id other than lonId is stored as latitude. Until both halves are set, the label
           // can read, for example, "null 120.1".
           if (lonId == id){
               lonStr = value;
               s = latStr + " " +lonStr;
           }else {
               latStr = value;
               s = latStr + " " +lonStr;
           }
           edit.setText(s);
           txt = s;

           // Keeps an already created dialog in sync; if no dialog exists yet, showDialog seeds it
           // from txt instead.
           if (dialog != null)dialog.setValue(s);
       }
    }

    public void setName(String value){
        nameTextView.setText(value);
    }

    @Override
    public void setCondition(int id, boolean person, String value) {

    }

    @Override
    public void setEnabledView(boolean enabled) {
        // Disabling parent blocks taps, while the separate enable flag from setEditable is what
        // showDialog checks.
        if (parent != null){
            parent.setEnabled(enabled);
        }
    }
    /**
     * Only the numeric id is kept; the name and string id arguments are ignored.
     */
    public void setLatName(String name,String id,int latId) {
        this.latId = latId;
    }
    public void setLonName(String name, String id,int lonId) {
        this.lonId = lonId;
    }
}
