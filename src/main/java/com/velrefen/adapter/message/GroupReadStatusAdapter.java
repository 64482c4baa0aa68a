/*
 * Lists group users in item_group_read_status rows, each with the name and a circular avatar. The
 * name gets a dash and the user type when one is set. Avatars are bound through the xUtils image
 * loader at a lazily computed 20dp size. The list can be given to the constructor or left empty.
 */
package com.velrefen.adapter.message;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.model.User;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupReadStatusAdapter extends MasterListAdapter<User> {
    private int headImgSize = 0;

    public GroupReadStatusAdapter(Activity activity) {
        super(activity);
    }

    public GroupReadStatusAdapter(Activity activity, List<User> list) {
        super(activity);
        addDataItems(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_group_read_status, null);
        }
        // Reads a holder from the view tag and injects a new one when none is there, filling the
        // annotated fields from this row layout.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            x.view().inject(holder, view);
        }
        User user = getItem(position);
        String name = user.getName();
        // Name "N" with type "T" shows "N-T".
        if (AndroidUtil.isNotEmpty(user.getUserType())) {
            name = name + "-" + user.getUserType();
        }
        holder.userName.setText(name);
        // Options are rebuilt per bind, producing a circular avatar sized by getHeadImgSize in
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

    /**
     * Uses the item_group_contacts ids, so the read-status row layout has to define views with
     * those ids.
     */
    private class ViewHolder {
        @ViewInject(R.id.item_group_contacts_img)
        private ImageView headImage;
        @ViewInject(R.id.item_group_contacts_name)
        private TextView userName;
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
     * Converts 20dp to pixels on first call and caches it, using 0 as the not-yet-computed marker.
     */
    private int getHeadImgSize() {
        if (this.headImgSize == 0) {
            this.headImgSize = AndroidUtil.dip2px(mContext, 20);
        }
        return this.headImgSize;
    }
}
