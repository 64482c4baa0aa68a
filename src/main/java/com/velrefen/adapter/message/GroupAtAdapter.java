/*
 * Shows users as checkable rows with a circular avatar, for picking people in a group. The check
 * state lives in checkedMap, keyed by list position, so recycled rows get the right box state
 * back. Each user toggle first calls the item click listener with the row view and position, then
 * updates the map. Data comes through addDataItems and getItem.
 */
package com.velrefen.adapter.message;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.model.User;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupAtAdapter extends MasterListAdapter<User> {
    private int headImgSize = 0;
    /**
     * Null when the one-argument constructor is used; toggles are then only recorded in
     * checkedMap.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Holds only checked positions, each mapped to true; a missing key means unchecked.
     */
    HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    public GroupAtAdapter(Activity activity) {
        super(activity);
    }

    public GroupAtAdapter(Activity activity, List<User> list, AdapterView.OnItemClickListener itemClickListener) {
        super(activity);
        addDataItems(list);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_at_contacts, null);
        }
        // The holder is kept in the view tag, so a reused row skips the annotation injection done
        // below.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            x.view().inject(holder, view);
        }
        view.setTag(holder);
        User user = getItem(position);
        String name = user.getName();
        // The user type, when present, is appended after a dash: name "N" with type "T" shows
        // "N-T".
        if (AndroidUtil.isNotEmpty(user.getUserType())) {
            name = name + "-" + user.getUserType();
        }
        holder.userName.setText(name);
        // A final copy is needed because the anonymous listener cannot capture view, which may
        // have been reassigned above.
        View finalView = view;
        // The old listener is removed before this row's stored state is restored, so restoring it
        // reports no click for an untouched row.
        holder.btnCheck.setOnCheckedChangeListener(null);
        if (null != checkedMap && checkedMap.containsKey(position)) {
            holder.btnCheck.setChecked(true);
        } else {
            holder.btnCheck.setChecked(false);
        }
        holder.btnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (itemClickListener != null) {
                    // Runs before checkedMap is updated, so the listener still sees the map as it
                    // was before this toggle. The parent is null and the id 0.
                    itemClickListener.onItemClick(null, finalView, position, 0);
                }
                if (isChecked) {
                    checkedMap.put(position, true);
                } else {
                    checkedMap.remove(position);
                }
            }
        });
        // Builds the options on each bind, with the avatar a circle sized by getHeadImgSize in
        // both dimensions.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)//缩放方式
                .setLoadingDrawableId(R.mipmap.ic_default_shore_head)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_default_shore_head)//加载失败后默认显示图片
                .setUseMemCache(true)//启用内存缓存
                .setIgnoreGif(false)//不忽略gif图
                .setSize(getHeadImgSize(), getHeadImgSize()).setCircular(true).build();//加载头像的尺寸;
        x.image().bind(holder.headImage, user.getHeadImage(), imageOptions);
        return view;
    }

    public static class ViewHolder {
        @ViewInject(R.id.item_group_contacts_img)
        private ImageView headImage;
        @ViewInject(R.id.item_group_contacts_name)
        private TextView userName;
        @ViewInject(R.id.item_group_contacts_check)
        public CheckBox btnCheck;
    }

    private String getTime(long time) {
        Date date = new Date(time);
        if (DateUtils.isToday(time)) {
            return DateUtil.DateToFormatStr(date, "HH:mm");
        } else {
            return DateUtil.DateToFormatStr(date, "MM-dd HH:mm");
        }
    }

    /**
     * Converts 40dp to pixels on first use and caches it; 0 means not yet computed.
     */
    private int getHeadImgSize() {
        if (this.headImgSize == 0) {
            this.headImgSize = AndroidUtil.dip2px(mContext, 40);
        }
        return this.headImgSize;
    }
}
