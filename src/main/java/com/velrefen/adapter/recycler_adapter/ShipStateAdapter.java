/*
 * Binds a RecyclerView of PopMessage options with the item_ship_state layout; each row shows a
 * name and a selection marker, and taps are reported by position through ShipStateAdapterListener.
 * The adapter only reads selectTag and leaves any change of selection to the listener. Taps within
 * the fast-double-click window are ignored.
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
import com.velrefen.model.PopMessage;
import com.velrefen.util.AndroidUtil;

import java.util.List;

public class ShipStateAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<PopMessage> datas;
    private ShipStateAdapterListener mOnClickListener;

    public ShipStateAdapter(Context context, List<PopMessage> datas) {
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
        PopMessage popMessage = datas.get(position);
        // A null item or a null name both clear the text, so a recycled row drops the previous
        // name.
        if (popMessage != null && popMessage.getName() != null) {
            holder.setText(R.id.txt_name, popMessage.getName());
        } else {
            holder.setText(R.id.txt_name, "");
        }
        holder.setOnClickListener(R.id.ll_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(!AndroidUtil.isFastDoubleClick()) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
        // The marker is reset on every bind and shown only for a non-null item whose selectTag is
        // set.
        if(popMessage != null && popMessage.isSelectTag()){
            holder.setVisible(R.id.txt_select, true);
        }else{
            holder.setVisible(R.id.txt_select, false);
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Must be set before the first tap, because onClick calls the listener with no check.
     */
    public void setOnItemClickListener(ShipStateAdapterListener onClickListener){
        this.mOnClickListener=onClickListener;
    }

}
