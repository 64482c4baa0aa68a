/*
 * Returns a new FlowableTransformer on each call, meant for compose(); subscribeOn moves the
 * upstream subscription off the caller's thread, and observeOn hands every item, error and
 * completion to the main thread.
 */
package com.zaltanix.common

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the io scheduler and delivers results on the Android main thread.
 */
fun <T> rxSchedulerHelper(): FlowableTransformer<T, T> {
    return FlowableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
