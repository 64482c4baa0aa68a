/*
 * Binds ship reports to rows through BaseViewHolder, showing the report type label, an optional
 * voyage line and the posted date. Each text field is checked for null and empty before use. The
 * type and time are also checked for the literal string "null", so such values give blank text
 * instead of the word null.
 */
package com.velrefen.adapter.recycler_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velrefen.R;
import com.velrefen.model.ShipReportMessage;
import com.velrefen.util.DateUtil;

import java.util.List;

public class ShipReportAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<ShipReportMessage> datas;

    public ShipReportAdapter(Context context, List<ShipReportMessage> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.item_ship_report, parent, false);
        return new BaseViewHolder(viewHolder);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        ShipReportMessage shipReportMessage = datas.get(position);
        if (shipReportMessage.getTemp_genre_human() != null && !shipReportMessage.getTemp_genre_human().equals("") && !shipReportMessage.getTemp_genre_human().equals("null")) {
            holder.setText(R.id.txt_name, shipReportMessage.getTemp_genre_human());
        } else {
            holder.setText(R.id.txt_name, "");
        }

        // The voyage name counts as present only if it has characters other than spaces; "   "
        // hides the line through setVisible false.
        if (shipReportMessage.getVoyageName() != null && !shipReportMessage.getVoyageName().equals("") && !shipReportMessage.getVoyageName().replace(" ", "").equals("")) {
            holder.setText(R.id.txt_shift,
                    String.format(context.getResources().getString(R.string.text_voyage_item_voyage_name__),
                            shipReportMessage.getVoyageName()));
            holder.setVisible(R.id.txt_shift, true);
        } else {
            holder.setVisible(R.id.txt_shift, false);
        }

        // posttime must hold a whole number as text. It goes through Long.parseLong, which throws
        // NumberFormatException for anything else, then back to a string for getDate2UTCTime2 with
        // the yyyy-MM-dd pattern.
        if (shipReportMessage.getPosttime() != null && !shipReportMessage.getPosttime().equals("") && !shipReportMessage.getPosttime().equals("null")) {
            holder.setText(R.id.txt_time, DateUtil.getDate2UTCTime2("" + Long.parseLong(shipReportMessage.getPosttime()), "yyyy-MM-dd"));
        } else {
            holder.setText(R.id.txt_time, "");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
