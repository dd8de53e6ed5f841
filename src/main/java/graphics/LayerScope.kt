/*
 * A layer scope exposes a packed width and height. The reusable variant keeps scale and pivot that
 * only its update methods can change, so one instance can be rewritten in place.
 */
package graphics

import android.graphics.Path
import pack.FloatPairs

/** size: width and height as packed floats. */
interface LayerScope {
    val size: Long
}

/** A layer whose transform is updated in place; origin is the pivot as fractions of the size. */
class ReusableLayerScope(override val size: Long) : LayerScope {
    var scaleX = 1f
        private set
    var scaleY = 1f
        private set
    /**
     * The default pivot is the centre, 0.5 and 0.5 packed by FloatPairs.
     */
    var origin = Origins.of(0.5f, 0.5f)
        private set

    fun updateScaleX(v: Float) {
        scaleX = v
    }

    fun updateScaleY(v: Float) {
        scaleY = v
    }

    /**
     * v must be packed like Origins.of output, with the x fraction in the high 32 bits.
     */
    fun updateOrigin(v: Long) {
        origin = v
    }
}

object Origins {
    fun of(px: Float, py: Float) = FloatPairs.pack(px, py)
}

class LayerModifierNode(val layerBlock: (LayerScope) -> Any?)

class GraphicsLayerNode(val layerBlock: (LayerScope) -> Any?)

class FillBrush

/**
 * Each instance gets a fresh empty Path by default.
 */
class ShapePath(val path: Path = Path())

class PathOutline(val path: ShapePath)
