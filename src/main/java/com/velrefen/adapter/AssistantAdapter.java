/*
 * Binds assistant messages to RecyclerView rows; each message carries a "~"-separated content
 * string whose field layout depends on its msg_type. show splits the string once per bind, fills
 * the header, type, body and time views, and installs a click listener that opens MapActivity with
 * fields from the same split. The berthed, anchored, moored and underway types share one layout,
 * in which field 1 is a time in seconds; area notifications use a wider layout with their own
 * header and time fields. The locale string captured at construction picks the date order and
 * whether the body is built as HTML.
 */
package com.velrefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.activity.MapActivity;
import com.velrefen.constant.Constant;
import com.velrefen.model.SyncMessageAssistantList;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssistantAdapter extends RecyclerView.Adapter< AssistantAdapter.ViewHolder> {

    /**
     * Held by reference: additems appends to this same list, and getLists hands it back.
     */
    private List<SyncMessageAssistantList> lists;
    private Context context;
    private OnItemClickListener onItemClickListener;
    Locale locale = Locale.getDefault();//获取本地信息
    /**
     * Captured once when the adapter is built, for example "zh-CN", so a later locale change is
     * not seen by this adapter; only the check for "zh" uses it.
     */
    String lang = locale.getLanguage() + "-" + locale.getCountry();// zh-CN

    public AssistantAdapter(Context context, List<SyncMessageAssistantList> lists) {
        this.context = context;
        this.lists = lists;
    }
    @NonNull
    @Override
    public AssistantAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout params but not attached, because
        // RecyclerView attaches them itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.assistant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AssistantAdapter.ViewHolder holder, final int position) {
        show(holder,position);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView ship_name_mmsi;
        private TextView assistant_time;
        private TextView assistant_type;
        private TextView assistant_content;
        private TextView ship_end;

        public ViewHolder(View view) {
            super(view);
            ship_name_mmsi = view.findViewById(R.id.assistant_ship_name_mmsi);
            assistant_time = view.findViewById(R.id.assistant_time);
            assistant_type = view.findViewById(R.id.assistant_type);
            assistant_content = view.findViewById(R.id.assistant_content);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Appends to the list passed to the constructor and redraws every row rather than just the
     * added range.
     */
    public void additems(List<SyncMessageAssistantList> list) {
        lists.addAll(list);
        notifyDataSetChanged();
    }

    public List<SyncMessageAssistantList> getLists() {
       return lists;
    }

    private void show( AssistantAdapter.ViewHolder holder, final int position) {
        final SyncMessageAssistantList model = lists.get(position);
        String id = "";
        String area = "";
        String name = "";
        // fields of the message content are separated by "~"
        String[] content = model.getContent().split("~", -1);
        // The limit -1 keeps empty trailing fields, so "a~~c~" gives four entries; status messages
        // need at least four fields and area messages eight, or the indexing below throws.
        if (!content[0].isEmpty()) {
            id = content[0];
        }
        if (!content[2].isEmpty()) {
            area = content[2];
        }
        if (!content[3].isEmpty()) {
            name = content[3];
        }
        // The header is name(area) when field 0 or field 2 is filled; for example fields "", "",
        // "A", "Sea" give "Sea(A)". For area messages this text is replaced further down.
        if (!content[0].isEmpty() || !content[2].isEmpty()) {
            String shipname_area = name + "(" + area + ")";
            holder.ship_name_mmsi.setText(shipname_area);
        }else {
            holder.ship_name_mmsi.setText("");
        }

        // Only the four status types and the area type fill the type, body and time views; any
        // other type changes only the header set above.
        switch (model.getMsg_type()) {
            case Constant.MessageType.BERTH://已靠泊
                holder.assistant_type.setText(context.getResources().getString(R.string.berthed));
                if (!content[0].isEmpty()) {
                    // The string resource takes field 0 as its single format argument.
                    String message = String.format(context.getResources().getString(R.string.Berthed), content[0]);
                    // Chinese resources are split on the fullwidth yen sign and the middle piece
                    // is bolded, so "A￥B￥C" renders as A, then bold B, then C; the split must
                    // yield at least three pieces.
                    if (lang.contains("zh")) {
                        String[] split = message.split("\uffe5");
                        String s = split[0];
                        String s1 = split[1];
                        String s2 = split[2];
                        holder.assistant_content.setText(Html.fromHtml(s + "<b>" + s1 + "</b>" + s2 + "<font size=\"3"));
                    }else {
                        holder.assistant_content.setText(message);
                    }
                }else {
                    holder.assistant_content.setText("");
                }
                // Field 1 is a time in seconds, formatted by setTime; an empty field gives an
                // empty time.
                holder.assistant_time.setText(setTime(content[1]));
                break;
            // Same steps as the berthed case, with the anchored strings.
            case Constant.MessageType.ANCHOR://已锚泊
                holder.assistant_type.setText(context.getResources().getString(R.string.anchored));
                if (!content[0].isEmpty()) {
                    String message = String.format(context.getResources().getString(R.string.Anchored), content[0]);
                    if (lang.contains("zh")) {
                        String[] split = message.split("\uffe5");
                        String s = split[0];
                        String s1 = split[1];
                        String s2 = split[2];
                        holder.assistant_content.setText(Html.fromHtml(s + "<b>" + s1 + "</b>" + s2 + "<font size=\"3"));
                    }else {
                        holder.assistant_content.setText(message);
                    }
                }else {
                    holder.assistant_content.setText("");
                }
                holder.assistant_time.setText(setTime(content[1]));
                break;
            // Same steps, with the moored strings.
            case Constant.MessageType.STOP://已停泊
                holder.assistant_type.setText(context.getResources().getString(R.string.moored));
                if (!content[0].isEmpty()) {
                    String message = String.format(context.getResources().getString(R.string.Moored), content[0]);
                    if (lang.contains("zh")) {
                        String[] split = message.split("\uffe5");
                        String s = split[0];
                        String s1 = split[1];
                        String s2 = split[2];
                        holder.assistant_content.setText(Html.fromHtml(s + "<b>" + s1 + "</b>" + s2 + "<font size=\"3"));
                    }else {
                        holder.assistant_content.setText(message);
                    }
                }else {
                    holder.assistant_content.setText("");
                }
                holder.assistant_time.setText(setTime(content[1]));
                break;

            // Same steps, with the underway strings.
            case Constant.MessageType.DEPARTURE://航行中
                holder.assistant_type.setText(context.getResources().getString(R.string.underway));
                if (!content[0].isEmpty()) {
                    String message = String.format(context.getResources().getString(R.string.Underway), content[0]);
                    if (lang.contains("zh")) {
                        String[] split = message.split("\uffe5");
                        String s = split[0];
                        String s1 = split[1];
                        String s2 = split[2];
                        holder.assistant_content.setText(Html.fromHtml(s + "<b>" + s1 + "</b>" + s2 + "<font size=\"3"));
                    }else {
                        holder.assistant_content.setText(message);
                    }
                }else {
                    holder.assistant_content.setText("");
                }
                holder.assistant_time.setText(setTime(content[1]));
                break;
            case Constant.MessageType.AREA_NOTIFY_TYPE:
                String type = "";
                String startEndTime = "";
                // Field 1 picks the direction: "1" uses the entering strings and "3" the leaving
                // ones, each filled with field 5 and the range "field6-field7"; any other code
                // leaves type and body empty.
                if ("1".equals(content[1])) {
                    type = String.format(context.getString(R.string.little_assistant_type_in),
                            content[5]);
                    startEndTime = String.format(context.getString(R.string.little_message_content_in),
                            content[6] + "-" + content[7]);

                } else if ("3".equals(content[1])) {
                    type = String.format(context.getString(R.string.little_assistant_type_out),
                            content[5]);
                    startEndTime = String.format(context.getString(R.string.little_message_content_out),
                            content[6] + "-" + content[7]);
                }

                // After split, field 4 can be empty but never null; empty shows just field 0,
                // otherwise "Sea" and "123" give "Sea(123)".
                if (content[4] == null || "".equals(content[4])) {
                    name = content[0];
                } else {
                    name = content[4] + "(" + content[0] + ")";
                }
                holder.ship_name_mmsi.setText(name);
                holder.assistant_type.setText(type);
                holder.assistant_content.setText(startEndTime);
                String timeStr = content[3];
                // Field 3 holds seconds and is scaled to milliseconds, so 1700000000 becomes
                // 1700000000000; non-numeric text throws NumberFormatException here, during
                // binding.
                String strDate = DateUtil.getStrDate(Long.valueOf(Long.valueOf(timeStr) * 1000));
                holder.assistant_time.setText(strDate);
                break;
            default:
                break;
        }
        //    消息点击操作
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on every bind, capturing this row's model and split
                // fields. Area messages send field 0 as "mmsi" and field 2 as "areaId"; every
                // other type sends field 2 as "mmsi".
                if (model.getMsg_type() == Constant.MessageType.AREA_NOTIFY_TYPE) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("mmsi", content[0]);
                    intent.putExtra("areaId", content[2]);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("mmsi", content[2]);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a date and time from a timestamp in seconds; an empty string returns "". Only the
     * AndroidUtil.getM value is padded to two digits, so 5 becomes "05"; the other parts are
     * printed as returned. Chinese locales put the date first with "/" between its parts; other
     * locales put the time first and the date parts in reverse order.
     */
    public String setTime(String ts) {
        String s = "";
        if(!ts.isEmpty()){
            // Each part parses the string again and builds its own Date; a non-numeric value
            // throws NumberFormatException.
            String y = "" + AndroidUtil.getYear(new Date(Long.parseLong(ts) * 1000));
            String mi = "" + AndroidUtil.getM(new Date(Long.parseLong(ts) * 1000));
            if (mi.length() == 1) {
                mi = "0" + mi;
            }
            String hour = "" + AndroidUtil.getH(new Date(Long.parseLong(ts) * 1000));
            String m = "" + AndroidUtil.getMon(new Date(Long.parseLong(ts) * 1000));
            String day = "" + AndroidUtil.getDay(new Date(Long.parseLong(ts) * 1000));
            if (lang.contains("zh")) {
                s = y + "/" + m + "/" + day + " " + hour + ":" + mi;
            } else {
                s = hour + ":" + mi + " " + day + "/" + m + "/" + y;
            }
        }
        return s;
    }

    /**
     * Callback with an mmsi string, registered through setOnItemClickListener.
     */
    public static interface OnItemClickListener {
        void itemClickListener(String mmsi);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
