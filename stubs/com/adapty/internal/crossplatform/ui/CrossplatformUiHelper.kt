// Stand-in for the Adapty paywall UI helper: only the members this library calls; it shows no views.
package com.adapty.internal.crossplatform.ui

import android.app.Activity

class AdaptyUiActivity : Activity()

class AdaptyUiDialogConfig

class AdaptyUiDialog(val config: AdaptyUiDialogConfig, val listener: Listener) {
    interface Listener
}

class CrossplatformUiHelper {
    var lastDialog: AdaptyUiDialog? = null

    fun interface Callback {
        fun onViewNotFound(viewId: String)
    }

    companion object {
        /** Looks a shown view up by id; the stand-in shows none, so it is never found. */
        @JvmStatic
        fun d(activity: Activity, viewId: String, callback: Callback) = callback.onViewNotFound(viewId)

        @JvmStatic
        fun e(helper: CrossplatformUiHelper, listener: AdaptyUiDialog.Listener, config: AdaptyUiDialogConfig, activity: AdaptyUiActivity) {
            // The dialog is only kept in lastDialog and never shown, and the activity goes unused,
            // unlike Adapty, which displays it.
            helper.lastDialog = AdaptyUiDialog(config, listener)
        }
    }
}
