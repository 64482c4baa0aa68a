/*
 * Shows voyage records in item_voyage_management rows with the name, a departure-arrival route,
 * start and end times, and a coloured status badge. Tapping a row's btn_layout opens
 * SailDetailsActivity for that voyage's id, started from the adapter's context. Only the first row
 * shows the item_top header. Every binding step sets both branches, so recycled rows don't keep
 * stale content.
 */
package com.velrefen.adapter.recycler_adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.activity.SailDetailsActivity;
import com.velrefen.model.VoyageManagementListMessage;
import com.velrefen.util.DateUtil;

import java.util.List;

public class VoyageManagementListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<VoyageManagementListMessage> datas;

    public VoyageManagementListAdapter(Context context, List<VoyageManagementListMessage> datas) {
        this.context = context;
        this.datas = datas;

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voyage_management, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        VoyageManagementListMessage data = datas.get(position);
        // The item_top header appears only above the first row; the other rows hide it with GONE,
        // so they take up no space for it.
        if (position == 0) {
            holder.getView(R.id.item_top).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_top).setVisibility(View.GONE);
        }
        holder.setText(R.id.voyage_name, "" + data.getName());
        // The route is the two port values joined by a hyphen, for example departure "A" and
        // arrival "B" give "A-B".
        holder.setText(R.id.voyage_line, data.getDeparturePort() + "-" + data.getArrivalPort());
        // Appending "" turns the time into a string, and a null time becomes the text "null", so
        // this one test catches both null and empty values. Only then is the time formatted with
        // the "MM-dd HH:mm" pattern; otherwise the field is cleared.
        if (!(data.getsTime() + "").equals("") && !(data.getsTime() + "").equals("null"))
            holder.setText(R.id.voyage_start_time, DateUtil.getDate2UTCTime2(data.getsTime(), "MM-dd HH:mm"));
        else holder.setText(R.id.voyage_start_time, "");
        // The same null-or-empty test as for the start time, applied to the end time.
        if (!(data.geteTime() + "").equals("") && !(data.geteTime() + "").equals("null"))
            holder.setText(R.id.voyage_end_time, DateUtil.getDate2UTCTime2(data.geteTime(), "MM-dd HH:mm"));
        else holder.setText(R.id.voyage_end_time, "");

        // Status codes "0" to "4" each pick a label and a badge background; codes "0" and "1"
        // share the ready background. Any other code matches no case and changes neither the text
        // nor the background.
        switch (data.getStatus()) {
            case "0":
                holder.setText(R.id.voyage_state, R.string.route_details_type_waiting_auditing);
                holder.setBackgroundRes(R.id.voyage_state, R.drawable.button_voyage_state_bg_ready);
                break;
            case "1":
                holder.setText(R.id.voyage_state, R.string.route_details_type_waiting_start);
                holder.setBackgroundRes(R.id.voyage_state, R.drawable.button_voyage_state_bg_ready);
                break;
            case "2":
                holder.setText(R.id.voyage_state, R.string.route_details_type_waiting_ing);
                holder.setBackgroundRes(R.id.voyage_state, R.drawable.button_voyage_state_bg_ing);
                break;
            case "3":
                holder.setText(R.id.voyage_state, R.string.route_details_type_waiting_end);
                holder.setBackgroundRes(R.id.voyage_state, R.drawable.button_voyage_state_bg_end);
                break;
            case "4":
                holder.setText(R.id.voyage_state, R.string.route_details_type_waiting_refuse);
                holder.setBackgroundRes(R.id.voyage_state, R.drawable.button_voyage_state_bg_refuse);
                break;
        }
        // The listener is set on every bind, so a recycled row always opens the voyage it shows
        // now.
        holder.setOnClickListener(R.id.btn_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.setClass(context, SailDetailsActivity.class);
                // The voyage id is passed under SailDetailsActivity.INTENT_SAIL_ID, which is the
                // key the detail screen reads the id from.
                intent.putExtra(SailDetailsActivity.INTENT_SAIL_ID, data.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
