/*
 * Binds a RecyclerView of ships; each row shows a name and a selection marker, and taps go to a
 * ShipStateAdapterListener. AndroidUtil.isFastDoubleClick drops taps that come within its
 * double-click window. setOnItemClickListener must be called before the first tap, because onClick
 * calls the listener with no check.
 */
package com.velrefen.adapter.recycler_adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.interfaces.ShipStateAdapterListener;
import com.velrefen.model.ShipListMessage;
import com.velrefen.util.AndroidUtil;

import java.util.List;

public class ShipListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<ShipListMessage> datas;
    private ShipStateAdapterListener mOnClickListener;

    public ShipListAdapter(Context context, List<ShipListMessage> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.item_ship_state, parent, false);
        return new BaseViewHolder(viewHolder);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        ShipListMessage shipListMessage = datas.get(position);
        if (shipListMessage != null) {
            // getName is shown when non-empty, otherwise getName_en, otherwise empty text; a null
            // item also gets empty text.
            if (AndroidUtil.isEmpty(shipListMessage.getName())) {
                if (AndroidUtil.isEmpty(shipListMessage.getName_en())) {
                    holder.setText(R.id.txt_name, "");
                } else {
                    holder.setText(R.id.txt_name, shipListMessage.getName_en());
                }
            } else {
                holder.setText(R.id.txt_name, shipListMessage.getName());
            }
        } else {
            holder.setText(R.id.txt_name, "");
        }
        // The position is captured at bind time and passed to onItemClick; this adapter only
        // reports the tap and leaves selection state to the listener.
        holder.setOnClickListener(R.id.ll_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(!AndroidUtil.isFastDoubleClick()) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
        // The marker is set on every bind and shown only for a non-null item whose selectTag is
        // set, so recycled rows are reset.
        if(shipListMessage != null && shipListMessage.isSelectTag()){
            holder.setVisible(R.id.txt_select, true);
        }else{
            holder.setVisible(R.id.txt_select, false);
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(ShipStateAdapterListener onClickListener){
        this.mOnClickListener=onClickListener;
    }

}
