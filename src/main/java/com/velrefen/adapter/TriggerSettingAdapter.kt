/*
 * Lists ships from TriggerSettingBean results, one row each with a label and a Switch, and passes
 * each toggle to the OnCheckListener keyed by the ship's mmsi. onCreateViewHolder inflates the
 * shared region_setting_adapter layout. onBindViewHolder fills the label, sets the Switch from
 * isOpen with its listener detached, then attaches a listener for that ship.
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
import com.velrefen.model.TriggerSettingBean
import com.velrefen.util.AndroidUtil

class TriggerSettingAdapter(val context: Context, val dataList: List<TriggerSettingBean.ResultBean>,val onCheckListener: OnCheckListener) : RecyclerView.Adapter<TriggerSettingAdapter.RegionSettingHolder>() {

    override fun onBindViewHolder(holder: RegionSettingHolder, postion: Int) {
        val triggerSettingBean: TriggerSettingBean.ResultBean = dataList.get(postion)
        // Falls back to the mmsi when AndroidUtil.isEmpty judges shipName empty, so a ship with no
        // name and mmsi 412000001 shows "412000001".
        holder.itemView.findViewById<TextView>(R.id.region_name).text = if(AndroidUtil.isEmpty(triggerSettingBean.shipName)){triggerSettingBean.mmsi.toString()}else{triggerSettingBean.shipName}
        // The previous item's listener must not hear the state set for this one.
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(null)
        // Only the string "1" turns the Switch on.
        holder.itemView.findViewById<Switch>(R.id.region_switch).isChecked = triggerSettingBean.isOpen=="1"
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // The mmsi, not the shown label, identifies the ship to the listener, with "1" for
                // on and "0" for off.
                onCheckListener.onItemClick(triggerSettingBean.mmsi.toString(),if (isChecked){"1"}else{"0"})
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
