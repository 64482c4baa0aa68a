/*
 * Generic BaseAdapter base that owns one ArrayList of items and redraws the list whenever items
 * are added or cleared; subclasses supply getView and read rows through getItem.
 */
package com.velrefen.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.velrefen.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MasterListAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    private List<T> listItems = new ArrayList<>();

    public MasterListAdapter(Activity pContext) {
        this.mContext = pContext;
    }

    @Override
    public int getCount() {
        if (null != listItems)
            return listItems.size();
        else
            return 0;
    }

    @Override
    public T getItem(int arg0) {
        return listItems.get(arg0);
    }

    /**
     * Null items are dropped without a redraw.
     */
    public void addDataItem(T pData) {
        if (null != pData) {
            listItems.add(pData);
            notifyDataSetChanged();
        }
    }

    public void addDataItems(List<T> pListData) {
        if (AndroidUtil.isNotEmpty(pListData)) {
            listItems.addAll(pListData);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears without notifying, then adds; if the new list adds nothing, the items are gone but no
     * redraw is sent.
     */
    public void resetDataSource(List<T> pListData) {
        clearDataSource();
        addDataItems(pListData);
    }

    private void clearDataSource() {
        listItems.clear();
    }

    public void clearAll() {
        clearDataSource();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it do not call notifyDataSetChanged.
     */
    public List<T> getItemList() {
        return listItems;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

}
