/*
 * Places measured items into a parent. Each placement first records the item in the scope's placed
 * list, then sets its position, z index and layer block. placeRelative mirrors x in right-to-left
 * layouts so the same offset is measured from the right edge, while placeWithLayer keeps the
 * item's own offset and attaches a layer block. Positions are packed Int pairs, x high and y low.
 */
package placement

import graphics.LayerScope
import intpack.IntPairs
import unit.Direction
import unit.PackedOffset

/** Places items for a parent; placed lists them in placement order. */
class PlaceScope(private val direction: Direction, private val width: Int) {
    val placed = mutableListOf<PlacedItem>()

    fun layoutDirection() = direction

    fun parentWidth() = width

    companion object {
        fun beginPlacement(s: PlaceScope, item: PlacedItem) {
            s.placed += item
        }

        /** Places at pos, x mirrored (parentWidth - width - x) in right-to-left with a known width. */
        fun placeRelative(s: PlaceScope, item: PlacedItem, pos: Long) {
            // With parent width 100, item width 30 and x 10 in right-to-left, x becomes 100 - 30 -
            // 10 = 60, and y is unchanged.
            val p = if (s.direction == Direction.Ltr || s.width == 0) pos
            else IntPairs.pack(s.width - item.width - (pos shr 32).toInt(), pos.toInt())
            beginPlacement(s, item)
            // The item's positionOffset is added after mirroring, so it is never flipped.
            item.placeAt(PackedOffset.plus(p, item.positionOffset), 0f, null)
        }

        fun placeWithLayer(s: PlaceScope, item: PlacedItem, block: (LayerScope) -> Any?) {
            beginPlacement(s, item)
            // Uses only positionOffset, and z is always 0 here.
            item.placeAt(item.positionOffset, 0f, block)
        }
    }
}

/** A measured item; placeAt records where, at what z and with which layer block it was placed. */
class PlacedItem(val width: Int, val height: Int, val positionOffset: Long = 0L) {
    var position = 0L
    var zIndex = 0f
    var layerBlock: ((LayerScope) -> Any?)? = null

    fun placeAt(pos: Long, z: Float, block: ((LayerScope) -> Any?)?) {
        position = pos
        zIndex = z
        layerBlock = block
    }
}

object EmptyLayerBlock {
    val instance: (LayerScope) -> Any? = {}
}

class MeasureDensity(val density: Float) {
    /**
     * Math.round rounds halves up: 1.5 dp at density 3 is 4.5, which gives 5.
     */
    fun roundToPixels(dp: Float) = Math.round(dp * density)
}
