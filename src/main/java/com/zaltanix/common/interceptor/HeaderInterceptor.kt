/*
 * Adds an Accept-Language header from LanguageUtils to each outgoing request, then passes the
 * request down the chain.
 */
package com.zaltanix.common.interceptor

import com.zaltanix.common.utils.LanguageUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 *  Description :公共请求
 */
class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any Accept-Language value already set instead of adding a second one.
        val request = chain
            .request()
            .newBuilder()
            .header("Accept-Language", LanguageUtils.getLanguage())
            .build()
        return chain.proceed(request)
    }
}
