/*
 * Binds ship reports to rows with an xUtils-injected ViewHolder and opens ReadReportActivity for a
 * tapped report. Each row shows the report type with the ship name appended in brackets, an
 * optional voyage line built from a format resource, and the posted date. A tap passes the whole
 * ShipReportMessage as the "report_info" extra. putExtra only accepts it because the class is
 * Serializable or Parcelable.
 */
package com.velrefen.adapter.recycler_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.activity.ReadReportActivity;
import com.velrefen.model.ShipReportMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShipReportNewAdapter extends RecyclerView.Adapter<ShipReportNewAdapter.ShipViewHolder> {

    private Context context;
    private List<ShipReportMessage> datas;

    public ShipReportNewAdapter(Context context, List<ShipReportMessage> datas) {
        this.context = context;
        this.datas = datas;
    }


    /**
     * Fields are filled from the ViewInject ids once, when the holder is created, and reused on
     * every bind.
     */
    class ShipViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.txt_name)
        TextView txt_name;
        @ViewInject(R.id.txt_shift)
        TextView txt_shift;
        @ViewInject(R.id.txt_time)
        TextView txt_time;
        @ViewInject(R.id.rl_btn)
        LinearLayout rl_btn;

        public ShipViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    @Override
    public ShipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ShipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ship_report, viewGroup, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ShipViewHolder holder, int position) {
        ShipReportMessage shipReportMessage = datas.get(position);
        if (shipReportMessage.getTemp_genre_human() != null && !shipReportMessage.getTemp_genre_human().equals("") && !shipReportMessage.getTemp_genre_human().equals("null")) {
            holder.txt_name.setText(shipReportMessage.getTemp_genre_human());
        } else {
            holder.txt_name.setText("");
        }

        // The ship name is appended to whatever txt_name already holds, so this must run after the
        // type label is set; with an empty label the text starts with the bracketed ship name.
        if (shipReportMessage.getShip_name() != null && !shipReportMessage.getShip_name().equals("")) {
            holder.txt_name.setText(holder.txt_name.getText() + "（" + shipReportMessage.getShip_name() + ")");
        }

        // The voyage line is shown only when the name has characters other than spaces; otherwise
        // it is removed with GONE.
        if (shipReportMessage.getVoyageName() != null && !shipReportMessage.getVoyageName().equals("") && !shipReportMessage.getVoyageName().replace(" ", "").equals("")) {
            String voyageName = String.format(context.getResources().getString(R.string.text_voyage_item_voyage_name__), shipReportMessage.getVoyageName());
            holder.txt_shift.setText(voyageName);
            holder.txt_shift.setVisibility(View.VISIBLE);
        } else {
            holder.txt_shift.setVisibility(View.GONE);
        }

        // posttime must be a whole number as text, since Long.parseLong throws
        // NumberFormatException otherwise; it is formatted as yyyy-MM-dd by getDate2UTCTime2.
        if (shipReportMessage.getPosttime() != null && !shipReportMessage.getPosttime().equals("") && !shipReportMessage.getPosttime().equals("null")) {
            holder.txt_time.setText(DateUtil.getDate2UTCTime2("" + Long.parseLong(shipReportMessage.getPosttime()), "yyyy-MM-dd"));
        } else {
            holder.txt_time.setText("");
        }
        // The lambda captures this bind's report, so a recycled holder opens the report it was
        // last bound to; taps within the fast-double-click window are ignored.
        holder.rl_btn.setOnClickListener(v -> {
            if (!AndroidUtil.isFastDoubleClick()) {
                Intent intent = new Intent();
                intent.setClass(context, ReadReportActivity.class);
                intent.putExtra("report_info", shipReportMessage);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }
}
