/*
 * Builds ListView rows for ReportSelect items, each showing an icon and a name from
 * item_report_select. Item storage and getItem come from MasterListAdapter; the two constructors
 * differ only in whether an initial list is added. Row views are reused when the list passes one
 * in, and child views are bound through xUtils view injection.
 */
package com.velrefen.adapter.report;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.model.report.ReportSelect;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportSelectAdapter extends MasterListAdapter<ReportSelect> {
    public ReportSelectAdapter(Activity context, List<ReportSelect> list) {
        super(context);
        // The given list is added to the data held by MasterListAdapter.
        addDataItems(list);
    }

    public ReportSelectAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {
        // A row is inflated only when the list has no view to reuse; otherwise the view passed in
        // is refilled.
        if (null == mView) {
            mView = View.inflate(mContext, R.layout.item_report_select, null);
        }
        // When the view's tag holds no holder, a new one is made and xUtils fills its @ViewInject
        // fields from the views of mView.
        ViewHolder holder = (ViewHolder) mView.getTag();
        if (null == holder) {
            holder = new ViewHolder();
            x.view().inject(holder, mView);
        }
        ReportSelect item = getItem(position);
        // The item's image source is used as a drawable resource id.
        holder.imageView.setImageResource(item.getImageSrc());
        holder.textView.setText(item.getName());
        return mView;
    }

    private class ViewHolder {
        @ViewInject(R.id.item_report_select_img)
        private ImageView imageView;

        @ViewInject(R.id.item_report_select_text)
        private TextView textView;
    }
}
