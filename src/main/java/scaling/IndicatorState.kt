/*
 * Computes a layer's scale so each side shrinks by at most 16 px at full fraction, and holds the
 * float state a layout reads.
 */
package scaling

import graphics.LayerScope
import kotlin.math.min

class FloatState(var value: Float) {
    fun floatValue() = value
}

class IndicatorLayout(val heightState: FloatState)

class IndicatorState(val layout: IndicatorLayout)

/** Runs block; case 1 reports the action as handled (true). */
class InvokeAction(val block: Function0<*>, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        val r = block()
        // With caseIndex 1 the block's result is discarded and true is returned; otherwise the
        // result passes through.
        return if (caseIndex == 1) true else r
    }
}

/** Scale of a layer at fraction f: each side shrinks by f times at most MAX_SHRINK_PX. */
object ScaleMath {
    private const val MAX_SHRINK_PX = 16f

    fun scaleX(s: LayerScope, f: Float) = shrink(Float.fromBits((s.size shr 32).toInt()), f)

    fun scaleY(s: LayerScope, f: Float) = shrink(Float.fromBits(s.size.toInt()), f)

    /**
     * For side 100 and f 1 the scale is 1 - 16/100 = 0.84; for side 8, min gives 1 - 8/8 = 0; a
     * zero or NaN side gives 1 so there is no division by zero.
     */
    private fun shrink(side: Float, f: Float) =
        if (side == 0f || side.isNaN()) 1f else 1f - f * min(MAX_SHRINK_PX, side) / side
}
