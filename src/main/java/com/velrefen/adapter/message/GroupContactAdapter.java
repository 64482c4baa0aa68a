/*
 * Lists group members in item_group_contacts rows, each showing the name (with a dash and user
 * type when set) and an avatar. The avatar is loaded through GlideUtils.loadFilletImage with 8 as
 * its numeric argument. Data comes from the constructor list through addDataItems and is read back
 * with getItem.
 */
package com.velrefen.adapter.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.model.User;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GlideUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  群聊成员 适配器
 */
public class GroupContactAdapter extends MasterListAdapter<User> {
    private int headImgSize = 0;

    public GroupContactAdapter(Activity activity, List<User> list) {
        super(activity);
        addDataItems(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled view is given; row views are created without a parent.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_group_contacts, null);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            x.view().inject(holder, view);
        }
        User user = getItem(position);
        String name = user.getName();
        // Name "N" with type "T" shows as "N-T"; an empty type leaves the name alone.
        if(AndroidUtil.isNotEmpty(user.getUserType())){
            name=name+"-"+user.getUserType();
        }
        holder.userName.setText(name);
        GlideUtils.loadFilletImage(mContext,user.getHeadImage(),8, holder.headImage);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.item_group_contacts_img)
        private ImageView headImage;
        @ViewInject(R.id.item_group_contacts_name)
        private TextView userName;
    }



    private int getHeadImgSize() {
        if (this.headImgSize == 0) {
            this.headImgSize = AndroidUtil.dip2px(mContext, 40);
        }
        return this.headImgSize;
    }
}
