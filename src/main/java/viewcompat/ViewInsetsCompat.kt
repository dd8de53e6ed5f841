/*
 * Thin wrappers over View methods; passing null to either one clears what was set.
 */
package viewcompat

import android.os.Build
import android.view.View
import android.view.WindowInsetsAnimation

object ViewInsetsCompat {
    /**
     * A view holds one such listener, so setting one replaces any earlier listener.
     */
    fun setOnApplyWindowInsetsListener(v: View, l: View.OnApplyWindowInsetsListener?) =
        v.setOnApplyWindowInsetsListener(l)
}

object ViewAnimationCompat {
    /** Insets animation callbacks exist from API 30; older platforms have nothing to set. */
    fun setWindowInsetsAnimationCallback(v: View, cb: WindowInsetsAnimation.Callback?) {
        if (Build.VERSION.SDK_INT >= 30) v.setWindowInsetsAnimationCallback(cb)
    }
}
