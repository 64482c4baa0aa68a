/*
 * BaseQuickAdapter for ship remind messages, using the layout id passed in.
 */
package com.velrefen.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velrefen.model.websocket.ShipRemindMessage;

import java.util.List;

public class ShipRemindListAdapter extends BaseQuickAdapter<ShipRemindMessage,BaseViewHolder>{

    public ShipRemindListAdapter(int layoutResId, List<ShipRemindMessage> data) {
        super(layoutResId, data);
    }

    /**
     * Binds nothing, so each row shows its layout as inflated.
     */
    @Override
    protected void convert(BaseViewHolder helper, ShipRemindMessage item) {

    }
}
