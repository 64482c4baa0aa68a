/*
 * Called by ProgressDialogHandler when a cancelable dialog is cancelled.
 */
package com.zaltanix.common.progress

/**
 *  Description : 进度框取消回调
 */
interface ProgressCancelListener {
    fun onCancelProgress()
}
