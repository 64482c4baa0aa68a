/*
 * Binds a group chat's message list to list rows, picking a layout and a view holder from each
 * message's type: port events, alarms, positions, an empty view for area notices, and text or
 * voice talk rows for every other type. getView picks the holder, xUtils injects the holder's
 * views, and a show method splits the message content on "~" into fields and fills those views.
 * Talk rows read the group's member count and per-message read rows from the xUtils database to
 * show how many members have not read an own message. One MediaPlayer and one frame animation are
 * shared by all rows, so at most one voice message plays at a time, and only stopPlayVoice
 * releases the player. Long presses copy a formatted text to the clipboard, and callers get
 * resend, read-status and voice-heard events through listener setters.
 */
package com.velrefen.adapter.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.velrefen.R;
import com.velrefen.activity.MapActivity;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.area.UserArea;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbGroupMessageStatus;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * List adapter over DbGroupMessage items kept by MasterListAdapter; getItem(position) supplies the
 * message for each row, and mContext is the activity passed to the constructor.
 */
public class GroupCommunicationAdapter extends MasterListAdapter<DbGroupMessage> {

    private static final String TAG = "CommunicationAdapter";
    /**
     * Gap in milliseconds (five minutes) above which a talk row shows its own time header.
     */
    private static final int TIME_DIVIDER = 5 * 60 * 1000;
    /**
     * Loaded once in the constructor and shared by every queued own message, so all pending
     * spinners run the same endless rotation.
     */
    private Animation rotateAnim = null;
    /**
     * Stays null until setOnResendListener is called; the resend dialog's send button then only
     * dismisses the dialog.
     */
    private OnResend onResendListener = null;
    /**
     * Stays null until set; tapping an unread label then does nothing.
     */
    private OnReadStatusClick onReadStatusClick = null;
    /**
     * Single player for the whole adapter; non-null means a voice message is being prepared or
     * played, and OnVoicePlay uses this to choose between starting and stopping.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Frame animation of the row that is playing; it is stopped and cleared together with the
     * player in stopPlayVoice.
     */
    private AnimationDrawable animation = null;
    /**
     * Alarm type labels, read from resources on the first alarm row that has content and kept for
     * later rows.
     */
    private String[] alarmType = null;
    /**
     * Members keyed by user id, as given by the caller; used for names and head images, and an id
     * that is not in the map yields an empty name and an empty image url.
     */
    private Map<String, DbGroupUser> userMap;
    /**
     * Position status labels keyed by status code, built on the first location row that carries a
     * status field.
     */
    private SparseArray<String> locationStatus = null;
    /**
     * Areas keyed by the raw id string of an area notice, so a known area is read from the
     * database once.
     */
    private Map<String, UserArea> userAreaMap = new HashMap<>();
    /**
     * Head image size in pixels; 0 means it has not been computed yet.
     */
    private int headImgSize = 0;
    private String userId;
    private long groupId;
    /**
     * Number of non-deleted members in the group; stays 0 when groupId is 0 or the count query
     * fails. It is assigned only in the constructor.
     */
    private long groupCount;
    /**
     * Value written to the map_select_ship preference when a port event row is tapped.
     */
    private String mmsi;
    /**
     * Ship name inserted into the time text of an area notice.
     */
    private String shipName;

    /**
     * Adds the initial messages, loads the rotation animation and, for a nonzero group id, counts
     * the group's members once.
     */
    public GroupCommunicationAdapter(Activity context, String userId, Map<String, DbGroupUser> userMap,
                                     List<DbGroupMessage> array, String mmsi, String shipName,Long groupId) {
        super(context);
        this.userId = userId;
        this.userMap = userMap;
        // groupId is unboxed here and below, so it must not be null.
        this.groupId = groupId;
        addDataItems(array);
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_image_alawys);
        // A linear interpolator keeps the spin speed constant through each turn.
        rotateAnim.setInterpolator(new LinearInterpolator());
        this.mmsi = mmsi;
        this.shipName = shipName;
        // Group id 0 skips the member query and leaves groupCount at 0, which makes every unread
        // label show 0.
        if(groupId != 0){
            groupCount= getGroupCount();
        }
    }



    /**
     * Counts DbGroupUser rows of this group whose is_delete flag is false. Any exception, a
     * database failure included, is printed and 0 is returned.
     */
    private long getGroupCount() {
        try {
            Selector selector = DBHelper.getDbManager()
                    .selector(DbGroupUser.class)
                    .where("group_id", "=", groupId)
                    .and("is_delete", "=", false);
            return selector.count();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }


    /**
     * Chooses a holder class and layout from the message type, lets xUtils fill the holder's
     * annotated fields from the row view, then hands the message and holder to the matching show
     * method.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup root) {

        View view = null;

        DbGroupMessage message = null;

        Object tag = null;

        if (convertView != null) {
            tag = convertView.getTag();
        }

        message = getItem(position);


        switch (message.getType()) {
            case Constant.MessageType.BERTH:{

                PortEventHolder holder = null;

                // The tag's holder is reused only when it is of this case's class; any other tag,
                // or none, inflates the port event layout with a new holder.
                if (tag != null && tag instanceof PortEventHolder) {
                    holder = (PortEventHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                    holder = new PortEventHolder();
                    view.setTag(tag);
                }
                // x.view().inject looks up each @ViewInject id inside the given view and assigns
                // it to the holder field; the show methods rely on these fields being set.
                x.view().inject(holder, view);
                // Berth, anchor, stop and departure share the port event layout and differ only in
                // the title string and the content format string.
                String eventTitle = mContext.getString(R.string.text_event_berth_title);
                holder.title.setText(eventTitle);
                showPortEvent(message, holder, eventTitle,
                        mContext.getString(R.string.text_event_berth_content));

            } break;
            case Constant.MessageType.ANCHOR:{

                PortEventHolder holder = null;

                if (tag != null && tag instanceof PortEventHolder) {
                    holder = (PortEventHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                    holder = new PortEventHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                String eventTitle = mContext.getString(R.string.text_event_anchor_title);
                holder.title.setText(eventTitle);
                showPortEvent(message, holder, eventTitle,
                        mContext.getString(R.string.text_event_anchor_content));

            } break;
            case Constant.MessageType.STOP:{

                PortEventHolder holder = null;

                if (tag != null && tag instanceof PortEventHolder) {
                    holder = (PortEventHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                    holder = new PortEventHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                String eventTitle = mContext.getString(R.string.text_event_stop_title);
                holder.title.setText(eventTitle);
                showPortEvent(message, holder, eventTitle,
                        mContext.getString(R.string.text_event_stop_content));

            } break;
            case Constant.MessageType.DEPARTURE:{

                PortEventHolder holder = null;

                if (tag != null && tag instanceof PortEventHolder) {
                    holder = (PortEventHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                    holder = new PortEventHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                String eventTitle = mContext.getString(R.string.text_event_depart_title);
                holder.title.setText(eventTitle);
                showPortEvent(message, holder, eventTitle,
                        mContext.getString(R.string.text_event_departure_content));

            } break;
            // Alarm rows use their own layout and AlarmHolder, filled by showAlarmEvent.
            case Constant.MessageType.ALARM: {

                AlarmHolder holder = null;

                if (tag != null && tag instanceof AlarmHolder) {
                    holder = (AlarmHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_alarm, null);
                    holder = new AlarmHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                showAlarmEvent(message, holder);

            } break;
            // Position rows use the location layout and LocationHolder, filled by
            // showLocationEvent.
            case Constant.MessageType.LOCATION: {

                LocationHolder holder = null;

                if (tag != null && tag instanceof LocationHolder) {
                    holder = (LocationHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_ship_event_location, null);
                    holder = new LocationHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                showLocationEvent(message, holder);

            } break;
            case Constant.MessageType.AREA_NOTIFY_TYPE:
                // 该类型只生成空视图
                view = new View(mContext);
                break;
            // Every type without its own case, plain text and voice included, is drawn as a talk
            // row.
            default: {

                TalkHolder holder = null;

                if (tag != null && tag instanceof TalkHolder) {
                    holder = (TalkHolder) tag;
                } else {
                    view = View.inflate(mContext, R.layout.item_message_group_record, null);
                    holder = new TalkHolder();
                    view.setTag(tag);
                }

                x.view().inject(holder, view);
                showTalkMessage(message, position, holder);

            } break;
        }


        return view;
    }


    /**
     *  港口动态（靠码头、抛锚、停船、离港）
     */
    private void showPortEvent(DbGroupMessage message, PortEventHolder holder, String title,
                               String contentFormat) {
        // Content is split into a first field that fills contentFormat and a second field holding
        // the event time in Unix seconds. All texts start empty, so a row without them shows empty
        // text rather than an earlier value.
        String dynamicStr = "";
        String timeStr = "";
        String contentStr = "";
        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            // A limit of -1 keeps trailing empty fields, so "X~" still yields two fields: the
            // first is formatted and the empty time is skipped.
            String[] data = content.split("~", -1);

            // With a single field nothing is formatted, and the dynamic text is set to the empty
            // string.
            if (data.length > 1) {
                contentStr = data[0];
                dynamicStr = String.format(contentFormat, contentStr);
            }
            holder.dynamic.setText(dynamicStr);

            if (data.length > 1 && AndroidUtil.isNotEmpty(data[1])) {
                //事件时间
                long dynamicTime = Long.valueOf(data[1]) * 1000;
                Date date = new Date(dynamicTime);
                timeStr = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
                holder.eventTime.setText(timeStr);
            }
            // Set again outside the branch so that a missing time writes the empty string and
            // clears any earlier text.
            holder.eventTime.setText(timeStr);
            // The robot icon is decoded from resources on every bind; setCircular(false) keeps its
            // square shape.
            RoundedBitmapDrawable robotImg = RoundedBitmapDrawableFactory.create(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_default_robot));
            robotImg.setCircular(false);
            holder.imageView.setImageDrawable(robotImg);
            if (message.getSendTime() != null) {
                holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));
            }

            // Long press copies the title, the formatted dynamic text and the time through the
            // copy_sail_notice format.
            holder.groupsailnotice.setOnLongClickListener(new
            OnMessageLongClick(String.format(mContext.getString(R.string.copy_sail_notice),title,dynamicStr,timeStr)));

            holder.groupsailnotice.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    // The selected ship goes through the map_select_ship preference rather than an
                    // intent extra, and it is written before the activity is started.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    SharedPreferencesUtils.setString(mContext, "map_select_ship", mmsi);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    /**
     * 动态定位
     */
    private void showLocationEvent(DbGroupMessage message, LocationHolder holder) {
        // Content needs at least five "~" fields: two values for Utils.getLatLngStr, speed, course
        // and remark, then an optional event time in seconds and, in a seven-field message, a
        // status code. With fewer than five fields the row's views are left as they are.
        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] data = content.split("~", -1);
            if (data.length >= 5) {
                String latLongContent = "";
                // Each numeric part is appended on its own: the first goes to getLatLngStr with 1
                // and the second with 0, joined by a slash, so two numbers give "A/B".
                if (AndroidUtil.isNumber(data[0])) {
                    latLongContent += Utils.getLatLngStr(Double.valueOf(data[0]), 1);
                }
                if (AndroidUtil.isNumber(data[1])) {
                    latLongContent += "/" + Utils.getLatLngStr(Double.valueOf(data[1]), 0);
                }
                holder.latLng.setText(latLongContent);      //经纬度
                String speedCourseStr = "";
                if (AndroidUtil.isNumber(data[2])) {
                    // Speed gets a kn suffix and course a degree sign, so fields "12.5" and "90"
                    // give "12.5kn/90°".
                    speedCourseStr = data[2] + "kn";
                }
                if (AndroidUtil.isNumber(data[3])) {
                    speedCourseStr += "/" + data[3] + "°";
                }
                holder.speedCourse.setText(speedCourseStr);      //航速航向

                String remark = "";
                if (AndroidUtil.isNotEmpty(data[4])) {
                    remark = data[4];
                }
                holder.remark.setText(remark);                  //备注信息

                String eventTime = "";
                // The event time view is written only when a sixth field exists and is numeric;
                // the value is in seconds like the port event time.
                if (data.length >= 6) {
                    if (AndroidUtil.isNumber(data[5])) {
                        long dynamicTime = Long.valueOf(data[5]) * 1000;
                        Date date = new Date(dynamicTime);
                        eventTime = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
                        holder.eventTime.setText(eventTime);
                    }

                }
                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));
                }
                String statusStr = "";
                // The status code is read only when there are exactly seven fields; six or eight
                // fields show no status.
                if (data.length == 7) {
                    if (AndroidUtil.isNumber(data[6])) {
                        int type = Integer.valueOf(data[6]);
                        // The map is built once and reused: codes 2, 3, 6 and 7 take the first
                        // four entries of item_position_status in that order. If the array is
                        // empty the map stays empty, and every lookup returns null.
                        if (locationStatus == null) {
                            locationStatus = new SparseArray<>();
                            String[] statusCate = mContext.getResources().getStringArray(R.array.item_position_status);
                            if (AndroidUtil.isNotEmpty(statusCate)) {
                                locationStatus = new SparseArray<>();
                                locationStatus.put(2, statusCate[0]);
                                locationStatus.put(3, statusCate[1]);
                                locationStatus.put(6, statusCate[2]);
                                locationStatus.put(7, statusCate[3]);
                            }
                        }
                        // SparseArray.get returns null for any other code; only a label that
                        // AndroidUtil.isNotEmpty accepts is written to the view.
                        statusStr = locationStatus.get(type);
                        if (AndroidUtil.isNotEmpty(statusStr)) {
                            holder.status.setText(statusStr);
                        }
                    }
                }
                // The sender is looked up by message.getFrom(); an unknown sender gets an empty
                // name and headImg stays "".
                DbGroupUser user = userMap.get(message.getFrom());
                String name = "";
                if (user != null) {
                    name = user.getUserName();
                }
                holder.name.setText(name);

                // The copy text reuses the strings built above, so it matches the coordinates,
                // status, speed and course, remark and time the row shows.
                String copyFormat = String.format(mContext.getString(R.string.copy_location_notify), latLongContent, statusStr, speedCourseStr, remark, eventTime);
                holder.positionlongpress.setOnLongClickListener(new OnMessageLongClick(copyFormat));

                String headImg = "";

                // Loading and failure both show the default ship head, cropped to fill the view.
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.mipmap.ic_default_ship_head)
                        .setFailureDrawableId(R.mipmap.ic_default_ship_head)
                        .setUseMemCache(true).setIgnoreGif(false).setCircular(false).build();
                if (user != null) {
                    headImg = user.getHeadImage();
                }

                x.image().bind(holder.imageView, headImg, options);
            }
        }
    }

    /**
     * 告警信息
     */
    private void showAlarmEvent(DbGroupMessage message, AlarmHolder holder) {
        // Content needs at least five "~" fields: an alarm type code, two values for getLatLngStr,
        // a remark and an event time in seconds.
        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            if (alarmType == null) {
                alarmType = mContext.getResources().getStringArray(R.array.item_alarm_type);
            }

            String[] data = content.split("~", -1);
            if (data.length >= 5) {
                String typestr = "";
                if (AndroidUtil.isNumber(data[0])) {
                    // Code n maps to label n+1, so a code of 0 or more never picks label 0, and
                    // any index past the end takes the last label. With six labels, code 2 gives
                    // index 3, and code 9 gives index 10, which falls back to index 5.
                    int type = Integer.valueOf(data[0]) + 1;
                    if (type < alarmType.length) {
                        typestr = alarmType[type];
                    } else {
                        typestr = alarmType[alarmType.length - 1];
                    }
                    holder.type.setText(typestr);
                }
                // Written again with typestr so that a non-numeric code sets the label to the
                // empty string.
                holder.type.setText(typestr);       //告警类型

                String latLngString = "";
                if (AndroidUtil.isNumber(data[1])) {
                    latLngString += Utils.getLatLngStr(Double.valueOf(data[1]), 1);
                }
                if (AndroidUtil.isNumber(data[2])) {
                    latLngString += "/" + Utils.getLatLngStr(Double.valueOf(data[2]), 0);
                }
                holder.latLng.setText(latLngString);    //经纬度

                DbGroupUser user = userMap.get(message.getFrom());
                String name = "";
                if (user != null) {
                    name = user.getUserName();
                }
                holder.name.setText(name);              //用户名

                String remark = "";
                if (AndroidUtil.isNotEmpty(data[3])) {
                    remark = data[3];
                }
                holder.remark.setText(remark);

                String eventTime = "";
                if (AndroidUtil.isNumber(data[4])) {
                    long dynamicTime = Long.valueOf(data[4]) * 1000;
                    Date date = new Date(dynamicTime);
                    eventTime = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
                    holder.eventTime.setText(eventTime);
                }
                // As with the type, a non-numeric time field writes the empty string.
                holder.eventTime.setText(eventTime);    //事件时间

                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));
                }
                String headImg = "";

                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.mipmap.ic_default_ship_head)
                        .setFailureDrawableId(R.mipmap.ic_default_ship_head)
                        .setUseMemCache(true).setIgnoreGif(false).setCircular(false).build();
                if (user != null) {
                    headImg = user.getHeadImage();
                }

                String emergencyscopy = mContext.getString(R.string.copy_location_emergency);
                Log.d(TAG, "showAlarmEvent: "+"emergencyscopy"+emergencyscopy);
                Log.d(TAG, "showAlarmEvent: "+"typestr"+typestr);
                Log.d(TAG, "showAlarmEvent: "+"latLngString"+latLngString);
                Log.d(TAG, "showAlarmEvent: "+"remark"+remark);
                Log.d(TAG, "showAlarmEvent: "+"eventTime"+eventTime);
                // Format arguments are type, coordinates, remark and event time, in that order;
                // the Log calls only print those pieces.
                String formatemergencyscopy = String.format(emergencyscopy,typestr,latLngString,remark,eventTime);
                Log.d(TAG, "showAlarmEvent: format传的复制的消息"+formatemergencyscopy);
                // The whole alarm block, not just the text, answers the long press.
                holder.emergencyslinearlayout.setOnLongClickListener(new OnMessageLongClick(formatemergencyscopy));

                x.image().bind(holder.imageView, headImg, options);
            }
        }

    }

    /**
     * 区域提醒
     */
    private void showAreaHolder(DbGroupMessage message, AreaNotifyHolder holder) {
        // Content needs at least two "~" fields: a numeric area id and a time in milliseconds. The
        // area is looked up in userAreaMap first and read from the UserArea table on a miss.
        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] data = content.split("~", -1);
            if (data.length >= 2) {
                String areaName = "";
                String areaContent = "";
                if (AndroidUtil.isNumber(data[0])) {
                    // The cache key is the raw string, so "7" and "07" are separate entries even
                    // though both query id 7.
                    UserArea userArea = userAreaMap.get(data[0]);
                    if (userArea == null) {
                        try {
                            userArea = DBHelper.getDbManager()
                                    .selector(UserArea.class)
                                    .where("id", "=", Integer.valueOf(data[0]))
                                    .findFirst();
                            // A lookup that finds no row stores null; HashMap.get then returns
                            // null again, so such ids are queried on every bind.
                            userAreaMap.put(data[0], userArea);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (userArea != null) {
                        areaName = userArea.getNameZH();
                        holder.area.setText(areaName);
                        areaContent = userArea.getContent();
                        holder.content.setText(areaContent);
                    }
                    // Set again so that an area that is not found clears both texts.
                    holder.area.setText(areaName);
                    holder.content.setText(areaContent);
                    if (AndroidUtil.isNumber(data[1])) {
                        // Unlike the other event types, this time is used as milliseconds without
                        // multiplying by 1000.
                        Date date = new Date(Long.valueOf(data[1]));
                        String dateStr = DateUtil.DateToFormatStr(date, "MM-dd HH:mm");
                        // The text_event_area_time format receives the ship name and a time in
                        // MM-dd HH:mm form.
                        holder.readTime.setText(String.format(mContext.getString(R.string.text_event_area_time), shipName, dateStr));
                    }
                }
                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));
                }
                DbGroupUser user = userMap.get(message.getFrom());
                String name = "";
                if (user != null) {
                    name = user.getUserName();
                }
                holder.name.setText(name);
                String headImg = "";

                String reminding = String.format(mContext.getString(R.string.copy_regional_reminding),areaName,areaContent);
                holder.reminding.setOnLongClickListener(new OnMessageLongClick(reminding));

                // Area notices fall back to the robot icon, not the ship head.
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.mipmap.ic_default_robot)
                        .setFailureDrawableId(R.mipmap.ic_default_robot)
                        .setUseMemCache(true).setIgnoreGif(false).setCircular(false).build();
                if (user != null) {
                    headImg = user.getHeadImage();
                }
                x.image().bind(holder.imageView, headImg, options);
            }
        }
    }

    /**
     * 文字/语音聊天消息
     */
    public void showTalkMessage(DbGroupMessage message, int position, TalkHolder holder) {
        // A recycled row may still be spinning from a queued message, so its animation is cleared
        // before any state is chosen.
        holder.selfSendWait.clearAnimation();
        long time = message.getSendTime() == null ? 0 : message.getSendTime().getTime();
        // Send time of the row before; 0 for the first row, or when the row before has no send time.
        long lastTime = 0;
        if (position > 0 && getItem(position - 1).getSendTime() != null) {
            lastTime = getItem(position - 1).getSendTime().getTime();
        }
        // A time header is shown on position 0, or when this message is more than five minutes
        // after the previous row, whatever order the rows are bound in. Example: after a row at
        // 10:00, a row at 10:04 gets none and a row at 10:06 gets one. Rows with no send time
        // count as 0 and never show a header.
        if (position == 0 || time - lastTime > TIME_DIVIDER) {
            if (time > 0) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(time));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // getFrom() must not be null. Own messages use the self part of the layout and show send
        // state; others use the other part with the sender's name.
        final boolean isSelf = message.getFrom().equals(userId);

        if (isSelf) {
            holder.selfLinear.setVisibility(View.VISIBLE);
            holder.otherLinear.setVisibility(View.GONE);
            holder.selfHeadImage.setImageResource(R.mipmap.ic_default_shore_head);
            holder.selfContent.setText(message.getContent());
            holder.selfContent.setOnLongClickListener(new OnMessageLongClick(message.getContent()));
            // Three states: QUEUE shows the spinner, SEND_FAIL shows the fail icon that opens the
            // resend dialog, and any other status shows a read or unread label.
            if (message.getStatus() == MessageStatus.QUEUE) {
                holder.selfSendFail.setVisibility(View.GONE);
                holder.selfSendWait.setVisibility(View.VISIBLE);
                holder.selfSendWait.startAnimation(this.rotateAnim);
                holder.selfStatus.setVisibility(View.GONE);
            } else if (message.getStatus() == MessageStatus.SEND_FAIL) {
                holder.selfSendFail.setVisibility(View.VISIBLE);
                holder.selfSendWait.setVisibility(View.GONE);
                holder.selfStatus.setVisibility(View.GONE);
                holder.selfSendFail.setOnClickListener(new OnResendClick(message));
            } else {
                if (message.isAllRead()) {
                    holder.selfSendFail.setVisibility(View.GONE);
                    holder.selfSendWait.setVisibility(View.GONE);
                    holder.selfStatus.setVisibility(View.VISIBLE);
                    holder.selfStatus.setText(R.string.group_contacts_text_status_read);
                    holder.selfStatus.setTextColor(mContext.getResources().getColor(R.color.color_black));

                } else {
                    if (!message.isAllRead()) {
                        holder.selfSendFail.setVisibility(View.GONE);
                        holder.selfSendWait.setVisibility(View.GONE);
                        holder.selfStatus.setVisibility(View.VISIBLE);
                        long count = 0;
                        try {
                            // Counts status rows of this message that are marked read by users
                            // other than the current one.
                            Selector selector = DBHelper.getDbManager()
                                    .selector(DbGroupMessageStatus.class)
                                    .where("msg_id", "=", message.getMsgId())
                                    .and("user_id", "!=", userId)
                                    .and("is_read", "=", true);
                            long readCount =selector.count();

                            // One more is subtracted, matching the query's exclusion of the
                            // current user. Example: 6 members and 2 readers give 6 - 2 - 1 = 3
                            // unread; a result of 0 or less, or a failed query, shows 0.
                            long unread=groupCount-readCount-1;
                            if(unread>0) {
                                count=unread;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.selfStatus.setText(String.format(mContext.getString(R.string.group_contacts_text_status_unread), String.valueOf(count)));
                        holder.selfStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                        // The click checks isAllRead again when tapped, and forwards the message
                        // only when a listener is set.
                        holder.selfStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (onReadStatusClick != null) {
                                    if (!message.isAllRead()) {
                                        onReadStatusClick.showStatus(message);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // STRING shows the text bubble; every other type is drawn as voice, with the content
            // used as a local file path and the url as fallback.
            if (message.getType() == Constant.MessageType.STRING) {
                holder.selfVoice.setVisibility(View.GONE);
                holder.group_self.setVisibility(View.GONE);
                holder.selfContent.setVisibility(View.VISIBLE);
            } else {
                holder.selfVoice.setVisibility(View.VISIBLE);
                holder.selfContent.setVisibility(View.GONE);
                holder.group_self.setVisibility(View.VISIBLE);
                // Own voice rows pass no unheard mark and no message, so playing them never calls
                // onVoiceListener.
                holder.self_voice_play.setOnClickListener(new OnVoicePlay(message.getContent(), message.getUrl(), null, null, holder.selfVoice));
            }
            // Only own head images are requested at getHeadImgSize() in both dimensions.
            final ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.ic_default_shore_head)
                    .setFailureDrawableId(R.mipmap.ic_default_shore_head)
                    .setUseMemCache(true).setIgnoreGif(false).setSize(getHeadImgSize(), getHeadImgSize()).setCircular(false).build();

            // The own head image comes from userMap under the current user's id, not under the
            // message's sender.
            DbGroupUser user = userMap.get(userId);
            String headImg = "";
            if (user != null) {
                headImg = user.getHeadImage();
            }
            x.image().bind(holder.selfHeadImage, headImg, options);
        } else {
            DbGroupUser user = userMap.get(message.getFrom());
            holder.selfLinear.setVisibility(View.GONE);
            holder.otherLinear.setVisibility(View.VISIBLE);
            holder.otherHeadImage.setImageResource(R.mipmap.ic_default_ship_head);
            holder.otherName.setText(user != null ? user.getUserName() : "");
            holder.otherName.setVisibility(View.VISIBLE);
            holder.otherContent.setText(message.getContent());
            holder.otherContent.setOnLongClickListener(new OnMessageLongClick(message.getContent()));
            if (message.getType() == Constant.MessageType.STRING) {
                holder.otherVoice.setVisibility(View.GONE);
                holder.otherContent.setVisibility(View.VISIBLE);
                holder.grouo_other.setVisibility(View.GONE);
            } else {
                holder.otherVoice.setVisibility(View.VISIBLE);
                holder.otherContent.setVisibility(View.GONE);
                holder.grouo_other.setVisibility(View.VISIBLE);
                // The unheard mark is shown for voice messages whose isUpdateRead() is false;
                // playing the message hides it.
                if (!message.isUpdateRead()) {
                    holder.voice_type.setVisibility(View.VISIBLE);
                }
                // Passing the mark and the message makes OnVoicePlay hide the mark and report the
                // message to onVoiceListener.
                holder.other_voice_play.setOnClickListener(new OnVoicePlay(message.getContent(), message.getUrl(), holder.voice_type, message, holder.otherVoice));

            }
            final ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.ic_default_ship_head)
                    .setFailureDrawableId(R.mipmap.ic_default_ship_head)
                    .setUseMemCache(true).setIgnoreGif(false).setCircular(false).build();
            String headImg = "";
            if (user != null) {
                headImg = user.getHeadImage();
            }
            x.image().bind(holder.otherHeadImage, headImg, options);

        }
    }

    /**
     * Replaces the listener called by the resend dialog's send button.
     */
    public void setOnResendListener(OnResend listener) {
        this.onResendListener = listener;
    }

    /**
     * Replaces the listener called when the unread label of an own message is tapped.
     */
    public void setOnReadStatusClick(OnReadStatusClick listener) {
        this.onReadStatusClick = listener;
    }

    /**
     * Times from today show as HH:mm; other days add the full date, as judged by DateUtils.isToday
     * on the millisecond value.
     */
    private String getTime(long time) {
        Date date = new Date(time);
        String str = null;
        if (DateUtils.isToday(time)) {
            str = DateUtil.DateToFormatStr(date, "HH:mm");
        } else {
            str = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
        }
        return str;
    }

    /**
     * Converts 20 dp to pixels on first use and keeps the result; the value is recomputed only
     * while it is 0.
     */
    public int getHeadImgSize() {
        if (headImgSize == 0) {
            headImgSize = AndroidUtil.dip2px(mContext, 20);
        }
        return headImgSize;
    }

    /**
     * Stops and releases the shared player and clears the field, so the next tap starts a new one.
     * The animation is stopped only inside this branch, and with no player the call does nothing.
     * Playback runs until this is called or the clip ends.
     */
    public void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (animation != null) {
                animation.stop();
                animation = null;
            }
        }
    }

    /**
     * Set through onVoiceListener(...); while it is null, played voice messages are not reported.
     */
    private onVoiceListener onVoiceListener;

    /**
     * Called with another member's voice message when its play control is tapped.
     */
    public interface onVoiceListener {
        void onClick(DbGroupMessage message);
    }

    /**
     * Setter for the voice listener, named like the interface.
     */
    public void onVoiceListener(onVoiceListener onVoiceListener) {
        this.onVoiceListener = onVoiceListener;
    }

    /**
     * Receives the failed message after the user confirms the resend dialog.
     */
    public interface OnResend {
        void onResend(DbGroupMessage message);
    }

    /**
     * Receives an own message whose unread label was tapped while it was not read by all.
     */
    public interface OnReadStatusClick {
        void showStatus(DbGroupMessage message);
    }

    /**
     * Opens a confirm dialog for a failed message: send dismisses it first and then passes the
     * message to onResendListener, cancel only dismisses.
     */
    class OnResendClick implements View.OnClickListener {

        public DbGroupMessage message;

        OnResendClick(DbGroupMessage msg) {
            this.message = msg;
        }

        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(mContext);
            // The title bar is removed before setContentView, because Dialog window features must
            // be requested before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View contentView = View.inflate(mContext, R.layout.layout_message_resend, null);

            dialog.setContentView(contentView);

            // getWindow() is used right after construction to set the dialog's background
            // drawable.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
            TextView content = contentView.findViewById(R.id.alert_dialog_content);
            content.setText(R.string.text_resend_message);
            TextView cancel = contentView.findViewById(R.id.message_resend_cancel);
            TextView send = contentView.findViewById(R.id.message_resend_send);

            cancel.setText(R.string.button_cancel);
            send.setText(R.string.button_send_message);

            dialog.show();
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (onResendListener != null) {
                        onResendListener.onResend(message);
                    }

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Plays a voice message and animates voiceAnimation while it plays. unheardMark and message are
     * null for own messages.
     */
    class OnVoicePlay implements View.OnClickListener {

        /**
         * Remote source, used only when no file exists at path.
         */
        private String url;
        private String path;
        private ImageView unheardMark;
        private View voiceAnimation;
        private DbGroupMessage message;

        public OnVoicePlay(String path, String url, ImageView unheardMark, DbGroupMessage message, View voiceAnimation) {
            this.path = path;
            this.url = url;
            this.unheardMark = unheardMark;
            this.message = message;
            this.voiceAnimation = voiceAnimation;
        }

        @Override
        public void onClick(View view) {
            // Only rows of other members pass a mark. Hiding it and notifying onVoiceListener
            // happen even when another clip is playing and this tap only stops it.
            if (unheardMark != null) {
                unheardMark.setVisibility(View.GONE);
                if (onVoiceListener != null) {
                    onVoiceListener.onClick(message);
                }
            }
            // A tap starts playback only when nothing is playing; otherwise it stops the current
            // clip, even one from another row, and does not start this one.
            if (mediaPlayer == null) {
                try {
                    voiceAnimation.setBackgroundResource(R.drawable.anim_record_play);
                    // The background is replaced first so that getBackground() returns the
                    // anim_record_play drawable, which the cast requires to be an
                    // AnimationDrawable.
                    animation = (AnimationDrawable) voiceAnimation.getBackground();
                    animation.start();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // A local file at path is preferred; otherwise the url is given to the player.
                    if (new File(path).exists()) {
                        mediaPlayer.setDataSource(path);
                    } else {
                        mediaPlayer.setDataSource(url);
                    }
                    // Preparation is asynchronous, so start() is called from onPrepared rather
                    // than here.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.i(TAG, "onCompletion: 播放完成");
                            // The player is released before the icon is reset, so the next tap on
                            // any row starts a new clip.
                            stopPlayVoice();
                            voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);//完成时显示图片
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.i(TAG, "onCompletion: 播放异常(" + what + "," + extra + ")");
                            stopPlayVoice();
                            Toast.makeText(mContext, R.string.communication_send_voice_play_error, Toast.LENGTH_SHORT).show();
                            voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // If setup throws, the player is released and the static play icon restored
                    // so the row does not keep animating.
                    e.printStackTrace();
                    stopPlayVoice();
                    voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
                }
            } else {
                // Second tap: stops the shared playback and puts the static play image on this
                // row.
                stopPlayVoice();
                voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
            }
        }
    }

    /**
     * Views of the talk layout, filled by x.view().inject; self and other parts live in one layout
     * and are switched by visibility.
     */
    private class TalkHolder {
        @ViewInject(R.id.group_item_message_time)
        private TextView time;
        @ViewInject(R.id.group_item_message_self_head_image)
        private ImageView selfHeadImage;
        @ViewInject(R.id.group_item_message_self_content)
        private TextView selfContent;
        @ViewInject(R.id.group_item_message_self_send_wait)
        private ImageView selfSendWait;
        @ViewInject(R.id.group_item_message_self_send_fail)
        private ImageView selfSendFail;
        @ViewInject(R.id.group_item_message_self_status)
        private TextView selfStatus;

        @ViewInject(R.id.group_item_message_other_head_image)
        private ImageView otherHeadImage;
        @ViewInject(R.id.group_item_message_other_content)
        private TextView otherContent;
        @ViewInject(R.id.group_item_message_other_name)
        private TextView otherName;
        @ViewInject(R.id.group_item_message_other_voice)
        private View otherVoice;
        @ViewInject(R.id.group_item_message_self_voice)
        private View selfVoice;
        @ViewInject(R.id.group_voice_type)
        private ImageView voice_type;
        @ViewInject(R.id.group_voice_other_play)
        private LinearLayout other_voice_play;

        @ViewInject(R.id.group_other)
        private TextView grouo_other;
        @ViewInject(R.id.group_self)
        private TextView group_self;
        @ViewInject(R.id.gruop_self_voice_play)
        private LinearLayout self_voice_play;
        @ViewInject(R.id.group_item_message_other_record)
        private LinearLayout otherLinear;
        @ViewInject(R.id.group_item_message_self_record)
        private LinearLayout selfLinear;

    }

    /**
     * Views of the port event layout; the long-press and click handlers go on groupsailnotice.
     */
    private class PortEventHolder {
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.event_title)
        private TextView title;
        @ViewInject(R.id.event_port_dynamic)
        private TextView dynamic;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.item_sail_notice)
        private LinearLayout groupsailnotice;
    }

    /**
     * Views of the location layout; item_event_head_image, event_time and item_send_time recur in
     * the other event holders and are each resolved within their own layout.
     */
    private class LocationHolder {
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;
        @ViewInject(R.id.event_speed_course)
        private TextView speedCourse;
        @ViewInject(R.id.event_status)
        private TextView status;
        @ViewInject(R.id.event_remark)
        private TextView remark;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.item_event_positionlongpress)
        private LinearLayout positionlongpress;
    }

    /**
     * Views of the alarm layout; the copy handler goes on emergencyslinearlayout.
     */
    private class AlarmHolder {
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.event_type)
        private TextView type;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;
        @ViewInject(R.id.event_content)
        private TextView remark;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.item_emergencys_linearlayout)
        private LinearLayout emergencyslinearlayout;
    }

    /**
     * Views for area notices, filled by showAreaHolder.
     */
    private class AreaNotifyHolder {
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.event_area)
        private TextView area;
        @ViewInject(R.id.event_content)
        private TextView content;
        @ViewInject(R.id.event_area_time)
        private TextView readTime;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.item_reminding)
        private LinearLayout reminding;

    }
    /**
     * Copies a text fixed at bind time to the clipboard on long press and shows a success toast,
     * or a failure toast when no clipboard service is returned.
     */
    class OnMessageLongClick implements View.OnLongClickListener {

        private String text;

        OnMessageLongClick(String t) {
            this.text = t;
        }

        @Override
        public boolean onLongClick(View view) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // The clip label is "copy"; the text is what users paste.
                cmb.setPrimaryClip(ClipData.newPlainText("copy", text));
                Log.d(TAG, "onLongClick: 复制的消息"+text);
                Toast.makeText(mContext, R.string.toast_copy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.toast_copy_fail, Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long click, so the row's click does not follow it.
            return true;
        }
    }
}
