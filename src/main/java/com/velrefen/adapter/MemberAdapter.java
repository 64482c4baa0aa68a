/*
 * Rows of a member picker: each row shows a user's name, optionally followed by the user type, a
 * circular head image loaded through xUtils, and a checkbox. Ticked rows are tracked by position
 * in checkedPositions so that recycled views show the right state. Each change is also reported to
 * the optional onChecked callback.
 */
package com.velrefen.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.model.User;
import com.velrefen.util.AndroidUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberAdapter extends MasterListAdapter<User> {

    private List<User> messageList;
    /**
     * Cached pixel size of the head image; 0 means it has not been computed yet.
     */
    private int headImgSize = 0;
    private onChecked checked;
    /** Positions whose checkbox is ticked, restored when a row view is bound again. */
    private Set<Integer> checkedPositions = new HashSet<>();

    /**
     * Items are copied into the base class's own list, so later changes to pList are not seen.
     */
    public MemberAdapter(Activity pContext, List<User> pList) {
        super(pContext);
        addDataItems(pList);
    }

    public void setChecked(onChecked checked) {
        this.checked = checked;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        ViewHolder vh = null;
        // A recycled view is reused, and a new one is inflated only when none is passed.
        if (null == v) {
            v = View.inflate(mContext, R.layout.add_member_layout, null);
        }
        if (null == vh) {
            // Takes the holder from the view's tag; when none is stored, xUtils fills a new one
            // from its @ViewInject fields.
            vh = (ViewHolder) v.getTag();
            if (null == vh) {
                vh = new ViewHolder();
                x.view().inject(vh, v);
            }
        }
        User user = getItem(position);
        String userName = user.getName();
        if (AndroidUtil.isNotEmpty(user.getUserType())) {
            // For example, name "Ann" with type "admin" shows "Ann-admin"; an empty type leaves
            // just the name.
            userName = userName + "-" + user.getUserType();
        }
        vh.userName.setText(userName);
        // Loading and failure both show the default head, and the image is decoded at the cached
        // head size.
        ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_default_shore_head)
                .setFailureDrawableId(R.mipmap.ic_default_shore_head)
                .setUseMemCache(true).setIgnoreGif(false).setSize(getHeadImgSize(), getHeadImgSize())
                .setCircular(true).build();
        x.image().bind(vh.headImage, user.getHeadImage(), options);

        // The old listener is removed before this row's state is restored, so binding reports no
        // change. The listener is replaced on every bind, so a recycled row reports its current
        // position.
        vh.selectionBox.setOnCheckedChangeListener(null);
        vh.selectionBox.setChecked(checkedPositions.contains(position));
        vh.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                if (isChecked) {
                    // Positions, not users, are stored, so ticks follow row order.
                    checkedPositions.add(position);
                } else {
                    checkedPositions.remove(position);
                }
                // The callback is optional; with none set, only the set is updated.
                if (null != checked)
                    checked.checkedChanged(position, isChecked);
            }
        });


        return v;
    }

    private class ViewHolder {

        @ViewInject(R.id.item_group_contacts_img)
        private ImageView headImage;

        @ViewInject(R.id.item_add_selectionbox)
        private CheckBox selectionBox;

        @ViewInject(R.id.item_group_contacts_name)
        private TextView userName;

    }

    /**
     * 20dp is converted to pixels on first use and reused afterwards.
     */
    private int getHeadImgSize() {// 获取头像大小
        if (0 == headImgSize) {
            headImgSize = AndroidUtil.dip2px(mContext, 20f);
        }
        return headImgSize;
    }

    public interface onChecked {
        public void checkedChanged(int position, boolean isChecked);
    }
}
