/*
 * EffectDisposer reverses one effect, chosen by kind. Kind 0 releases a view's shared insets
 * listener, and kind 1 drops an observer. Kind 3 drops a tracked entry and clears the active flag
 * once none remain. Kinds 4 and 5 remove a child or an entry from a TransitionHost, and any other
 * kind does nothing. InsetsHolder reference-counts the listener, and InsetsListener records the
 * last applied insets.
 */
package ui.layout

import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import common.ObserverRegistry
import state.ObserverSet
import state.TransitionHost
import viewcompat.ViewAnimationCompat
import viewcompat.ViewInsetsCompat

/** Undoes what the effect of the given kind did to owner (see DispatchLambda cases 0, 1, 21, 23, 24). */
class EffectDisposer(val owner: Any, val kind: Int, val value: Any?) {
    fun dispose() {
        when (kind) {
            0 -> {
                val holder = owner as InsetsHolder
                val view = value as View
                // The listeners are removed only when the last user releases the holder. Example:
                // with accessCount 2, the first dispose leaves it at 1 and the listeners in place.
                if (--holder.accessCount == 0) {
                    ViewInsetsCompat.setOnApplyWindowInsetsListener(view, null)
                    view.removeOnAttachStateChangeListener(holder.insetsListener)
                    // All three registrations are cleared together, so the view stops using the
                    // holder's listener in every role at once.
                    ViewAnimationCompat.setWindowInsetsAnimationCallback(view, null)
                }
            }
            1 -> (owner as ObserverRegistry).observers.remove(value)
            3 -> {
                val set = owner as ObserverSet
                set.entries.remove(value)
                // The emptiness check runs even when value was not in the set.
                if (set.entries.isEmpty()) set.activeState.setValue(false)
            }
            4 -> (owner as TransitionHost).children.remove(value)
            5 -> (owner as TransitionHost).entries.remove(value)
        }
    }
}

/** Shares one insets listener between all effects on a view; accessCount counts them. */
class InsetsHolder {
    var accessCount = 0
    /**
     * Written on each insets pass by InsetsListener; null until the first one.
     */
    var lastInsets: WindowInsets? = null
    val insetsListener = InsetsListener(this)
}

/**
 * DISPATCH_MODE_STOP keeps insets animation callbacks from being dispatched on to this view's
 * children.
 */
class InsetsListener(private val holder: InsetsHolder) :
    WindowInsetsAnimation.Callback(DISPATCH_MODE_STOP),
    View.OnApplyWindowInsetsListener,
    View.OnAttachStateChangeListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        holder.lastInsets = insets
        // The insets come back unchanged, so recording them does not alter what the view goes on
        // to use.
        return insets
    }

    /**
     * Requesting insets on attach makes onApplyWindowInsets run again, which refreshes lastInsets
     * for the newly attached view.
     */
    override fun onViewAttachedToWindow(v: View) = v.requestApplyInsets()

    override fun onViewDetachedFromWindow(v: View) {}

    /**
     * Animation frames pass through unchanged.
     */
    override fun onProgress(insets: WindowInsets, running: MutableList<WindowInsetsAnimation>) = insets
}

/**
 * Implementations write each child's offset into positions, in the order of sizes; the horizontal
 * form also takes the layout direction.
 */
interface HorizontalArrangement {
    fun getSpacing(): Float
    fun arrangeWithDirection(
        density: placement.MeasureDensity,
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: unit.Direction,
        positions: IntArray,
    )
}

interface VerticalArrangement {
    fun getSpacing(): Float
    fun arrange(totalSize: Int, density: placement.MeasureDensity, sizes: IntArray, positions: IntArray)
}

class LayoutState<T>
