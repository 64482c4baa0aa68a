/*
 * Maps report detail fields to RecyclerView rows by genre. Each field's genre string picks one of
 * five view types, and onCreateViewHolder inflates the matching layout. It then wraps the layout
 * in a holder that looks up the custom view the layout hosts. The type constant is the only link
 * between the genre checks in getItemViewType and the branches in onCreateViewHolder, so the two
 * must change together.
 */
package com.velrefen.adapter.recycler_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.model.ReportDetailMessage;
import com.velrefen.view.LocationView;
import com.velrefen.view.MyEditView;
import com.velrefen.view.OptionsView;
import com.velrefen.view.TextAreaView;
import com.velrefen.view.TimeSelectView;

import java.util.List;

public class ReportDetailAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ReportDetailMessage> datas;
    /**
     * View type ids returned by getItemViewType; ITEM_TXT also serves as the type for any genre
     * not listed.
     */
    private final int ITEM_CORRDINATE = 0;
    private final int ITEM_OPTION=1;
    private final int ITEM_TEXTAREA=2;
    private final int ITEM_DATETIME=3;
    private final int ITEM_TXT=4;

    public ReportDetailAdapter(Context mContext, List<ReportDetailMessage> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * Row for a coordinate field, holding the location view and the latitude/longitude container.
     */
    public class  CoordinateHolder extends  RecyclerView.ViewHolder{

        LocationView locationview;
        LinearLayout ll_lat_lon;

        public CoordinateHolder(@NonNull View itemView) {
            super(itemView);
            locationview=itemView.findViewById(R.id.locationview);
            ll_lat_lon=itemView.findViewById(R.id.ll_lat_lon);
        }
    }

    /**
     * Row for an option field, holding the options view.
     */
    public class OptionHolder extends  RecyclerView.ViewHolder{

        OptionsView optionsview;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            optionsview=itemView.findViewById(R.id.optionsview);
        }
    }

    /**
     * Row for a multi-line text field.
     */
    public class TextareaHolder extends  RecyclerView.ViewHolder{

        TextAreaView textarea_view;

        public TextareaHolder(@NonNull View itemView) {
            super(itemView);
            textarea_view=itemView.findViewById(R.id.textarea_view);
        }
    }

    /**
     * Row for a date-time field, holding the time picker view.
     */
    public class DatetimeHolder extends  RecyclerView.ViewHolder{
        TimeSelectView time_select;

        public DatetimeHolder(@NonNull View itemView) {
            super(itemView);
            time_select=itemView.findViewById(R.id.time_select);
        }
    }

    /**
     * Row for a plain text field, also used for any unrecognised genre.
     */
    public class TextHolder extends  RecyclerView.ViewHolder{

        MyEditView my_edit;

        public TextHolder(@NonNull View itemView) {
            super(itemView);
            my_edit=itemView.findViewById(R.id.my_edit);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // unknown genres are shown as plain text
        int type=ITEM_TXT;
        // Genre matching is exact and case-sensitive, so "Option" falls through to ITEM_TXT;
        // equals is called on getGenre, which therefore must not return null.
        if(datas.get(position).getGenre().equals("coordinate")){
            type=ITEM_CORRDINATE;
        }else if(datas.get(position).getGenre().equals("option")){
            type=ITEM_OPTION;
        }else if(datas.get(position).getGenre().equals("textarea")){
            type=ITEM_TEXTAREA;
        }else if(datas.get(position).getGenre().equals("datetime")){
            type=ITEM_DATETIME;
        }else if(datas.get(position).getGenre().equals("text")){
            type=ITEM_TXT;
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than the four checked here, ITEM_TXT included, gets the edit-text row,
        // matching the fallback in getItemViewType.
        if(viewType==ITEM_CORRDINATE){
            View CoordinateView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail_lat_lon, parent, false);
            return new CoordinateHolder(CoordinateView);
        }else if(viewType==ITEM_OPTION){
            View OptionView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail_option, parent, false);
            return new OptionHolder(OptionView);

        }else if(viewType==ITEM_TEXTAREA){
            View TextareaView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail_text_area, parent, false);
            return new TextareaHolder(TextareaView);

        }else if(viewType==ITEM_DATETIME){
            View DatetimeView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail_time_select, parent, false);
            return new DatetimeHolder(DatetimeView);

        }else {
            View TxtView = LayoutInflater.from(mContext).inflate(R.layout.item_report_detail_my_edit, parent, false);
            return new TextHolder(TxtView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReportDetailMessage reportDetailMessage=datas.get(position);



    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
