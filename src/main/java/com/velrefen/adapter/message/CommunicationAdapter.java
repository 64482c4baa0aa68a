/*
 * Renders a mixed message list in which each row is either a chat bubble or a ship-event card
 * (alarm, location, or one of the port events berth, departure, anchor and stop). getView picks a
 * row layout and holder class by message type, binds the holder's @ViewInject fields through
 * xUtils, and hands it to a show* method. Event rows parse "~"-separated message content into
 * labelled fields and set up a long-press that copies a formatted summary to the clipboard. Voice
 * messages share one MediaPlayer and one frame animation held by the adapter, so starting or
 * stopping playback in any row affects whatever clip is playing. Resend and voice-click callbacks
 * reach the host through listeners set with setOnResendListener and onVoiceListener.
 */
package com.velrefen.adapter.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.area.UserArea;
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GlideUtils;
import com.velrefen.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommunicationAdapter extends MasterListAdapter<DbMessage> {
    private static final String TAG = "CommunicationAdapter";
    /**
     * Avatar URL for the current user, loaded into self chat bubbles and area rows.
     */
    private String headImage;
    /**
     * Avatar URL for the other side, loaded into alarm, location and incoming chat rows.
     */
    private String otherHeadImage;
    /**
     * Loaded once in the constructor and shared by the wait icon of every queued outgoing message.
     */
    private Animation rotateAnim = null;
    private String userId;
    /**
     * Set through setOnResendListener; while it is null, confirming a resend only closes the
     * dialog.
     */
    private OnResend onResendListener = null;
    /**
     * Maps a sender id to the display name shown above incoming bubbles.
     */
    private Map<String, String> userName;
    /**
     * Built on the first location row that carries a status code, then reused; it maps codes 2, 3,
     * 6 and 7 to the first four entries of item_position_status.
     */
    private SparseArray<String> locationStatus = null;
    /**
     * Loaded lazily from item_alarm_type on the first alarm row.
     */
    private String[] alarmType = null;
    /**
     * Caches area rows by the id string from message content, so repeat binds skip the database.
     */
    private Map<String, UserArea> userAreaMap = new HashMap<>();
    /**
     * Zero means the pixel size has not been computed yet; see getHeadImgSize.
     */
    private int headImgSize = 0;
    /**
     * The single player for the whole adapter; a non-null value means a clip is preparing or
     * playing.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the copy text formatted by the most recent alarm or location bind, so it is
     * overwritten on every such bind.
     */
    private String copyStr;
    private String emergencyStr;
    private onVoiceListener onVoiceListener;
    /**
     * Five minutes in milliseconds (300000); a chat message gets a visible timestamp when it
     * follows the previous one by more than this.
     */
    private static final int TIME_DIVIDER = (5 * 60 * 1000);
    /**
     * The frame animation running on the voice row that is currently playing; it is cleared
     * together with mediaPlayer.
     */
    private AnimationDrawable animation = null;//动画

    /**
     * Messages are added before the rotation animation is loaded; the linear interpolator keeps
     * the wait icon turning at a steady speed instead of easing at each turn.
     */
    public CommunicationAdapter(Activity context, String userId, Map<String, String> userName, List<DbMessage> messages, String headImage, String otherHeadImage) {
        super(context);
        this.headImage = headImage;
        this.otherHeadImage = otherHeadImage;
        this.userId = userId;
        this.userName = userName;

        addDataItems(messages);
        this.rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_image_alawys);
        this.rotateAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Dispatches on message type: the four port-event types share one card layout, alarm and
     * location have their own layouts, area notifications become an empty View, and every other
     * type falls through to the chat layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        Object holder = null;
        // A recycled view's tag is read only to compare its holder class; whenever the tag is
        // absent or of another holder class, a fresh layout is inflated.
        if (convertView != null) {
            holder = convertView.getTag();
        }
        final DbMessage message = getItem(position);

        int type = message.getType();
        if (type != Constant.MessageType.AREA_NOTIFY_TYPE) {
            switch (type) {
                case Constant.MessageType.ALARM:
                    AlarmHolder alarmHolder;
                    if (holder == null || !(holder instanceof AlarmHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_alarm, null);
                        alarmHolder = new AlarmHolder();
                        view.setTag(holder);
                    } else {
                        alarmHolder = (AlarmHolder) holder;
                    }
                    // Binds every @ViewInject field of the holder to the matching child of the
                    // row, so the show* call after it can write to the views.
                    x.view().inject(alarmHolder, view);
                    this.showAlarmEvent(message, alarmHolder);
                    break;
                case Constant.MessageType.LOCATION:
                    LocationHolder locationHolder;
                    if (holder == null || !(holder instanceof LocationHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_location, null);
                        locationHolder = new LocationHolder();
                        view.setTag(holder);
                    } else {
                        locationHolder = (LocationHolder) holder;
                    }
                    x.view().inject(locationHolder, view);
                    this.showLocationEvent(message, locationHolder);
                    break;
                // BERTH, DEPARTURE, ANCHOR and STOP differ only in the title string and the
                // content format string passed to showPortEvent.
                case Constant.MessageType.BERTH: {
                    PortEventHolder portEventHolder;
                    if (holder == null || !(holder instanceof PortEventHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        portEventHolder = new PortEventHolder();
                        view.setTag(holder);
                    } else {
                        portEventHolder = (PortEventHolder) holder;
                    }
                    x.view().inject(portEventHolder, view);
                    String title = mContext.getString(R.string.text_event_berth_title);
                    portEventHolder.title.setText(title);
                    this.showPortEvent(message, portEventHolder, title, mContext.getString(R.string.text_event_berth_content));
                    break;
                }
                case Constant.MessageType.DEPARTURE:
                    PortEventHolder portEventHolder;
                    if (holder == null || !(holder instanceof PortEventHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        portEventHolder = new PortEventHolder();
                        view.setTag(holder);
                    } else {
                        portEventHolder = (PortEventHolder) holder;
                    }
                    x.view().inject(portEventHolder, view);
                    String title = mContext.getString(R.string.text_event_depart_title);
                    portEventHolder.title.setText(title);
                    this.showPortEvent(message, portEventHolder, title, mContext.getString(R.string.text_event_departure_content));
                    break;
                case Constant.MessageType.ANCHOR:
                    PortEventHolder anchorHolder;
                    if (holder == null || !(holder instanceof PortEventHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        anchorHolder = new PortEventHolder();
                        view.setTag(holder);
                    } else {
                        anchorHolder = (PortEventHolder) holder;
                    }
                    x.view().inject(anchorHolder, view);
                    String anchorTitle = mContext.getString(R.string.text_event_anchor_title);
                    anchorHolder.title.setText(anchorTitle);
                    this.showPortEvent(message, anchorHolder, anchorTitle, mContext.getString(R.string.text_event_anchor_content));
                    break;
                case Constant.MessageType.STOP:
                    PortEventHolder stopHolder;
                    if (holder == null || !(holder instanceof PortEventHolder)) {
                        view = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        stopHolder = new PortEventHolder();
                        view.setTag(holder);
                    } else {
                        stopHolder = (PortEventHolder) holder;
                    }
                    x.view().inject(stopHolder, view);
                    String stopTitle = mContext.getString(R.string.text_event_stop_title);
                    stopHolder.title.setText(stopTitle);
                    this.showPortEvent(message, stopHolder, stopTitle, mContext.getString(R.string.text_event_stop_content));
                    break;
                // Any type not matched above, text and voice included, is drawn as a chat bubble.
                default:
                    TalkHolder talkHolder;
                    if (holder == null || !(holder instanceof TalkHolder)) {
                        view = View.inflate(mContext, R.layout.item_message_record, null);
                        talkHolder = new TalkHolder();
                        view.setTag(holder);
                    } else {
                        talkHolder = (TalkHolder) holder;
                    }
                    x.view().inject(talkHolder, view);
                    this.showTalkMessage(message, position, talkHolder);
            }
        } else {
            // Area notifications take a row slot but show no content.
            view = new View(mContext);
        }
        return view;
    }

    /**
     * Views of the port-event card filled by showPortEvent.
     */
    private class PortEventHolder {
        @ViewInject(R.id.event_title)
        private TextView title;//标题
        @ViewInject(R.id.item_sail_notice)
        private LinearLayout sailnotice;//长按布局复制动作
        @ViewInject(R.id.event_port_dynamic)
        private TextView dynamic;//事件内容
        @ViewInject(R.id.event_time)
        private TextView eventTime;//发生时间
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;//发送时间
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;//头像
    }

    /**
     * Views of the area-reminder card; showAreaHolder writes area name, area content, read time,
     * send time and avatar into them.
     */
    private class AreaNotifyHolder {

        @ViewInject(R.id.event_area_ship)
        private TextView shipName;
        @ViewInject(R.id.event_area)
        private TextView area;
        @ViewInject(R.id.event_content)
        private TextView content;
        @ViewInject(R.id.item_reminding)
        private LinearLayout reminding;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;//头像
        @ViewInject(R.id.event_area_time)
        private TextView readTime;
        @ViewInject(R.id.event_time)
        private TextView eventTime;//发生时间
    }

    /**
     * Views of the location card; showLocationEvent sets status, coordinates, speed and course,
     * remark, times, avatar and the long-press target.
     */
    private class LocationHolder {
        @ViewInject(R.id.event_status)
        private TextView status;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;//头像
        @ViewInject(R.id.text_latitude)
        private TextView text_latitude;
        @ViewInject(R.id.text_state)
        private TextView text_state;
        @ViewInject(R.id.text_presentation)
        private TextView text_presentation;
        @ViewInject(R.id.text_remarks)
        private TextView text_remarks;
        @ViewInject(R.id.text_course)
        private TextView text_course;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;//经度纬度
        @ViewInject(R.id.event_speed_course)
        private TextView speedCourse;//航向航速
        @ViewInject(R.id.event_remark)
        private TextView remark;//备注
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;//发送时间
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.event_time)
        private TextView eventTime;//发生时间
        @ViewInject(R.id.event_title)
        private TextView eventtitle;//标题
        @ViewInject(R.id.item_event_positionlongpress)
        private LinearLayout positionLongpress;

    }

    /**
     * Views of the alarm card; showAlarmEvent sets type, coordinates, remark, event time, send
     * time, avatar and the long-press target.
     */
    private class AlarmHolder {
        @ViewInject(R.id.event_type)
        private TextView type;
        @ViewInject(R.id.item_emergencys_linearlayout)
        private LinearLayout itememergencylinearlayout;
        @ViewInject(R.id.event_title)
        private TextView title;
        @ViewInject(R.id.text_type)
        private TextView texttype;
        @ViewInject(R.id.text_content)
        private TextView textcontent;
        @ViewInject(R.id.text_longitude)
        private TextView textlongitude;
        @ViewInject(R.id.text_alarmtime)
        private TextView textalarmtime;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;//经度纬度
        @ViewInject(R.id.event_content)
        private TextView remark;//内容
        @ViewInject(R.id.event_time)
        private TextView eventTime;//发生时间
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;//发送时间
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;//头像
        @ViewInject(R.id.item_event_name)
        private TextView name;
    }

    /**
     * One layout holds both an outgoing half and an incoming half; showTalkMessage makes one
     * visible and hides the other on each bind.
     */
    private class TalkHolder {
        @ViewInject(R.id.item_message_time)
        private TextView time;

        @ViewInject(R.id.item_message_self_head_image)
        private ImageView selfHeadImage;
        @ViewInject(R.id.item_message_self_content)
        private TextView selfContent;
        @ViewInject(R.id.item_message_self_send_fail)
        private ImageView selfSendFail;
        @ViewInject(R.id.item_message_self_send_wait)
        private ImageView selfSendWait;
        @ViewInject(R.id.item_message_self_status)
        private TextView selfStatus;
        @ViewInject(R.id.item_message_self_record)
        private LinearLayout selfLinear;
        @ViewInject(R.id.item_message_self_voice)
        private View selfVoice;
        @ViewInject(R.id.self)
        private TextView self;
        @ViewInject(R.id.self_voice_play)
        private LinearLayout self_voice_play;
        /**
         * Unheard marker on incoming voice rows; OnVoicePlay hides it on the first play.
         */
        @ViewInject(R.id.voice_type)
        private ImageView voice_type;

        @ViewInject(R.id.item_message_other_record)
        private LinearLayout otherLinear;
        @ViewInject(R.id.item_message_other_head_image)
        private ImageView otherHeadImage;
        @ViewInject(R.id.item_message_other_name)
        private TextView otherName;
        @ViewInject(R.id.item_message_other_content)
        private TextView otherContent;
        @ViewInject(R.id.item_message_other_voice)
        private View otherVoice;
        @ViewInject(R.id.other)
        private TextView other;
        @ViewInject(R.id.other_voice_play)
        private LinearLayout other_voice_play;
    }

    /**
     * Expects content of the form type~coordinate~coordinate~remark~event seconds; with fewer than
     * five fields, or empty content, the row is left unbound.
     */
    private void showAlarmEvent(DbMessage message, AlarmHolder holder) {

        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            if (alarmType == null) {
                alarmType = mContext.getResources().getStringArray(R.array.item_alarm_type);
            }
            // The limit of -1 keeps trailing empty fields, so "3~1~2~~" still splits into five
            // elements and the length check passes.
            String[] contents = content.split("~", -1);
            if (contents.length >= 5) {
                holder.type.setText("");
                if (AndroidUtil.isNumber(contents[0])) {
                    // The code is shifted by one before lookup: code "2" gives index 3, and with a
                    // three-entry array 3 is not below the length, so the last entry is shown.
                    int index = Integer.valueOf(contents[0]) + 1;
                    if (index < alarmType.length)
                        holder.type.setText(alarmType[index]);
                    else
                        holder.type.setText(alarmType[alarmType.length - 1]);//报警类型
                }
                // This local copyStr shadows the field; it becomes "first/second", or begins with
                // "/" when the first coordinate is not numeric.
                String copyStr = "";
                if (AndroidUtil.isNumber(contents[1])) {
                    copyStr += Utils.getLatLngStr(Double.valueOf(contents[1]), 1);
                }
                if (AndroidUtil.isNumber(contents[2])) {
                    copyStr += "/" + Utils.getLatLngStr(Double.valueOf(contents[2]), 0);
                }
                holder.latLng.setText(copyStr);//经纬度

                holder.name.setText("");

                holder.remark.setText("");
                if (AndroidUtil.isNotEmpty(contents[3])) {
                    holder.remark.setText(contents[3]);//内容
                }

                // The field is in seconds and is multiplied by 1000 for Date, so "60" becomes
                // 60000 ms; when it is not numeric, eventTime stays empty and the next line clears
                // any earlier text.
                String eventTime = "";
                if (AndroidUtil.isNumber(contents[4])) {
                    eventTime = DateUtil.DateToFormatStr(new Date(Long.valueOf(contents[4]) * 1000L), "yyyy-MM-dd HH:mm");
                    holder.eventTime.setText(eventTime);//发生时间
                }
                holder.eventTime.setText(eventTime);
                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));//发送时间
                }
                // Fills the emergency template with empty first and third arguments, the
                // coordinate string and the formatted event time.
                this.copyStr = String.format(mContext.getString(R.string.copy_location_emergency),
                        "", copyStr, "", eventTime);
                // The listener captures the string as it is now, so later binds that overwrite the
                // field do not change what this row copies.
                holder.itememergencylinearlayout.setOnLongClickListener(new OnMessageLongClick(this.copyStr));

                GlideUtils.loadFilletImage(mContext, otherHeadImage, 10, holder.imageView);

            }
        }
    }

    /**
     * Expects coordinate~coordinate~speed~course~remark, optionally followed by event seconds and
     * then a status code.
     */
    private void showLocationEvent(DbMessage message, LocationHolder holder) {
        String copyStr = "";
        String speedCourseStr = "";//显示航向航速

        String content = message.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] contents = content.split("~", -1);
            if (contents.length >= 5) {
                String partStr;
                if (AndroidUtil.isNumber(contents[0])) {
                    // The two coordinates go through Utils.getLatLngStr with flag 1 and flag 0 and
                    // are joined with "/".
                    partStr = Utils.getLatLngStr(Double.valueOf(contents[0]), 1);
                    copyStr += partStr;
                }
                if (AndroidUtil.isNumber(contents[1])) {
                    partStr = Utils.getLatLngStr(Double.valueOf(contents[1]), 0);
                    copyStr += "/" + partStr;
                }
                holder.latLng.setText(copyStr);//经度纬度

                // Example: speed "12.5" and course "90" give "12.5kn/90°". A non-numeric speed
                // with course "90" gives "/90°". speedCourseStr holds the same string for the copy
                // text.
                if (AndroidUtil.isNumber(contents[2])) {
                    partStr = contents[2] + "kn";
                    speedCourseStr = partStr;
                } else {
                    partStr = "";
                }
                if (AndroidUtil.isNumber(contents[3])) {
                    partStr += "/" + contents[3] + "°";
                    speedCourseStr = partStr;
                }
                holder.speedCourse.setText(partStr);//航向航速

                // The remark view is written only when the field is non-empty, so an empty field
                // leaves that view as it was.
                String remark = "";
                if (AndroidUtil.isNotEmpty(contents[4])) {
                    remark = contents[4];
                    holder.remark.setText(remark);//备注
                }

                String eventTime = "";
                // The event time is a sixth, optional field in seconds.
                if (contents.length >= 6 && AndroidUtil.isNumber(contents[5])) {
                    Date date = new Date(Long.valueOf(contents[5]) * 1000L);
                    eventTime = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
                    holder.eventTime.setText(eventTime);//发生时间
                }

                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));//发送时间
                }

                String statusStr = "";
                // A status code is read only when exactly seven fields are present.
                if (contents.length == 7 && AndroidUtil.isNumber(contents[6])) {
                    int typeNumber = Integer.valueOf(contents[6]);
                    if (locationStatus == null) {
                        locationStatus = new SparseArray<>();
                        // When the array is empty, locationStatus stays an empty SparseArray and
                        // every lookup returns null.
                        String[] typeStr = mContext.getResources().getStringArray(R.array.item_position_status);
                        if (AndroidUtil.isNotEmpty(typeStr)) {
                            locationStatus = new SparseArray<>();
                            locationStatus.put(2, typeStr[0]);
                            locationStatus.put(3, typeStr[1]);
                            locationStatus.put(6, typeStr[2]);
                            locationStatus.put(7, typeStr[3]);
                        }
                    }
                    // A code outside 2, 3, 6 and 7 yields null, and String.format below renders
                    // that as the text "null" in the copy string.
                    statusStr = locationStatus.get(typeNumber);
                    if (AndroidUtil.isNotEmpty(statusStr)) {
                        holder.status.setText(statusStr);//状态
                    }
                }

                holder.name.setText("");

                // Template arguments in order: coordinates, status, speed and course, remark,
                // event time.
                this.copyStr = mContext.getString(R.string.copy_location_notify);
                this.copyStr = String.format(this.copyStr, copyStr, statusStr, speedCourseStr, remark, eventTime);

                holder.positionLongpress.setOnLongClickListener(new OnMessageLongClick(this.copyStr));//长按事件

                GlideUtils.loadFilletImage(mContext, otherHeadImage, 10, holder.imageView);

            }
        }

    }

    /**
     * Expects subject~event seconds and needs at least two fields; the subject is inserted into
     * eventContent to form the body text.
     */
    private void showPortEvent(DbMessage message, PortEventHolder holder, String title, String eventContent) {
        String content = message.getContent();

        String dynamicStr = "";//事件内容
        String time = "";//发生时间


        if (AndroidUtil.isNotEmpty(content)) {
            String contents[] = content.split("~", -1);
            if (contents.length > 1) {
                dynamicStr = String.format(eventContent, contents[0]);//显示动态方面的内容
                holder.dynamic.setText(dynamicStr);
            }

            // The time field is parsed with Long.valueOf without a numeric check, so a non-empty
            // non-numeric value throws NumberFormatException.
            if (contents.length > 1 && AndroidUtil.isNotEmpty(contents[1])) {//显示发生时间
                Date date = new Date(Long.valueOf(contents[1]) * 1000L);
                time = DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm");
                holder.eventTime.setText(time);
            }

            // The default robot bitmap is decoded and wrapped as a circular drawable on every
            // bind.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_default_robot);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
            //设置圆形图片
            roundedBitmapDrawable.setCircular(true);
            holder.imageView.setImageDrawable(roundedBitmapDrawable);//靠泊头像

            if (message.getSendTime() != null) {
                holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));//发送时间
            }
            // The formatted time is passed twice, around the body text, to fill the sail-notice
            // template.
            String copyStr = String.format(mContext.getString(R.string.copy_sail_notice), time, dynamicStr, time);
            holder.sailnotice.setOnLongClickListener(new OnMessageLongClick(copyStr));//长按事件
        }

    }

    /**
     * Expects area id~read time; the id is resolved to an area through userAreaMap or, on a miss,
     * a database query.
     */
    private void showAreaHolder(DbMessage message, AreaNotifyHolder holder) {
        String content = "";
        String areaName = "";
        String eventTime = null;

        String content2 = message.getContent();
        if (AndroidUtil.isNotEmpty(content2)) {
            String[] contents = content2.split("~", -1);
            if (contents.length >= 2) {
                if (AndroidUtil.isNumber(contents[0])) {
                    UserArea area = userAreaMap.get(contents[0]);
                    if (area == null) {
                        try {
                            area = DBHelper.getDbManager().selector(UserArea.class).where("id", "=", Integer.valueOf(contents[0])).findFirst();
                            // A query that finds nothing stores null, which reads back the same as
                            // a miss, so that id is queried again on the next bind.
                            userAreaMap.put(contents[0], area);
                        } catch (DbException e) {
                            // On a database error area stays null and the area name and content
                            // views are left as they were.
                            e.printStackTrace();
                        }
                    }
                    if (area != null) {
                        areaName = area.getNameZH();
                        holder.area.setText(areaName);//区域名称
                        content = area.getContent();//区域内容
                        holder.content.setText(content);
                    }

                    if (AndroidUtil.isNumber(contents[1])) {
                        // This time field is used as milliseconds with no factor of 1000 and is
                        // formatted without the year.
                        eventTime = DateUtil.DateToFormatStr(new Date(Long.valueOf(contents[1])), "MM-dd HH:mm");//读取时间
                        holder.readTime.setText(String.format(mContext.getString(R.string.text_event_area_time), eventTime));
                    }

                }
                if (message.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, message.getSendTime()));//发送时间
                }
                // If no area was found, both template arguments are empty strings.
                String copyStr = String.format(mContext.getString(R.string.copy_regional_reminding), areaName, content);

                holder.reminding.setOnLongClickListener(new OnMessageLongClick(copyStr));

                GlideUtils.loadFilletImage(mContext, headImage, 10, holder.imageView);
            }
        }
    }

    /**
     * The timestamp header appears on the first row and wherever more than TIME_DIVIDER has passed
     * since the previous message; for example, 400000 ms after a message sent at 0 passes the
     * check, while 200000 ms after does not.
     */
    private void showTalkMessage(DbMessage message, int position, TalkHolder holder) {
        // Stops any rotation left on this view from an earlier bind; it restarts below only for
        // queued messages.
        holder.selfSendWait.clearAnimation();
        long sendTime = 0;
        if (message.getSendTime() != null) {
            sendTime = message.getSendTime().getTime();
        }
        long lastTime = 0;
        if (position > 0) {
            DbMessage lastMsg = getItem(position - 1);
            if (lastMsg.getSendTime() != null)
                lastTime = lastMsg.getSendTime().getTime();
        }
        // A missing previous send time counts as 0, so a dated message after it always shows its
        // timestamp, while a message with no send time never does.
        if (position == 0 || sendTime - lastTime > TIME_DIVIDER) {
            if (sendTime > 0) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(getTime(sendTime));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // getFrom must be non-null here; rows sent by userId use the outgoing half, all others the
        // incoming half.
        if (message.getFrom().equals(userId)) {
            holder.selfLinear.setVisibility(View.VISIBLE);
            holder.otherLinear.setVisibility(View.GONE);
            holder.selfHeadImage.setImageResource(R.mipmap.ic_default_shore_head);
            holder.selfContent.setText(message.getContent());
            holder.selfContent.setOnLongClickListener(new OnMessageLongClick(message.getContent()));
            // Status is checked in order: queued shows the spinner, a failed send shows a tappable
            // resend icon, and any other status shows read or unread.
            if (message.getStatus() == MessageStatus.QUEUE) {
                holder.selfSendFail.setVisibility(View.GONE);
                holder.selfSendWait.setVisibility(View.VISIBLE);
                holder.selfSendWait.startAnimation(rotateAnim);
                holder.selfStatus.setVisibility(View.GONE);
            } else if (message.getStatus() == MessageStatus.SEND_FAIL) {
                holder.selfSendFail.setVisibility(View.VISIBLE);
                holder.selfSendWait.setVisibility(View.GONE);
                holder.selfStatus.setVisibility(View.GONE);
                holder.selfSendFail.setOnClickListener(new OnResendClick(message));
            } else if (message.isRead()) {
                holder.selfSendFail.setVisibility(View.GONE);
                holder.selfSendWait.setVisibility(View.GONE);
                holder.selfStatus.setVisibility(View.VISIBLE);
                holder.selfStatus.setText(R.string.text_read);
            } else if (message.isRead() == false) {
                holder.selfSendFail.setVisibility(View.GONE);
                holder.selfSendWait.setVisibility(View.GONE);
                holder.selfStatus.setVisibility(View.VISIBLE);
                holder.selfStatus.setText(R.string.text_unread);
            }
            // Only STRING is shown as text; any other chat type is treated as voice, with content
            // holding a local file path and url the remote copy.
            if (message.getType() == Constant.MessageType.STRING) {
                holder.selfVoice.setVisibility(View.GONE);
                holder.self.setVisibility(View.GONE);
                holder.selfContent.setVisibility(View.VISIBLE);
            } else {
                holder.selfVoice.setVisibility(View.VISIBLE);
                holder.selfContent.setVisibility(View.GONE);
                holder.self.setVisibility(View.VISIBLE);
                // Outgoing voice rows pass no marker and no message, so playing them never reaches
                // onVoiceListener.
                holder.self_voice_play.setOnClickListener(new OnVoicePlay(message.getContent(), message.getUrl(), null, null, holder.selfVoice));
            }
            GlideUtils.loadFilletImage(mContext, headImage, 10, holder.selfHeadImage);
        } else {
            holder.selfLinear.setVisibility(View.GONE);
            holder.otherLinear.setVisibility(View.VISIBLE);
            holder.otherHeadImage.setImageResource(R.mipmap.ic_default_ship_head);
            // The sender id is looked up in userName to get the label above the bubble.
            holder.otherName.setText(userName.get(message.getFrom()));
            holder.otherContent.setText(message.getContent());

            if (message.getType() == Constant.MessageType.STRING) {
                holder.otherVoice.setVisibility(View.GONE);
                holder.other.setVisibility(View.GONE);
                holder.otherContent.setVisibility(View.VISIBLE);
            } else {
                holder.otherVoice.setVisibility(View.VISIBLE);
                holder.otherContent.setVisibility(View.GONE);
                holder.other.setVisibility(View.VISIBLE);
                // The unheard marker is only made visible here, never hidden, so a voice row bound
                // earlier keeps its marker state.
                if (!message.isUpdateRead()) {
                    holder.voice_type.setVisibility(View.VISIBLE);
                }
                holder.other_voice_play.setOnClickListener(new OnVoicePlay(message.getContent(), message.getUrl(), holder.voice_type, message, holder.otherVoice));
            }
            holder.otherContent.setOnLongClickListener(new OnMessageLongClick(message.getContent()));
            GlideUtils.loadFilletImage(mContext, otherHeadImage, 10, holder.otherHeadImage);
        }
    }

    /**
     * Registers the callback that the resend dialog's send button calls.
     */
    public void setOnResendListener(OnResend onResendListener) {
        this.onResendListener = onResendListener;
    }

    /**
     * Today's times show only hour and minute; other days add the full date.
     */
    private String getTime(long time) {
        Date tmpDate = new Date(time);
        boolean isToday = DateUtils.isToday(time);
        if (isToday)
            return DateUtil.DateToFormatStr(tmpDate, "HH:mm");
        else
            return DateUtil.DateToFormatStr(tmpDate, "yyyy-MM-dd HH:mm");
    }

    /**
     * Converts 20dp to pixels on first call and caches the result; a result of 0 is computed again
     * on the next call.
     */
    public int getHeadImgSize() {
        if (headImgSize == 0) {
            headImgSize = AndroidUtil.dip2px(mContext, 20);
        }
        return headImgSize;
    }

    /**
     * Opens a confirm dialog for a failed message; sending dismisses the dialog and then passes
     * the message to onResendListener.
     */
    class OnResendClick implements View.OnClickListener {
        public DbMessage message;

        OnResendClick(DbMessage message) {//重发按钮弹框
            this.message = message;
        }

        @Override
        public void onClick(View v) {

            // A new untitled dialog with a custom background is built on every tap.
            final Dialog layoutDialog = new Dialog(mContext);
            layoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(mContext, R.layout.layout_message_resend, null);
            layoutDialog.setContentView(view);
            layoutDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
            TextView content = view.findViewById(R.id.alert_dialog_content);
            content.setText(R.string.text_resend_message);
            TextView cancel = view.findViewById(R.id.message_resend_cancel);
            TextView send = view.findViewById(R.id.message_resend_send);
            cancel.setText(R.string.button_cancel);
            send.setText(R.string.button_send_message);
            layoutDialog.show();
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutDialog.dismiss();
                    if (onResendListener != null) {
                        onResendListener.onResend(message);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutDialog.dismiss();
                }
            });

        }
    }

    /**
     * Copies the text fixed at construction to the clipboard with label "copy" and shows a toast
     * reporting success or failure.
     */
    class OnMessageLongClick implements View.OnLongClickListener {
        private String text;

        OnMessageLongClick(String text) {
            this.text = text;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("copy", text));
                Toast.makeText(mContext, R.string.toast_copy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.toast_copy_fail, Toast.LENGTH_SHORT).show();
            }
            // Returning false leaves the long press unconsumed, so other handlers on the view can
            // still react.
            return false;
        }
    }

    /**
     * Reads the adapter's copyStr field when the press happens, not the string passed to the
     * constructor, and copies it under the label "emergencycopy".
     */
    class OnEmergencyLongClick implements View.OnLongClickListener {
        private String text;

        public OnEmergencyLongClick(String copyStr) {
            this.text = copyStr;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("emergencycopy", copyStr));
                Toast.makeText(mContext, R.string.toast_copy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.toast_copy_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    }

    /**
     * Also reads the adapter's copyStr field at press time, under the label "copy".
     */
    class OnNotifyLongClick implements View.OnLongClickListener {
        private String text;

        public OnNotifyLongClick(String copyStr) {
            this.text = copyStr;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("copy", copyStr));
                Toast.makeText(mContext, R.string.toast_copy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.toast_copy_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    }

    /**
     * Stops and releases the shared player; the frame animation is stopped only when a player
     * existed, and both fields are set to null.
     */
    public void stopPlayVoice() {//停止播放和动画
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
     * Click handler on a voice row: one tap starts playback, and a tap while anything is playing
     * stops it, even a clip started from another row.
     */
    class OnVoicePlay implements View.OnClickListener {

        private String path;
        private String url;
        private DbMessage message;
        private ImageView unheardMark;
        private View voiceAnimation;

        public OnVoicePlay(String path, String url, ImageView unheardMark, DbMessage message, View voiceAnimation) {
            this.path = path;
            this.url = url;
            this.unheardMark = unheardMark;
            this.message = message;
            this.voiceAnimation = voiceAnimation;
        }

        @Override
        public void onClick(View v) {
            // Only other-side voice rows pass unheardMark. Self rows pass null, so they never
            // notify onVoiceListener.
            if (unheardMark != null) {
                unheardMark.setVisibility(View.GONE);
                if (onVoiceListener != null) {
                    onVoiceListener.onClick(message);
                }
            }
            // The shared player decides the branch, so only one clip plays at a time across the
            // whole list.
            if (mediaPlayer == null) {
                try {
                    // The row's background is swapped for the playing animation, and its
                    // AnimationDrawable is kept in the shared field so stopPlayVoice can stop it.
                    voiceAnimation.setBackgroundResource(R.drawable.anim_record_play);
                    animation = (AnimationDrawable)voiceAnimation.getBackground();
                    animation.start();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // A local file at path is preferred; otherwise the remote url is streamed.
                    if (new File(path).exists()) {
                        mediaPlayer.setDataSource(path);
                    } else {
                        mediaPlayer.setDataSource(url);
                    }
                    // prepareAsync returns at once, and playback starts in onPrepared after the
                    // source is ready.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    // On completion the player is released and the row's icon goes back to the
                    // static play image.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.i(TAG, "onCompletion: 播放完成");
                            stopPlayVoice();
                            voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
                        }
                    });
                    // Returning false lets MediaPlayer call the completion listener next, where
                    // stopPlayVoice finds mediaPlayer already null and does nothing.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.i(TAG, "onCompletion: 播放异常(" + what + "," + extra + ")");
                            stopPlayVoice();
                            Toast.makeText(mContext, R.string.communication_send_voice_play_error,
                                    Toast.LENGTH_SHORT).show();
                            voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPlayVoice();
                    voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
                }
            } else {
                stopPlayVoice();
                voiceAnimation.setBackgroundResource(R.drawable.ic_record_play_v3);
            }
        }
    }

    /**
     * Registers the callback run when an incoming voice row is tapped.
     */
    public void onVoiceListener(onVoiceListener onVoiceListener) {
        this.onVoiceListener = onVoiceListener;
    }

    /**
     * Implemented by the host to resend a message that failed to send.
     */
    public interface OnResend {
        void onResend(DbMessage message);
    }

    /**
     * Implemented by the host to learn which incoming voice message was played.
     */
    public interface onVoiceListener {
        void onClick(DbMessage message);
    }

}
