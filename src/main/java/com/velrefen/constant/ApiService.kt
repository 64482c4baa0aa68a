/*
 * Declares the Retrofit calls behind the three setting screens, each a form-encoded POST keyed by
 * userId and returned as an RxJava Flowable. The three queries load notification, region-group and
 * ship settings. The three updates send one item's id, groupId or mmsis with an isOpen flag, which
 * the adapters supply as "1" or "0". Kotlin callers of the two region calls that omit channel send
 * "6".
 */
package com.velrefen.constant

import com.velrefen.model.MessageSettingBean
import com.velrefen.model.RegionSettingBean
import com.velrefen.model.TriggerSettingBean
import com.velrefen.model.request.NewBaseResponse

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each method's path and field names must match the server, since Retrofit builds the request body
 * from these annotations.
 */
interface ApiService {

    /**
     * 通知信息设置
     */
    @FormUrlEncoded
    @POST("news/getUserRemindSetUp")
    fun getMsgSetting(@Field("userId") userId: String): Flowable<MessageSettingBean>

    /**
     * 查询用户区域设置
     */
    @FormUrlEncoded
    @POST("area/queryUserAreaGourp")
    fun getRegionSetting(@Field("userId") userId: String,@Field("channel") channel:String ="6" ): Flowable<RegionSettingBean>

    /**
     * 查询用户船舶设置
     */
    @FormUrlEncoded
    @POST("area/queryUserShip")
    fun getTriggerSetting(@Field("userId") userId: String): Flowable<TriggerSettingBean>

    /**
     * 通知信息设置
     */
    @FormUrlEncoded
    @POST("news/remindSetUpByUser")
    fun setMsgSetting(@Field("userId") userId: String,@Field("id") id: String,
                      @Field("isOpen") isOpen: String): Flowable<NewBaseResponse>

    /**
     * 更新用户区域设置
     */
    @FormUrlEncoded
    @POST("area/updateUserAreaGourp")
    fun setAreaGourp(@Field("userId") userId: String,@Field("groupId") groupId: String,
                      @Field("isOpen") isOpen: String,@Field("channel") channel:String ="6"): Flowable<NewBaseResponse>

    /**
     * 更新用户船舶设置
     */
    @FormUrlEncoded
    @POST("area/updateUserShip")
    fun setTriggerSetting(@Field("userId") userId: String,@Field("mmsis") mmsis: String,
                      @Field("isOpen") isOpen: String): Flowable<NewBaseResponse>
}
