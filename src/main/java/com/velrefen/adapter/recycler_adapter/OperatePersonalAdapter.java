/*
 * Binds a RecyclerView of operator users; each row shows a display name, a selection checkmark and
 * a circular head image loaded by xUtils. Tapping a row flips that Operateuser's selectTag in the
 * shared list, then reports the position through the ShipStateAdapterListener given to
 * setOnItemClickListener. The adapter itself does not notify a change after the flip.
 */
package com.velrefen.adapter.recycler_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.interfaces.ShipStateAdapterListener;
import com.velrefen.model.Operateuser;
import com.velrefen.model.User;
import com.velrefen.util.AndroidUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OperatePersonalAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Operateuser> datas;
    private ShipStateAdapterListener mOnClickListener;
    /**
     * Pixel size of the head image, computed once by getHeadImgSize; zero means not yet computed.
     */
    private int headImgSize = 0;

    public OperatePersonalAdapter(Context context, List<Operateuser> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.item_remove_per, parent, false);
        return new BaseViewHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final Operateuser o = datas.get(position);
        User user = o.getUser();
        // The name falls back to the phone number, then to empty text. When a name is present, a
        // non-empty user type is appended after a hyphen, so name "Chief" with type "Admin" gives
        // "Chief-Admin".
        if (AndroidUtil.isEmpty(user.getName())) {
            if (AndroidUtil.isEmpty(user.getPhone())) {
                holder.setText(R.id.contacts_name, "");
            } else {
                holder.setText(R.id.contacts_name, "" + user.getPhone());
            }
        } else {
            if (AndroidUtil.isEmpty(user.getUserType())) {
                holder.setText(R.id.contacts_name, user.getName());
            } else {
                holder.setText(R.id.contacts_name, user.getName() + "-" + user.getUserType());
            }
        }
        // The icon is set from selectTag on every bind, so a recycled row does not keep another
        // item's state.
        if (o.isSelectTag()) {
            holder.setImageResource(R.id.select_img, R.mipmap.ic_select_y);
        } else {
            holder.setImageResource(R.id.select_img, R.mipmap.ic_select_n);
        }
        // Loading and failure both show the default shore head; the image is decoded at the 20dp
        // size, center-cropped and made circular.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_default_shore_head)
                .setFailureDrawableId(R.mipmap.ic_default_shore_head)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .setSize(getHeadImgSize(), getHeadImgSize())
                .setCircular(true)
                .build();
        x.image().bind((ImageView) holder.getView(R.id.contacts_img), user.getHeadImage(), imageOptions);

        // The listener captures the item and the bound position; selectTag is flipped before the
        // callback, so the listener sees the new state.
        holder.setOnClickListener(R.id.ll_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                o.setSelectTag(!o.isSelectTag());
                mOnClickListener.onItemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(ShipStateAdapterListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Converts 20dp to pixels on the first call and reuses the value afterwards.
     */
    private int getHeadImgSize() {
        if (headImgSize == 0) {
            headImgSize = AndroidUtil.dip2px(context, 20f);
        }
        return headImgSize;
    }
}
