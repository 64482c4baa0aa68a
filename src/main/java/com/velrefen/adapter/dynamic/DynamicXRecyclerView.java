/*
 * Fills ship status cards in a RecyclerView from a list of DynamicMessage records. For each row,
 * onBindViewHolder first calls setDynmic, which writes the fields every card shares and returns
 * the status text. setDynmicOther then chooses a card style from the status code and builds the
 * second line from that text. Both methods rely on getDatePattern for the locale-dependent time
 * format. Row clicks pass the bound message to the registered onItemColickListener.
 */
package com.velrefen.adapter.dynamic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.model.DynamicMessage;
import com.velrefen.model.DynamicnewVoyageMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds DynamicMessage rows into item_ship_dynamic_new. The list given to the constructor is kept
 * by reference, so resetData clears and refills the caller's own list.
 */
public class DynamicXRecyclerView extends RecyclerView.Adapter<DynamicXRecyclerView.ViewHolder> {
    /**
     * Activity passed to the constructor; used to inflate rows and to read string resources.
     */
    private Context mcontext;
    /**
     * The caller's own list, not a copy; item count, binding and click lookups all read it.
     */
    private List<DynamicMessage> data;
    private List<DynamicMessage> reshi;
    /**
     * Optional callback; while it is null, clicks do nothing beyond the analytics call.
     */
    private onItemColickListener onItemColickListener;

    public DynamicXRecyclerView(Activity activity, List<DynamicMessage> list) {
        this.mcontext=activity;
        this.data=list;
    }


    /**
     * attachToRoot is false so the RecyclerView attaches the row itself, while passing parent
     * still applies the layout's params.
     */
    public DynamicXRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item= LayoutInflater.from(mcontext).inflate(R.layout.item_ship_dynamic_new,parent,false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicXRecyclerView.ViewHolder holder, int position) {
        // Order matters: setDynmic has to run first, because the status text it returns is an
        // input to setDynmicOther.
        DynamicMessage message=data.get(position);
        String dynmicStatus=setDynmic(message,holder);
        setDynmicOther(holder,message,dynmicStatus);
        // Hides the divider under the final card only; with 3 items, position 2 is GONE. The other
        // branch sets VISIBLE explicitly because a recycled holder may still have GONE from an
        // earlier last-row bind.
        if (data.size()-1==position){
            holder.itemInterval.setVisibility(View.GONE);
        }else {
            holder.itemInterval.setVisibility(View.VISIBLE);
        }
        // A fresh listener is set on every bind; at click time it reads data at the position this
        // bind received.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onItemColickListener!=null){
                    onItemColickListener.onClick(data.get(position));
                }
            }
        });
    }

    /**
     * Sets the card background and rows 2 and 3 from the status code, which must be non-null
     * because a switch on a null String throws NullPointerException. Every branch sets the
     * visibility of both rows, so recycled holders never keep a previous card's state.
     */
    private void setDynmicOther(@NonNull DynamicXRecyclerView.ViewHolder holder, DynamicMessage message, String dynmicStatus) {
        switch (message.getStatus_code()){
            // Codes 0, 4 and 5: row 2 reads predicted time, the predict string, then the bracketed
            // previous port. For example, pre_time "08:30" with pre_port "X" gives "08:30" +
            // predict text + "【X】". The row is hidden only when both values are empty.
            case "0":
            case "4":
            case "5":
                holder.fragment_dynamic_status.setBackgroundResource(R.drawable.bg_dynamic_status_1);
                String dp_hm;
                String dp_port;
                if (AndroidUtil.isEmpty(message.getPre_time())) {
                    dp_hm = "";
                } else {
                    dp_hm = message.getPre_time();
                }
                if (AndroidUtil.isEmpty(message.getPre_port())) {
                    dp_port = "";
                } else {
                    dp_port = "【"+message.getPre_port()+"】";
                }
                if (dp_hm.equals("")&&dp_port.equals("")){
                    holder.ll_dynamic_2.setVisibility(View.GONE);
                }else {
                    holder.ll_dynamic_2.setVisibility(View.VISIBLE);
                    holder.txt_dynamic_2.setText(dp_hm+mcontext.getResources().getString(R.string.fragment_dynamic_text_predict)+dp_port);
                }
                // Row 3 is hidden only when heavy oil, light oil and fresh water are all empty.
                // One value is enough to show it, with each value passed through Utils.nullOrEmpty
                // into the three-slot format string.
                if (AndroidUtil.isEmpty(message.getRemain_heavy_oil()) && AndroidUtil.isEmpty(message.getRemain_light_oil()) && AndroidUtil.isEmpty(message.getFresh_water())) {
                    holder.ll_dynamic_3.setVisibility(View.GONE);
                }else {
                    holder.ll_dynamic_3.setVisibility(View.VISIBLE);
                    holder.txt_dynamic_3.setText(String.format(mcontext.getResources().getString(R.string.text_voyage_item_oil_water_),
                            Utils.nullOrEmpty(message.getRemain_heavy_oil()),
                            Utils.nullOrEmpty(message.getRemain_light_oil()),
                            Utils.nullOrEmpty(message.getFresh_water())));
                }
                break;
            // Codes 1, 2, 3, 6 and 7: row 2 reads the status text from setDynmic, then the
            // bracketed previous port, then the elapsed duration.
            case "2":
            case "3":
            case "1":
            case "6":
            case "7":
                holder.fragment_dynamic_status.setBackgroundResource(R.drawable.bg_dynamic_status_2);
                String departure_duration= "";
                String last_harbor="";
                // An empty duration becomes "0". The numeric parse below and the hide test both
                // use that value.
                if (AndroidUtil.isEmpty(message.getDuration())) {
                    departure_duration = "0";
                } else {
                    departure_duration=message.getDuration();
                }
                if (AndroidUtil.isEmpty(message.getPre_port())){
                    last_harbor="";
                }else {
                    last_harbor="【"+message.getPre_port()+"】";
                }
                String dep;
                // Duration is in seconds. 45 gives "1m前", 150 gives 150/60 = "2m", and 3725 gives
                // 3725/3600 = 1 and 3725%3600/60 = 2, so "1h2m". 0 falls through to the hours
                // branch and gives "0h0m", and a non-numeric value gives "".
                if (AndroidUtil.isNumber(departure_duration)){
                    long seconds = Long.parseLong(departure_duration);
                    if (seconds<60&&seconds>0){
                        dep="1m"+"前";
                    }else if (seconds>=60&&seconds<3600){
                        dep=(seconds/60)+"m";
                    }else {
                        dep = Long.valueOf(departure_duration) / 3600 + "h" + Long.valueOf(departure_duration) % 3600 / 60 + "m";
                    }
                }else {
                    dep="";
                }
                // Row 2 is hidden only when the duration was empty or "0" and there is no previous
                // port. A non-numeric duration with no port still shows the status text alone.
                if (departure_duration.equals("0")&&last_harbor.equals("")){
                    holder.ll_dynamic_2.setVisibility(View.GONE);
                }else {
                    holder.ll_dynamic_2.setVisibility(View.VISIBLE);
                    // Comparing the date pattern with "MM/dd HH:mm" serves as
                    // the Chinese-locale test. Other locales get " at" before the port.
                    if (getDatePattern().equals("MM/dd HH:mm")){
                        holder.txt_dynamic_2.setText(dynmicStatus+" "+last_harbor+dep);
                    }else {
                        holder.txt_dynamic_2.setText(dynmicStatus+" at"+last_harbor+dep);
                    }
                }
                // Same oil and water rule as the first group.
                if (AndroidUtil.isEmpty(message.getRemain_heavy_oil()) && AndroidUtil.isEmpty(message.getRemain_light_oil()) && AndroidUtil.isEmpty(message.getFresh_water())) {
                    holder.ll_dynamic_3.setVisibility(View.GONE);
                }else {
                    holder.ll_dynamic_3.setVisibility(View.VISIBLE);
                    holder.txt_dynamic_3.setText(String.format(mcontext.getResources().getString(R.string.text_voyage_item_oil_water_),
                            Utils.nullOrEmpty(message.getRemain_heavy_oil()),
                            Utils.nullOrEmpty(message.getRemain_light_oil()),
                            Utils.nullOrEmpty(message.getFresh_water())));
                }
                break;
            // Any other or unknown code gets the first background and hides both extra rows.
            default:
                holder.fragment_dynamic_status.setBackgroundResource(R.drawable.bg_dynamic_status_1);
                holder.ll_dynamic_2.setVisibility(View.GONE);
                holder.ll_dynamic_3.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-null input replaces the whole contents and redraws every row. Null leaves the list and
     * screen unchanged and shows the refresh-error toast instead.
     */
    public void resetData(List<DynamicMessage> messages){
        if (messages!=null){
            data.clear();
            data.addAll(messages);
            notifyDataSetChanged();
        }else {
            Toast toast = Toast.makeText(mcontext, R.string.fragment_message_refresh_error, Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Writes the fields every card shares and returns the status text, or "" when it is missing.
     * The name falls back to the getMmsi value, then to an empty string.
     */
    private String setDynmic(DynamicMessage dynamicMessages,ViewHolder holder) {
        String name = "";
        if (AndroidUtil.isEmpty(dynamicMessages.getName())){
            if (AndroidUtil.isEmpty(dynamicMessages.getMmsi())){
                name="";
            }else {
                name=dynamicMessages.getMmsi();
            }
        }else {
            name=dynamicMessages.getName();
        }
        holder.fragment_dynamic_name.setText(name);

        String nowShip = "";
        if (AndroidUtil.isEmpty(dynamicMessages.getTrack_name())){
            nowShip="";
        }else {
            nowShip="【"+dynamicMessages.getTrack_name()+"】";
        }
        holder.txt_now_ship.setText(nowShip);

        String dy_hm="";
        if (AndroidUtil.isEmpty(dynamicMessages.getStatus_hm())) {
            dy_hm = "";
        }else {
            dy_hm = dynamicMessages.getStatus_hm();
        }
        holder.fragment_dynamic_status.setText(dy_hm);
        String departure_port = "";
        if (AndroidUtil.isEmpty(dynamicMessages.getDeparture_port())){
            departure_port="";
        }else {
            departure_port=dynamicMessages.getDeparture_port();
        }
        String destination_port = "";
        if (AndroidUtil.isEmpty(dynamicMessages.getDestination_port())){
            destination_port="";
        }else {
            destination_port=dynamicMessages.getDestination_port();
        }
        // The dash is always written, so a departure "A" with no destination shows "A-".
        holder.fragment_dynamic_route.setText(departure_port+"-"+destination_port);
        String speed="";
        String course="";
        String draft="";
        if (AndroidUtil.isEmpty(dynamicMessages.getSpeed())){
            speed="";
        }else {
            speed=dynamicMessages.getSpeed()+"kn";
        }
        if (AndroidUtil.isEmpty(dynamicMessages.getCourse())){
            course="";
        }else {
            course=dynamicMessages.getCourse()+"°";
        }
        if (AndroidUtil.isEmpty(dynamicMessages.getDraft())){
            draft="";
        }else {
            draft=dynamicMessages.getDraft()+"m";
        }
        // Both slashes are always present: speed "12.5", course "90" and an empty draft give
        // "12.5kn/90°/".
        holder.txt_dynamic_1.setText(speed+"/"+course+"/"+draft);
        String postime;
        // postime holds Unix seconds and is multiplied by 1000 for the millisecond Date. The
        // formatted time and Utils.getTimePastStr's text for the same date fill the update string.
        // A non-numeric value clears the field instead.
        if (AndroidUtil.isNumber(dynamicMessages.getPostime())){
            long postimes = Long.valueOf(dynamicMessages.getPostime())*1000;
            Date date = new Date(postimes);
            postime = DateUtil.DateToFormatStr(date,getDatePattern());
            holder.fragment_dynamic_update.setText(String.format(mcontext.getString(R.string.fragment_dynamic_value_update),postime,Utils.getTimePastStr(mcontext,date)));
        }else {
            postime="";
            holder.fragment_dynamic_update.setText(postime);
        }

        // The new-voyage row shows whenever a track object exists, even if all its fields are
        // empty; the text is then the prefix followed by " -".
        DynamicnewVoyageMessage new_track = dynamicMessages.getNew_track();
        if (new_track==null){
            holder.ll_new_sail.setVisibility(View.GONE);
        }else {
            holder.ll_new_sail.setVisibility(View.VISIBLE);
            String newsailname="";
            String newsailFrom="";;
            String newSailTo="";;
            if (AndroidUtil.isEmpty(new_track.getName())){
                newsailname="";
            }else {
                newsailname=new_track.getName();
            }
            if (AndroidUtil.isEmpty(new_track.getDeparturePort())){
                newsailFrom="";
            }else {
                newsailFrom=new_track.getDeparturePort();
            }
            if (AndroidUtil.isEmpty(new_track.getArrivalPort())){
                newSailTo="";
            }else {
                newSailTo=new_track.getArrivalPort();
            }
            holder.text_new_sail.setText(mcontext.getResources().getString(R.string.new_voyage)+newsailname+" "+newsailFrom+"-"+newSailTo);
        }
        return dy_hm;
    }


    /**
     * Looks up each sub-view once per inflated row, so binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView fragment_dynamic_name;
        private TextView txt_now_ship;
        private TextView fragment_dynamic_status;
        private TextView fragment_dynamic_route;
        private TextView txt_dynamic_1;
        private LinearLayout ll_dynamic_2;
        private TextView txt_dynamic_2;
        private LinearLayout ll_dynamic_3;
        private TextView txt_dynamic_3;
        private TextView fragment_dynamic_update;
        private LinearLayout ll_new_sail;
        private TextView text_new_sail;
        private View itemInterval;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fragment_dynamic_name=itemView.findViewById(R.id.fragment_dynamic_name);
            txt_now_ship=itemView.findViewById(R.id.txt_now_ship);
            fragment_dynamic_status=itemView.findViewById(R.id.fragment_dynamic_status);
            fragment_dynamic_route=itemView.findViewById(R.id.fragment_dynamic_route);
            txt_dynamic_1=itemView.findViewById(R.id.txt_dynamic_1);
            ll_dynamic_2=itemView.findViewById(R.id.ll_dynamic_2);
            txt_dynamic_2 = itemView.findViewById(R.id.txt_dynamic_2);
            ll_dynamic_3=itemView.findViewById(R.id.ll_dynamic_3);
            txt_dynamic_3 = itemView.findViewById(R.id.txt_dynamic_3);
            fragment_dynamic_update=itemView.findViewById(R.id.fragment_dynamic_update);
            ll_new_sail=itemView.findViewById(R.id.ll_new_sail);
            text_new_sail=itemView.findViewById(R.id.text_new_sail);
            itemInterval=itemView.findViewById(R.id.itemInterval);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the click callback.
     */
    public void setOnItemColickListener(DynamicXRecyclerView.onItemColickListener onItemColickListener) {
        this.onItemColickListener = onItemColickListener;
    }

    /**
     * Receives the DynamicMessage of the clicked card.
     */
    public interface onItemColickListener{
        void onClick(DynamicMessage message);
    }

    /**
     * Returns "MM/dd HH:mm" when the language-country tag
     * contains "zh" (e.g. "zh-CN") and "HH:mm dd/MM" otherwise (e.g. "en-US"). setDynmicOther also
     * uses the result as its locale test.
     */
    private String getDatePattern() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage()+"-"+locale.getCountry();
        if (language.contains("zh")) {
            return  "MM/dd HH:mm";
        } else {
            return "HH:mm dd/MM";
        }
    }
}
