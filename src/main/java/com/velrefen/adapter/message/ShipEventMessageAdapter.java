/*
 * Renders the rows of one ship conversation: getView picks a layout from the record's type, binds
 * a holder to it with xUtils injection, and hands the record to a show method. Each show method
 * splits the record's '~'-separated content into fields and fills the views. Berth, departure,
 * anchor and stop cards open the map for this adapter's mmsi when tapped. Talk bubbles compare the
 * sender with userId to choose the own or the other half of the layout. Voice playback shares one
 * MediaPlayer and one AnimationDrawable across all rows, so one clip plays at a time until
 * stopPlayVoice releases it. Failed sends open a confirm dialog that reports back through
 * OnResend.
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
import com.velrefen.model.db.DbMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * List adapter for one chat thread. Record types 4 to 9 render as event cards, type 20 gets an
 * empty view, and every other type renders as a talk bubble. Each layout has its own holder class,
 * and the fields are bound by id through x.view().inject.
 */
public class ShipEventMessageAdapter extends MasterListAdapter<DbMessage> {

    private static final String TAG = "ShipEventMessageAdapter";
    /**
     * Gap in milliseconds between consecutive send times (300000 ms is 5 minutes) above which a
     * talk row shows its own time header; it is compared with Date.getTime differences in
     * showTalkMessage.
     */
    private static final int TIME_DIVIDER = 300000;
    /**
     * Shown as the sender name on bubbles from the other party.
     */
    String fromName;
    String toName;
    /**
     * Written into the name view of location and alarm cards.
     */
    String shipName;
    /**
     * Alarm type labels, read from resources on the first alarm row and kept for every later row.
     */
    private String[] alarmType = null;
    /**
     * Spinner for queued own messages, loaded once in the constructor and shared by every queued
     * row.
     */
    private Animation rotateAnim = null;
    private Map<String, UserArea> userAreaMap = new HashMap<>();
    /**
     * Cached head size in pixels; 0 means it is not computed yet, see getHeadImgSize.
     */
    private int headImgSize = 0;
    /**
     * Receives the record when the user confirms a resend; it may stay null, in which case
     * confirming only closes the dialog.
     */
    private OnResend onResendListener = null;
    /**
     * Maps the numeric status code in the seventh location field to a label; it is built on first
     * use.
     */
    private SparseArray<String> locationStatus = null;
    private String headImage;
    private String userId;
    private String otherHeadImage;
    /**
     * Ship identifier written to preferences when a port event card is tapped.
     */
    private String mmsi;

    /**
     * The initial list is added before any field is set, and rotateAnim gets a linear interpolator
     * so the spin runs at a constant speed instead of easing in and out.
     */
    public ShipEventMessageAdapter(Activity mContext, String userId, String fromName, String toName, String shipName, String otherHeadImage, String mmsi, List<DbMessage> list) {
        super(mContext);
        addDataItems(list);
        this.rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_image_alawys);
        rotateAnim.setInterpolator(new LinearInterpolator());
        this.fromName = fromName;
        this.toName = toName;
        this.shipName = shipName;
        this.userId = userId;
        this.otherHeadImage = otherHeadImage;
        this.mmsi = mmsi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        // The record type alone chooses the layout, the holder class and the show method; apart
        // from those three, the branches follow the same steps.
        DbMessage record = getItem(position);
        int recordType = record.getType();
        // type 20 has an empty row view
        if (recordType != Constant.MessageType.AREA_NOTIFY_TYPE) {
            switch (recordType) {
                // The berth, departure, anchor and stop records share the item_ship_event_port
                // layout, differ only in the title string, and each opens the map on tap.
                case Constant.MessageType.BERTH: {
                    PortEventHolder holder;
                    if (tag != null && tag instanceof PortEventHolder) {
                        holder = (PortEventHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        holder = new PortEventHolder();
                        v.setTag(tag);
                    }
                    // inject binds each @ViewInject field of the holder to the view with that id
                    // inside v, and only then can the show method fill them.
                    x.view().inject(holder, v);
                    holder.title.setText(R.string.text_event_berth_title);
                    showPortEvent(record, holder);
                    addEventClick(v);
                    break;
                }
                case Constant.MessageType.DEPARTURE: {
                    PortEventHolder holder;
                    if (tag != null && tag instanceof PortEventHolder) {
                        holder = (PortEventHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        holder = new PortEventHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    holder.title.setText(R.string.text_event_depart_title);
                    showPortEvent(record, holder);
                    addEventClick(v);
                    break;
                }
                case Constant.MessageType.ANCHOR: {
                    PortEventHolder holder;
                    if (tag != null && tag instanceof PortEventHolder) {
                        holder = (PortEventHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        holder = new PortEventHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    holder.title.setText(R.string.text_event_anchor_title);
                    showPortEvent(record, holder);
                    addEventClick(v);
                    break;
                }
                case Constant.MessageType.STOP: {
                    PortEventHolder holder;
                    if (tag != null && tag instanceof PortEventHolder) {
                        holder = (PortEventHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_port, null);
                        holder = new PortEventHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    holder.title.setText(R.string.text_event_stop_title);
                    showPortEvent(record, holder);
                    addEventClick(v);
                    break;
                }
                // Location and alarm cards get no click handler, unlike the port cards.
                case Constant.MessageType.LOCATION: {
                    LocationHolder holder;
                    if (tag != null && tag instanceof LocationHolder) {
                        holder = (LocationHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_location, null);
                        holder = new LocationHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    showLocationEvent(record, holder);
                    break;
                }
                case Constant.MessageType.ALARM: {
                    AlarmHolder holder;
                    if (tag != null && tag instanceof AlarmHolder) {
                        holder = (AlarmHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_ship_event_alarm, null);
                        holder = new AlarmHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    showAlarmEvent(record, holder);
                    break;
                }
                // Any type not listed, text and voice included, is drawn as a talk bubble;
                // showTalkMessage also takes position so it can compare with the previous record's
                // time.
                default: {
                    TalkHolder holder;
                    if (tag != null && tag instanceof TalkHolder) {
                        holder = (TalkHolder) tag;
                    } else {
                        v = View.inflate(mContext, R.layout.item_message_record, null);
                        holder = new TalkHolder();
                        v.setTag(tag);
                    }
                    x.view().inject(holder, v);
                    showTalkMessage(record, position, holder);
                    break;
                }
            }
        } else {
            v = new View(mContext);
        }
        return v;
    }

    /**
     * Expects content as dynamic text, '~', then an event time in seconds since the epoch, and
     * binds nothing when content is empty. Splitting with limit -1 keeps empty fields, so
     * 'Arrived~' gives two parts: the dynamic text is set and the time is skipped. Content with no
     * '~' sets neither field.
     */
    private void showPortEvent(DbMessage record, PortEventHolder holder) {
        String content = record.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] split = content.split("~", -1);
            if (split.length > 1) {
                holder.dynamic.setText(split[0]);
            }
            if (split.length > 1 && AndroidUtil.isNotEmpty(split[1])) {
                // The content carries seconds and Date takes milliseconds, so the value is
                // multiplied by 1000; 90 becomes 90000 ms.
                Date date = new Date(Long.valueOf(split[1]) * 1000L);
                holder.eventTime.setText(DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm"));
            }
            // The bitmap resource is decoded and wrapped again on each bind, and setCircular clips
            // it to a circle.
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_default_robot));
            roundedDrawable.setCircular(true);
            holder.imageView.setImageDrawable(roundedDrawable);
            if (record.getSendTime() != null) {
                // The send time belongs to the message itself and is separate from the event time
                // carried in the content.
                holder.sendTime.setText(Utils.getCommunicateTime(mContext, record.getSendTime()));
            }
        }
    }

    /**
     * Content needs at least five '~' fields, and with fewer the card keeps its inflated views.
     * The sixth field, event time in seconds, is optional. The seventh, a status code, is applied
     * only when exactly seven fields exist. Numeric fields are checked with isNumber before
     * parsing, so a non-number only leaves out its part of the text.
     */
    private void showLocationEvent(DbMessage record, LocationHolder holder) {
        String content = record.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] split = content.split("~", -1);
            if (split.length < 5) return;
            String loc = "";
            //纬度~经度~航速knot~航向degree~备注~时间戳~位置状态
            if (AndroidUtil.isNumber(split[0])) {
                // getLatLngStr gets 1 for the first field and 0 for the second, and the results
                // are joined by '/'; when the first field is not numeric the text starts with '/'.
                loc += Utils.getLatLngStr(Double.valueOf(split[0]), 1);
            }
            if (AndroidUtil.isNumber(split[1])) {
                loc += "/" + Utils.getLatLngStr(Double.valueOf(split[1]), 0);
            }
            holder.latLng.setText(loc);
            String speedCourse = "";
            if (AndroidUtil.isNumber(split[2])) {
                // Speed and course are shown as received and are not parsed, so fields '12.5' and
                // '270' give '12.5kn/270°'.
                speedCourse += split[2] + "kn";
            }
            if (AndroidUtil.isNumber(split[3])) {
                speedCourse += "/" + split[3] + "°";
            }
            holder.speedCourse.setText(speedCourse);
            if (AndroidUtil.isNotEmpty(split[4])) {
                holder.remark.setText(split[4]);
            }
            if (split.length >= 6 && AndroidUtil.isNumber(split[5])) {
                Date date = new Date(Long.valueOf(split[5]) * 1000L);
                holder.eventTime.setText(DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm"));
            }
            if (record.getSendTime() != null) {
                holder.sendTime.setText(Utils.getCommunicateTime(mContext, record.getSendTime()));
            }
            if (split.length == 7 && AndroidUtil.isNumber(split[6])) {
                // The first four entries of the status array sit under keys 2, 3, 6 and 7. Any
                // other code finds no label and leaves the status view untouched.
                int key = Integer.valueOf(split[6]);
                if (locationStatus == null) {
                    locationStatus = new SparseArray<>();
                    String[] names = mContext.getResources().getStringArray(R.array.item_position_status);
                    if (AndroidUtil.isNotEmpty(names)) {
                        locationStatus = new SparseArray<>();
                        locationStatus.put(2, names[0]);
                        locationStatus.put(3, names[1]);
                        locationStatus.put(6, names[2]);
                        locationStatus.put(7, names[3]);
                    }
                }
                String posStatus = locationStatus.get(key);
                if (AndroidUtil.isNotEmpty(posStatus)) {

                    holder.status.setText(posStatus);
                }
            }
            holder.name.setText(shipName);
            // The head loads circular and center-cropped from the memory cache when possible, with
            // the default ship head shown while loading and on failure.
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.ic_default_ship_head).setFailureDrawableId(R.mipmap.ic_default_ship_head).setUseMemCache(true).setIgnoreGif(false).setCircular(true).build();
            x.image().bind(holder.imageView, headImage, imageOptions);
        }
    }

    /**
     * Alarm content is type code, latitude, longitude, remark and event time in seconds. Here
     * split has no limit, so trailing empty fields are dropped: '3~1.5~2.5~~' gives three parts,
     * below the five needed, and the card stays unfilled.
     */
    private void showAlarmEvent(DbMessage record, AlarmHolder holder) {
        String content = record.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            if (alarmType == null) {
                alarmType = mContext.getResources().getStringArray(R.array.item_alarm_type);
            }
            String[] split = content.split("~");
            if (split.length >= 5) {
                if (AndroidUtil.isNumber(split[0])) {
                    // The code is shifted by one before indexing the labels, and an index past the
                    // end falls back to the last label. With five labels, code 2 picks index 3 and
                    // code 9 picks index 4.
                    int type = Integer.valueOf(split[0]) + 1;
                    if (type < alarmType.length) {
                        holder.type.setText(alarmType[type]);
                    } else {
                        holder.type.setText(alarmType[alarmType.length - 1]);
                    }
                }
                String location = "";
                if (AndroidUtil.isNumber(split[1])) {
                    location += Utils.getLatLngStr(Double.valueOf(split[1]), 1);
                }
                if (AndroidUtil.isNumber(split[2])) {
                    location += "/" + Utils.getLatLngStr(Double.valueOf(split[2]), 0);
                }
                holder.latLng.setText(location);
                holder.name.setText(shipName);
                // The fourth field is the remark here, while in location content the remark is the
                // fifth.
                if (AndroidUtil.isNotEmpty(split[3])) {
                    holder.remark.setText(split[3]);
                }
                if (AndroidUtil.isNumber(split[4])) {
                    Date date = new Date(Long.valueOf(split[4]) * 1000L);
                    holder.eventTime.setText(DateUtil.DateToFormatStr(date, "yyyy-MM-dd HH:mm"));
                }
                if (record.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, record.getSendTime()));
                }
                ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.ic_default_ship_head).setFailureDrawableId(R.mipmap.ic_default_ship_head).setUseMemCache(true).setIgnoreGif(false).setCircular(true).build();
                x.image().bind(holder.imageView, headImage, imageOptions);
            }
        }
    }

    private void showAreaHolder(DbMessage record, AreaNotifyHolder holder) {
        String content = record.getContent();
        if (AndroidUtil.isNotEmpty(content)) {
            String[] split = content.split("~");
            holder.shipName.setText(shipName);
            if (split.length >= 2) {
                if (AndroidUtil.isNumber(split[0])) {
                    UserArea area = userAreaMap.get(split[0]);
                    if (area == null) {
                        try {
                            area = DBHelper.getDbManager().selector(UserArea.class).where("id", "=", Integer.valueOf(split[0])).findFirst();
                            userAreaMap.put(split[0], area);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (area != null) {
                        holder.area.setText(area.getNameZH());
                        holder.content.setText(area.getContent());
                    }
                    if (AndroidUtil.isNumber(split[1])) {
                        String time = DateUtil.DateToFormatStr(new Date(Long.valueOf(split[1])), "MM-dd HH:mm");
                        holder.readTime.setText(String.format(mContext.getString(R.string.text_event_area_time), "", time));
                    }
                }
                if (record.getSendTime() != null) {
                    holder.sendTime.setText(Utils.getCommunicateTime(mContext, record.getSendTime()));
                }
                ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.ic_default_robot).setFailureDrawableId(R.mipmap.ic_default_robot).setUseMemCache(true).setIgnoreGif(false).setCircular(true).build();
                x.image().bind(holder.imageView, headImage, imageOptions);
            }
        }
    }

    /**
     * One player shared by every voice row. While it is non-null a clip is loading or playing, and
     * new taps are ignored until stopPlayVoice clears it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Frame animation on the background of the tapped voice view; it is stopped together with the
     * player.
     */
    private AnimationDrawable animation = null;

    private void showTalkMessage(DbMessage record, int position, TalkHolder holder) {
        // Any spinner left on this wait icon is cleared first, so only a record still in QUEUE
        // status starts it again below.
        holder.selfSendWait.clearAnimation();
        // A missing send time counts as 0, which hides the time header even on the first row.
        long sendTime = record.getSendTime() == null ? 0 : record.getSendTime().getTime();
        long lastTime = 0;
        if (position > 0) {
            DbMessage recordBefore = getItem(position - 1);
            if (recordBefore.getSendTime() != null) {
                lastTime = recordBefore.getSendTime().getTime();
            }
        }
        // Example: previous at 10:00:00 and this one at 10:06:00 give 360000 ms, above 300000, so
        // the header shows, while a 10:04:00 time gives 240000 ms and hides it. A previous record
        // without a send time leaves lastTime at 0, so any real send time passes.
        if (position == 0 || sendTime - lastTime > TIME_DIVIDER) {
            if (sendTime > 0) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(Utils.getCommunicateTime(mContext, new Date(sendTime)));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // Own messages are those whose sender equals userId and use the self half of the layout;
        // the rest use the other half with fromName and otherHeadImage.
        if (record.getFrom().equals(userId)) {
            holder.selfLinear.setVisibility(View.VISIBLE);
            holder.otherLinear.setVisibility(View.GONE);
            holder.selfHeadImage.setImageResource(R.mipmap.ic_default_shore_head);
            holder.selfContent.setText(record.getContent());
            holder.selfContent.setOnLongClickListener(new OnMessageLongClick(holder.selfContent, record.getContent()));
            // The send state picks exactly one indicator: spinner while queued, fail icon on
            // failure, otherwise a read or unread label.
            if (record.getStatus() == MessageStatus.QUEUE) {
                holder.selfSendFail.setVisibility(View.GONE);
                holder.selfSendWait.setVisibility(View.VISIBLE);
                holder.selfSendWait.startAnimation(rotateAnim);
                holder.selfStatus.setVisibility(View.GONE);
            } else if (record.getStatus() == MessageStatus.SEND_FAIL) {
                holder.selfSendFail.setVisibility(View.VISIBLE);
                holder.selfSendWait.setVisibility(View.GONE);
                holder.selfStatus.setVisibility(View.GONE);
                // Each bind attaches a new OnResendClick carrying this record, so the dialog
                // resends the record now shown.
                holder.selfSendFail.setOnClickListener(new OnResendClick(record));
            } else {
                if (record.isRead()) {
                    holder.selfSendFail.setVisibility(View.GONE);
                    holder.selfSendWait.setVisibility(View.GONE);
                    holder.selfStatus.setVisibility(View.VISIBLE);
                    holder.selfStatus.setText(R.string.text_read);
                } else if (!record.isRead()) {
                    holder.selfSendFail.setVisibility(View.GONE);
                    holder.selfSendWait.setVisibility(View.GONE);
                    holder.selfStatus.setVisibility(View.VISIBLE);
                    holder.selfStatus.setText(R.string.text_unread);
                }
            }
            // Only the STRING type shows text. Every other talk type shows the voice view, whose
            // listener reads content as a local file path and falls back to the URL.
            if (record.getType() == Constant.MessageType.STRING) {
                holder.selfVoice.setVisibility(View.GONE);
                holder.selfContent.setVisibility(View.VISIBLE);
            } else {
                holder.selfVoice.setVisibility(View.VISIBLE);
                holder.selfContent.setVisibility(View.GONE);
                holder.selfVoice.setOnClickListener(new OnVoicePlay(record.getContent(), record.getUrl()));
            }
            // The own head is sized to getHeadImgSize on both sides before it is cropped to a
            // circle, while the other party's head below has no size set.
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.ic_default_shore_head).setFailureDrawableId(R.mipmap.ic_default_shore_head).setUseMemCache(true).setIgnoreGif(false).setSize(getHeadImgSize(), getHeadImgSize()).setCircular(true).build();
            x.image().bind(holder.selfHeadImage, headImage, imageOptions);
        } else {
            holder.selfLinear.setVisibility(View.GONE);
            holder.otherLinear.setVisibility(View.VISIBLE);
            holder.otherHeadImage.setImageResource(R.mipmap.ic_default_ship_head);
            holder.otherName.setText(fromName);
            holder.otherContent.setText(record.getContent());
            if (record.getType() == Constant.MessageType.STRING) {
                holder.otherVoice.setVisibility(View.GONE);
                holder.otherContent.setVisibility(View.VISIBLE);
            } else {
                holder.otherVoice.setVisibility(View.VISIBLE);
                holder.otherContent.setVisibility(View.GONE);
                holder.otherVoice.setOnClickListener(new OnVoicePlay(record.getContent(), record.getUrl()));
            }
            holder.otherContent.setOnLongClickListener(new OnMessageLongClick(holder.otherContent, record.getContent()));
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.ic_default_ship_head).setFailureDrawableId(R.mipmap.ic_default_ship_head).setUseMemCache(true).setIgnoreGif(false).setCircular(true).build();
            x.image().bind(holder.otherHeadImage, otherHeadImage, imageOptions);
        }
    }

    /**
     * The mmsi is saved under the map_select_ship preference before MapActivity starts, so the
     * chosen ship travels through preferences and not as an Intent extra.
     */
    private void addEventClick(View v) {
        v.setOnClickListener(v1 -> {
            Intent toMap = new Intent(mContext, MapActivity.class);
            SharedPreferencesUtils.setString(mContext, "map_select_ship", mmsi);
            mContext.startActivity(toMap);
        });
    }

    /**
     * Converts 20 dp to pixels on the first call and reuses the result; 0 marks the value as
     * unset.
     */
    public int getHeadImgSize() {
        if (this.headImgSize == 0) {
            this.headImgSize = AndroidUtil.dip2px(mContext, 20.0f);
        }
        return this.headImgSize;
    }

    /**
     * Stops and releases the shared player and clears the field, which lets OnVoicePlay accept the
     * next tap. The animation is stopped only when a player existed, and a second call does
     * nothing because mediaPlayer is then null.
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

    private class PortEventHolder {
        @ViewInject(R.id.event_title)
        private TextView title;
        @ViewInject(R.id.event_port_dynamic)
        private TextView dynamic;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
    }

    private class LocationHolder {
        @ViewInject(R.id.event_status)
        private TextView status;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;
        @ViewInject(R.id.event_speed_course)
        private TextView speedCourse;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        @ViewInject(R.id.event_remark)
        private TextView remark;
    }

    private class AlarmHolder {
        @ViewInject(R.id.event_type)
        private TextView type;
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.event_latlon)
        private TextView latLng;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
        /**
         * The alarm remark goes into the event_content view.
         */
        @ViewInject(R.id.event_content)
        private TextView remark;
    }

    private class AreaNotifyHolder {
        @ViewInject(R.id.event_time)
        private TextView eventTime;
        @ViewInject(R.id.item_event_head_image)
        private ImageView imageView;
        @ViewInject(R.id.event_area)
        private TextView area;
        @ViewInject(R.id.event_area_time)
        private TextView readTime;
        @ViewInject(R.id.item_event_name)
        private TextView name;
        @ViewInject(R.id.event_area_ship)
        private TextView shipName;
        @ViewInject(R.id.event_content)
        private TextView content;
        @ViewInject(R.id.item_send_time)
        private TextView sendTime;
    }

    /**
     * One layout carries both the own and the other party's halves, and showTalkMessage shows one
     * LinearLayout and hides the other.
     */
    private class TalkHolder {
        @ViewInject(R.id.item_message_time)
        private TextView time;
        @ViewInject(R.id.item_message_self_content)
        private TextView selfContent;
        @ViewInject(R.id.item_message_self_status)
        private TextView selfStatus;
        @ViewInject(R.id.item_message_self_head_image)
        private ImageView selfHeadImage;
        @ViewInject(R.id.item_message_other_head_image)
        private ImageView otherHeadImage;
        @ViewInject(R.id.item_message_self_record)
        private LinearLayout selfLinear;
        @ViewInject(R.id.item_message_other_record)
        private LinearLayout otherLinear;
        @ViewInject(R.id.item_message_other_name)
        private TextView otherName;
        @ViewInject(R.id.item_message_other_content)
        private TextView otherContent;
        @ViewInject(R.id.item_message_self_send_wait)
        private ImageView selfSendWait;
        @ViewInject(R.id.item_message_self_send_fail)
        private ImageView selfSendFail;
        @ViewInject(R.id.item_message_other_voice)
        private View otherVoice;
        @ViewInject(R.id.item_message_self_voice)
        private View selfVoice;
    }

    public void setOnResendListener(OnResend onResendListener) {
        this.onResendListener = onResendListener;
    }

    /**
     * Called with the failed record after the user confirms in the resend dialog; the adapter
     * itself does not change the record's status.
     */
    public interface OnResend {
        void onResend(DbMessage message);
    }

    class OnResendClick implements View.OnClickListener {

        public DbMessage message;

        OnResendClick(DbMessage msg) {
            this.message = msg;
        }

        @Override
        public void onClick(View v) {
            // A new untitled dialog is built on each tap, and its buttons are wired after show,
            // all on the UI thread.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(mContext, R.layout.layout_message_resend, null);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
            TextView content = view.findViewById(R.id.alert_dialog_content);
            TextView cancel = view.findViewById(R.id.message_resend_cancel);
            TextView yes = view.findViewById(R.id.message_resend_send);
            content.setText(R.string.text_resend_message);
            cancel.setText(R.string.button_cancel);
            yes.setText(R.string.button_send_message);
            dialog.show();
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs first, then the callback, and only if a listener was set.
                    dialog.dismiss();
                    if (onResendListener != null) {
                        onResendListener.onResend(message);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Plays one clip on the adapter's shared player. A tap while mediaPlayer is non-null does
     * nothing, so a second voice row cannot start until the first finishes, fails or is stopped.
     */
    class OnVoicePlay implements View.OnClickListener {

        private String path;
        private String url;

        public OnVoicePlay(String path, String url) {
            this.path = path;
            this.url = url;
        }

        @Override
        public void onClick(final View v) {
            if (mediaPlayer == null) {
                try {
                    // The tapped view's background becomes the play animation, and it is put back
                    // to the static icon on completion, on error or on an exception.
                    v.setBackgroundResource(R.drawable.anim_record_play);
                    animation = (AnimationDrawable) v.getBackground();
                    animation.start();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    File file = new File(path);
                    // A local file at path is preferred, and when it is absent the remote URL is
                    // streamed instead.
                    if (file.exists()) {
                        mediaPlayer.setDataSource(path);
                    } else {
                        mediaPlayer.setDataSource(url);
                    }
                    // prepareAsync returns at once, and playback begins in onPrepared, not here.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.i(TAG, "onCompletion: 播放完成");
                            stopPlayVoice();
                            v.setBackgroundResource(R.drawable.ic_record_play_v3);
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.i(TAG, "onCompletion: 播放异常(" + what + "," + extra + ")");
                            stopPlayVoice();
                            Toast.makeText(mContext, R.string.communication_send_voice_play_error, Toast.LENGTH_SHORT).show();
                            v.setBackgroundResource(R.drawable.ic_record_play_v3);
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPlayVoice();
                    v.setBackgroundResource(R.drawable.ic_record_play_v3);
                }
            }
        }
    }

    /**
     * Copies the bound message text to the clipboard under the label 'copy' and shows a toast for
     * success, or for failure when no clipboard service is returned. Returning false leaves the
     * long click unconsumed, so other long-click handling on the view still runs.
     */
    class OnMessageLongClick implements View.OnLongClickListener {

        private String text;
        private View v;

        OnMessageLongClick(View v, String str) {
            this.text = str;
            this.v = v;
        }

        @Override
        public boolean onLongClick(View view) {
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                ClipData clip = ClipData.newPlainText("copy", text);
                cmb.setPrimaryClip(clip);
                Toast.makeText(mContext, R.string.toast_copy_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.toast_copy_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
