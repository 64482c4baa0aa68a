/*
 * Maps a Type to one of three Retrofit singletons and asks that Retrofit to generate an
 * implementation of the given service interface. Each client is built only when its Type is first
 * requested.
 */
package com.zaltanix.common

import com.zaltanix.common.client.AreaHttpClient
import com.zaltanix.common.client.NewHttpClient
import com.zaltanix.common.client.OldHttpClient

import retrofit2.Retrofit

object HttpClientFactory {

    /**
     * 获取任意HttpClient基网络请求接口
     *
     * @param tClass 请求服务接口
     * @param type 服务接口类型
     */
    fun <T> get(tClass: Class<T>, type: Type): T {
        return getHttpClient(type).create(tClass)
    }

    private fun getHttpClient(type: Type): Retrofit {
        // The when has no else branch, so adding a Type constant breaks compilation until a branch
        // is added here.
        return when (type) {
            Type.OLD -> OldHttpClient.instance.retrofit
            Type.NEW -> NewHttpClient.instance.retrofit
            Type.AREA -> AreaHttpClient.instance.retrofit
        }
    }
}
