/*
 * Loads the signed-in user's message notification settings from the server into a vertical list
 * and sends each toggle back to the server. The userId read from shared preferences in initLayout
 * is used by both initData and onItemClick. Being lateinit, it must be assigned before either of
 * them runs, or Kotlin throws. The adapter gets this activity as its OnCheckListener, so a toggled
 * row comes back through onItemClick, which posts the row id and isOpen value to setMsgSetting.
 */
package com.velrefen.activity

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrefen.R
import com.velrefen.adapter.MsgSettingAdapter
import com.velrefen.callback.OnCheckListener
import com.velrefen.constant.ApiService
import com.velrefen.model.MessageSettingBean
import com.velrefen.model.NotifySettingBean
import com.velrefen.model.request.NewBaseResponse
import com.velrefen.util.AndroidUtil
import com.velrefen.util.SharedPreferencesUtils
import com.zaltanix.common.HttpClientFactory
import com.zaltanix.common.Type
import com.zaltanix.common.rxSchedulerHelper
import com.zaltanix.common.subscribers.ProgressSubscriber
import com.zaltanix.common.subscribers.SubscriberListener
import kotlinx.android.synthetic.main.activity_message_setting.*

class MessageSettingActivity : BaseAppCompatActivity(),OnCheckListener {
    lateinit var userId: String
    // Assigned only after a successful response with a non-empty msgSettings list, so reading it
    // before then throws.
    private lateinit var list: List<NotifySettingBean>

    override fun initLayout() {
        userId = SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_ID)
        app_back.setOnClickListener { finish() }
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recycleView.layoutManager = manager
    }
    override fun initData() {//获取消息设置
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        apiService.getMsgSetting(userId)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<MessageSettingBean>(this, object : SubscriberListener<MessageSettingBean> {
                    override fun onSuccess(bean: MessageSettingBean?) {
                        if (bean != null) {
                            // If msgSettings is empty, this returns before any adapter is set,
                            // which leaves the list blank and list unassigned.
                            if (!AndroidUtil.isNotEmpty(bean.msgSettings)) return
                            list=bean.msgSettings
                            // Passing the activity as the third argument routes row toggles back
                            // into onItemClick.
                            recycleView.adapter= MsgSettingAdapter(this@MessageSettingActivity,list,this@MessageSettingActivity)
                        }
                    }
                }))
    }

    override fun getView(): Int {
        return R.layout.activity_message_setting
    }

    override fun onItemClick(id: String, isOpen: String) {
        // Writes the user id, setting id and new state to the debug log under the tag "chen".
        Log.d("chen", userId+"--"+id+"---"+isOpen)

        //接口设置
        val apiService = HttpClientFactory.get(ApiService::class.java, Type.AREA)
        // Each toggle sends its own request, and the list does not wait for the reply before
        // showing the new state.
        apiService.setMsgSetting(userId,id,isOpen)
                .compose(rxSchedulerHelper())
                .subscribe(ProgressSubscriber<NewBaseResponse>(this, object : SubscriberListener<NewBaseResponse> {
                    // The reply is ignored, so a rejected change is not reflected in the list.
                    override fun onSuccess(bean: NewBaseResponse?) {

                    }
                }))

    }
}
