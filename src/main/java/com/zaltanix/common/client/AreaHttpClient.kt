/*
 * Holds the Retrofit used for Type.AREA. It shares OkHttpHelper's OkHttpClient, turns calls into
 * RxJava2 types and decodes JSON bodies with Gson.
 */
package com.zaltanix.common.client

import com.velrefen.constant.HttpConstant
import com.zaltanix.common.IOkHttpInterface
import com.zaltanix.common.helper.OkHttpHelper

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AreaHttpClient private constructor() : IOkHttpInterface {
    /**
     * Built during construction, so HttpConstant.serverUrl runs on first access to instance;
     * Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    override val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(HttpConstant.serverUrl("http://203.0.113.10:9082/easyShippingService/"))
        .client(OkHttpHelper.okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        // @JvmStatic lets Java call AreaHttpClient.getInstance(); the lazy delegate synchronizes
        // first access.
        @JvmStatic
        val instance by lazy { Holder.INSTANCE }
    }

    /**
     * The private constructor leaves Holder as the only creator.
     */
    private object Holder {
        val INSTANCE = AreaHttpClient()
    }
}
