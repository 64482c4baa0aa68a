/*
 * Binds a list of TemplateListMessage items into item_ship_state rows that show each item's name
 * and a selection mark. A tap on a row's ll_out area reports the row position to the
 * ShipStateAdapterListener. That listener must be set through setOnItemClickListener before any
 * row is tapped.
 */
package com.velrefen.adapter.recycler_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.interfaces.ShipStateAdapterListener;
import com.velrefen.model.TemplateListMessage;
import com.velrefen.util.AndroidUtil;

import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<TemplateListMessage> datas;
    /**
     * Receives the adapter position of a tapped row; it stays null until setOnItemClickListener is
     * called.
     */
    private ShipStateAdapterListener mOnClickListener;

    public TemplateListAdapter(Context context, List<TemplateListMessage> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ship_state, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TemplateListMessage data = datas.get(position);

        // A null item or a null name shows an empty string, so a recycled row never keeps the
        // previous row's name.
        if (data != null && data.getName() != null) {
            holder.setText(R.id.txt_name, data.getName());
        } else {
            holder.setText(R.id.txt_name, "");
        }
        holder.setOnClickListener(R.id.ll_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VdsAgent.onClick(this,v);
                // Taps that AndroidUtil.isFastDoubleClick flags as too quick are dropped, so one
                // gesture does not fire onItemClick twice.
                if (!AndroidUtil.isFastDoubleClick()) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
        // Both branches set visibility, because a recycled row may still show the mark from the
        // item it showed before.
        if(data != null && data.isSelectTag()){
            holder.setVisible(R.id.txt_select, true);
        }else {
            holder.setVisible(R.id.txt_select, false);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(ShipStateAdapterListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
}
