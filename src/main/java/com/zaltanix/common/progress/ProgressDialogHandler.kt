/*
 * Drives one progress dialog through messages. The Handler runs on the main looper, so SHOW and
 * DISMISS can be sent from any thread and the dialog is only touched on the main thread. Other
 * message codes are ignored.
 */
package com.zaltanix.common.progress

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 *  Description : 显示/隐藏进度框
 *  Shows one progress dialog on SHOW_PROGRESS_DIALOG and dismisses it on DISMISS_PROGRESS_DIALOG.
 *  Cancelling a cancelable dialog calls onCancelProgress().
 */
class ProgressDialogHandler(
    private val context: Context,
    private val mProgressCancelListener: ProgressCancelListener,
    private val cancelable: Boolean
) : Handler(Looper.getMainLooper()) {

    private var pd: ProgressDialog? = null

    private fun initProgressDialog() {
        // An existing dialog is reused and shown only if hidden, so repeated SHOW messages never
        // stack dialogs.
        if (pd == null) {
            pd = ProgressDialog(context)
            pd?.setCancelable(cancelable)
            pd?.setCanceledOnTouchOutside(false)
            if (cancelable) {
                pd?.setOnCancelListener { mProgressCancelListener.onCancelProgress() }
            }
        }
        if (pd?.isShowing == false) {
            pd?.show()
        }
    }

    private fun dismissProgressDialog() {
        pd?.dismiss()
        // Clearing it makes the next SHOW build a fresh dialog; with no dialog, dismiss does
        // nothing.
        pd = null
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_PROGRESS_DIALOG -> initProgressDialog()
            DISMISS_PROGRESS_DIALOG -> dismissProgressDialog()
        }
    }

    companion object {
        const val SHOW_PROGRESS_DIALOG = 1
        const val DISMISS_PROGRESS_DIALOG = 2
    }
}
