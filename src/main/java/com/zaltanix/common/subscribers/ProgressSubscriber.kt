/*
 * Connects an RxJava subscription to a SubscriberListener while a progress dialog is shown and
 * hidden: onStart shows it, onNext and onError pass the result to the listener, and these two and
 * onComplete then dismiss it. The dialog is driven by messages sent to a ProgressDialogHandler,
 * which exists only when isShowDialog is true and is given this subscriber as its
 * ProgressCancelListener; onCancelProgress disposes the subscription.
 */
package com.zaltanix.common.subscribers

import android.app.Activity
import android.content.Context
import android.util.Log
import com.zaltanix.common.progress.ProgressCancelListener
import com.zaltanix.common.progress.ProgressDialogHandler
import io.reactivex.subscribers.DisposableSubscriber

/**
 *  Description : 订阅回调
 */
open class ProgressSubscriber<T> @JvmOverloads constructor(
    context: Context,
    subscriberListener: SubscriberListener<T>,
    isShowDialog: Boolean = true,
    isToastError: Boolean = true
) :
    DisposableSubscriber<T>(), ProgressCancelListener {
    private val TAG: String = ProgressSubscriber::class.java.simpleName
    private var mProgressDialogHandler: ProgressDialogHandler? = null
    private val context: Context = context
    private val isShowDialog = isShowDialog    // 是否显示dialog
    private val subscriberListener: SubscriberListener<T> = subscriberListener
    private val isToastError = isToastError      // 是否toast错误



    init {
        if (this.isShowDialog) {
            mProgressDialogHandler =
                ProgressDialogHandler(this.context, this, true)
        }
    }

    /**
     * 订阅开始时调用
     * 显示Dialog
     */
    override fun onStart() {
        super.onStart()
        showProgressDialog()
    }

    /**
     * Dismisses the dialog also for a stream that completes without an item.
     */
    override fun onComplete() {
        dismissProgressDialog()
    }

    override fun onNext(data: T) {
        // The context must be an Activity, or this cast throws; while the activity is finishing,
        // the item is dropped and neither the listener nor the dismiss step runs.
        if ((context as Activity).isFinishing) {
            return
        }
        subscriberListener.onSuccess(data)
        dismissProgressDialog()
    }

    override fun onError(e: Throwable) {
        // Logs the message, or the exception's own string when the message is null.
        Log.d("debug", e.message ?: e.toString())
        subscriberListener.onFailure(e)
        dismissProgressDialog()
    }

    /**
     * 显示Dialog
     */
    private fun showProgressDialog() {
        // With no handler (isShowDialog false), showing and dismissing do nothing.
        if (mProgressDialogHandler == null) return
        if (mProgressDialogHandler != null) {
            val msg = mProgressDialogHandler?.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG)
            msg?.sendToTarget()
        }
    }

    /**
     * 隐藏Dialog
     */
    private fun dismissProgressDialog() {
        if (mProgressDialogHandler == null) return
        if (mProgressDialogHandler != null) {
            val msg = mProgressDialogHandler?.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG)
            msg?.sendToTarget()
        }
    }

    /**
     * 取消dialog的时候取消订阅
     */
    override fun onCancelProgress() {
        if (!this.isDisposed) {
            // Disposing cancels the upstream subscription, so no further items reach onNext.
            dispose()
        }
    }

}
