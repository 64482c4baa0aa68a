/*
 * Lists region groups from RegionSettingBean results, one row per group with its groupName and a
 * Switch, and forwards each toggle to the OnCheckListener. Rows are inflated in onCreateViewHolder
 * from the same layout the other setting adapters use. They are rebound from dataList in
 * onBindViewHolder, which resets the Switch state and listener each time.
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
import com.velrefen.model.RegionSettingBean

class SettingAdapter(val context: Context, val dataList: List<RegionSettingBean.ResultBean>,val onCheckListener: OnCheckListener) : RecyclerView.Adapter<SettingAdapter.RegionSettingHolder>() {

    override fun onBindViewHolder(holder: RegionSettingHolder, postion: Int) {
        val regionSettingBean: RegionSettingBean.ResultBean = dataList.get(postion)
        holder.itemView.findViewById<TextView>(R.id.region_name).text = regionSettingBean.groupName
        // The previous item's listener must not hear the state set for this one.
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(null)
        // isOpen is compared as text, so only "1" shows as on; "0", null or any other string shows
        // as off.
        holder.itemView.findViewById<Switch>(R.id.region_switch).isChecked = regionSettingBean.isOpen=="1"
        holder.itemView.findViewById<Switch>(R.id.region_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // Sends the groupId unchanged with "1" or "0", the same values isOpen is read
                // against above.
                onCheckListener.onItemClick(regionSettingBean.groupId,if (isChecked){"1"}else{"0"})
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
