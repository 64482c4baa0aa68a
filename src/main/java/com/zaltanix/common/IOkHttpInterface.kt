/*
 * Contract each client singleton meets: exposing one fully configured Retrofit.
 */
package com.zaltanix.common

import retrofit2.Retrofit

interface IOkHttpInterface {
    val retrofit: Retrofit
}
