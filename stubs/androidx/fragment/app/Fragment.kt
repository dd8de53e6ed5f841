// Stand-in for androidx.fragment's transition internals: only the members this library calls.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

/**
 * androidx's Fragment has no such constructor parameter; its enter callback comes from
 * setEnterSharedElementCallback, and it keeps no read count.
 */
class Fragment(private val enterTransitionCallback: Any? = null) {
    var reads = 0

    fun getEnterTransitionCallback(): Any? {
        reads++
        return enterTransitionCallback
    }
}

class EffectController {
    fun c(operation: e_2) {
        operation.completed = true
    }
}

class EffectInfo(@JvmField val a: EffectController)

/** A special-effects operation. */
class e_2(@JvmField val c: EffectInfo) {
    var completed = false
}

class C0_2(@JvmField val c: Fragment)

/** Transition info; [o] is true on a pop. */
class l_2(@JvmField val o: Boolean)

object q0_2 {
    /** The platform transition implementation. */
    @JvmField
    val a = Any()
}

object x0_2 {
    /** Puts [view]'s on-screen bounds in [rect] when it is attached. */
    @JvmStatic
    fun g(view: View, rect: Rect) {
        if (!view.isAttachedToWindow) return
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        rect.set(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
    }
}
