/*
 * Shows the user's region group settings as a toggle list, along with a count of enabled trigger
 * notifications. The count comes from getTriggerSetting and is fetched again on every onResume.
 * Because the ship_list row opens TriggerNotifyActivity, the count is current again when that
 * screen closes. The region list is loaded in initData, and toggles from SettingAdapter come back
 * through onItemClick, which posts them to setAreaGourp. Every request uses the userId assigned in
 * initLayout.
 */
package com.velrefen.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.growingio.android.sdk.agent.VdsAgent
import com.velrefen.R
import com.velrefen.adapter.SettingAdapter
import com.velrefen.callback.OnCheckListener
import com.velrefen.constant.ApiService
import com.velrefen.model.RegionSettingBean
import com.velrefen.model.TriggerSettingBean
import com.velrefen.model.request.NewBaseResponse
import com.velrefen.util.AndroidUtil
import com.velrefen.util.SharedPreferencesUtils
import com.zaltanix.common.HttpClientFactory
import com.zaltanix.common.Type
import com.zaltanix.common.rxSchedulerHelper
import com.zaltanix.common.subscribers.ProgressSubscriber
import com.zaltanix.common.subscribers.SubscriberListener
import kotlinx.android.synthetic.main.activity_region_setting.*

/**区域设置
 */
class RegionSettingActivity:BaseAppCompatActivity(), View.OnClickListener,OnCheckListener{
    override fun initLayout() {
        userId= SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_ID)
        app_back.setOnClickListener(this)
        ship_list.setOnClickListener(this)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recycleView.layoutManager = manager
    }

    // Declared after initLayout but assigned there; onResume, initData and onItemClick all read
    // it, and reading it before assignment throws.
    lateinit var userId:String

    // Rerunning the fetch on each resume keeps remind_ship in step with changes made in
    // TriggerNotifyActivity.
    override fun onResume() {
        super.onResume()
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        apiService.getTriggerSetting(userId)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<TriggerSettingBean>(this, object : SubscriberListener<TriggerSettingBean> {
                    override fun onSuccess(bean: TriggerSettingBean?) {
                        // A missing body, a nonzero code or an empty result all show 0 rather than
                        // keeping a stale count.
                        if (bean==null||bean.code!=0||AndroidUtil.isEmpty(bean.result)){
                            remind_ship.text="0"
                        } else {
                            var count = 0

                            for (resultBean: TriggerSettingBean.ResultBean in bean.result) {

                                // Only the exact string "1" counts; for example, results with
                                // isOpen "1", "0", "1" give count 2, and the view shows "2".
                                if(resultBean.isOpen == "1"){
                                    count+=1
                                }

                            }
                            remind_ship.text= count.toString()
                        }
                    }
                }))

    }

    override fun initData() {
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        apiService.getRegionSetting(userId)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<RegionSettingBean>(
                        this, object : SubscriberListener<RegionSettingBean> {
                    // Here the bean is declared non-null and bean.result goes straight to the
                    // adapter, with no code or emptiness check as in the trigger callback.
                    override fun onSuccess(bean: RegionSettingBean) {
                        recycleView.adapter=SettingAdapter(this@RegionSettingActivity,bean.result,this@RegionSettingActivity)
                    }
                }))
    }

    override fun getView(): Int {
        return R.layout.activity_region_setting
    }

    override fun onClick(v1: View?) {
        // The click is passed to VdsAgent before the ids are matched.
        VdsAgent.onClick(this, v1)
        // Clicks from views other than these two ids, or a null view, fall through and do nothing.
        when{
            v1?.id==R.id.ship_list->{
                val intent = Intent(this@RegionSettingActivity, TriggerNotifyActivity::class.java)
                startActivity(intent)
            }
            v1?.id==R.id.app_back->{
                finish()
            }
        }
    }

    // The group id and new state are sent to setAreaGourp; the reply is ignored and remind_ship is
    // not recalculated here.
    override fun onItemClick(groupId: String, isOpen: String) {
        //接口设置
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        apiService.setAreaGourp(userId,groupId,isOpen)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<NewBaseResponse>(this, object : SubscriberListener<NewBaseResponse> {
                    override fun onSuccess(bean: NewBaseResponse?) {
                    }
                }))
    }
}
