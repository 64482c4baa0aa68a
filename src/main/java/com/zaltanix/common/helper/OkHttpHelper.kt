/*
 * Holds one shared OkHttpClient, built once when the object is first used, with long connect, read
 * and write timeouts and a HeaderInterceptor on every request; callers reach it through
 * okHttpClient.
 */
package com.zaltanix.common.helper

import com.zaltanix.common.interceptor.HeaderInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object OkHttpHelper {

    /**
     * 600000 ms is ten minutes; the read and write timeouts below use the same value.
     */
    private const val DEFAULT_CONNECT_TIMEOUT_MILLIS = 600000
    private const val DEFAULT_RED_TIMEOUT_MILLIS = 600000
    private const val DEFAULT_WRITE_TIMEOUT_MILLIS = 600000

    @Volatile
    private var mOkHttpClient: OkHttpClient

    val okHttpClient: OkHttpClient
        get() = mOkHttpClient


    init {

        mOkHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_RED_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor(HeaderInterceptor())
            .build()
    }
}
