/*
 * Shows each NotifySettingBean as a row with its name and an on/off Switch, and turns each user
 * toggle into a call to the supplied OnCheckListener. RecyclerView calls onCreateViewHolder to
 * inflate a row, then onBindViewHolder to fill it from dataList, so a recycled row gets its Switch
 * state and listener reset on every bind.
 */
package com.velrefen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrefen.R
import com.velrefen.callback.OnCheckListener
import com.velrefen.model.NotifySettingBean

class MsgSettingAdapter(val context: Context, val dataList: List<NotifySettingBean>, val onCheckListener: OnCheckListener) : RecyclerView.Adapter<MsgSettingAdapter.RegionSettingHolder>() {

    override fun onBindViewHolder(holder: RegionSettingHolder, postion: Int) {
        val notifySettingBean: NotifySettingBean = dataList.get(postion)
        holder.itemView.findViewById<TextView>(R.id.region_name).text = notifySettingBean.name
        // The previous item's listener must not hear the state set for this one.
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(null)
        // Only an isCheck of exactly 1 shows as on; 0 or any other number shows as off.
        holder.itemView.findViewById<Switch>(R.id.region_switch).isChecked = notifySettingBean.isCheck==1
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // Reports the bean's id as text with "1" for on and "0" for off, so an item with
                // id 7 switched off yields ("7", "0"). The bean captured here is the one last
                // bound to this row.
                onCheckListener.onItemClick(notifySettingBean.id.toString(),if (isChecked){"1"}else{"0"})
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionSettingHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.region_setting_adapter, parent, false)
        return RegionSettingHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class RegionSettingHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
