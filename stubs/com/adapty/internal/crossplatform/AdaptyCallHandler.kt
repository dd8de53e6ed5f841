// Stand-in for the Adapty cross-platform call handler: only the members this library calls; never bills.
package com.adapty.internal.crossplatform

import android.app.Activity

class MakePurchaseArgs(val productId: String)

fun interface ResultCallback {
    fun success(result: Any?)
}

class AdaptyCallHandler {
    companion object {
        /** A purchase is never made here: the answer is always unpaid. */
        @JvmStatic
        fun i(activity: Activity, args: MakePurchaseArgs, callback: ResultCallback, handler: AdaptyCallHandler) =
            callback.success(mapOf("productId" to args.productId, "paid" to false))
    }
}
