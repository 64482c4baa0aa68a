/*
 * Lists the user's trigger notification settings, one per mmsi, and sends each toggle back to the
 * server. initData loads the list once from getTriggerSetting, the same call RegionSettingActivity
 * uses for its enabled count, so toggles made here show up in that count when the region screen
 * resumes. The adapter gets this activity as its OnCheckListener, so toggles come back through
 * onItemClick. userId is assigned in initLayout and must be set before initData or onItemClick
 * runs.
 */
package com.velrefen.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.velrefen.R
import com.velrefen.adapter.TriggerSettingAdapter
import com.velrefen.callback.OnCheckListener
import com.velrefen.constant.ApiService
import com.velrefen.model.TriggerSettingBean
import com.velrefen.model.request.NewBaseResponse
import com.velrefen.util.AndroidUtil
import com.velrefen.util.SharedPreferencesUtils
import com.zaltanix.common.HttpClientFactory
import com.zaltanix.common.Type
import com.zaltanix.common.rxSchedulerHelper
import com.zaltanix.common.subscribers.ProgressSubscriber
import com.zaltanix.common.subscribers.SubscriberListener
import kotlinx.android.synthetic.main.activity_trigger_setting.*

/**触发通知
 */
class TriggerNotifyActivity:BaseAppCompatActivity(),OnCheckListener {
    lateinit var userId:String
    override fun initLayout() {
        userId= SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_ID)
        app_back.setOnClickListener { finish() }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recycleView.layoutManager = manager
    }

    override fun initData() {
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        apiService.getTriggerSetting(userId)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<TriggerSettingBean>(this, object : SubscriberListener<TriggerSettingBean> {
                    override fun onSuccess(bean: TriggerSettingBean?) {
                        // A missing body, a nonzero code or an empty result returns without
                        // setting an adapter, so the list stays blank.
                        if (bean == null||bean.code!=0||AndroidUtil.isEmpty(bean.result)) return
                        // Passing this activity as the listener routes each row's toggle into
                        // onItemClick.
                        recycleView.adapter= TriggerSettingAdapter(this@TriggerNotifyActivity, bean.result,this@TriggerNotifyActivity)
                    }
                }))
    }

    override fun getView(): Int {
       return R.layout.activity_trigger_setting
    }

    // mmsi and isOpen go to setTriggerSetting unchanged; the reply is not read.
    override fun onItemClick(mmsi: String, isOpen: String) {
       //接口设置
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        // Each toggle sends its own request.
        apiService.setTriggerSetting(userId,mmsi,isOpen)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<NewBaseResponse>(this, object : SubscriberListener<NewBaseResponse> {
                    override fun onSuccess(bean: NewBaseResponse?) {
                    }
                }))
    }
}
