// Stand-in for the Adapty UI media cache: only the members this library calls; it never downloads.
package com.adapty.ui.internal.cache

class SingleMediaHandler(var cached: Any? = null) {
    companion object {
        /** Gives [onResult] the cached media, or a failure when nothing is cached. */
        @JvmStatic
        fun a(handler: SingleMediaHandler, onLoading: (Any?) -> Unit, onResult: (Any?) -> Unit) {
            val media = handler.cached
            onResult(if (media != null) Result.success(media) else Result.failure(IllegalStateException("Media not cached")))
        }
    }
}
