/*
 * Lays items in sequence with a fixed gap converted to pixels through the density, clamping each
 * item and gap so they stay inside totalSize. When space is left over, it shifts the whole block
 * by the offset from an optional alignment function. With relative set and Rtl direction, items
 * are packed from the last index to the first. Equality and hashing use spacing, relative and
 * alignment.
 */
package ui.layout

import kotlin.math.min
import placement.MeasureDensity
import unit.Direction
import unit.DpValues

class SpacedAlignment(
    @JvmField val spacing: Float,
    @JvmField val relative: Boolean,
    @JvmField val alignment: ((Int, Direction) -> Int)?,
) : HorizontalArrangement, VerticalArrangement {
    @JvmField
    val spacingValue: Float = spacing

    override fun getSpacing() = spacingValue

    /**
     * arrange always passes Ltr, so relative reversal never applies here.
     */
    override fun arrange(totalSize: Int, density: MeasureDensity, sizes: IntArray, positions: IntArray) {
        arrangeWithDirection(density, totalSize, sizes, Direction.Ltr, positions)
    }

    override fun arrangeWithDirection(
        density: MeasureDensity,
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: Direction,
        positions: IntArray,
    ) {
        // Empty sizes leave positions untouched and skip alignment.
        if (sizes.isEmpty()) return
        val spacingPx = density.roundToPixels(spacing)
        val reversed =
            relative && layoutDirection == Direction.Rtl
        var currentOffset = 0
        var nextSpace = 0
        if (!reversed) {
            sizes.forEachIndexed { index, size ->
                val offset = min(currentOffset, totalSize - size)
                positions[index] = offset
                nextSpace = min(spacingPx, totalSize - offset - size)
                currentOffset = positions[index] + size + nextSpace
            }
        } else {
            for (index in sizes.indices.reversed()) {
                val size = sizes[index]
                val offset = min(currentOffset, totalSize - size)
                positions[index] = offset
                nextSpace = min(spacingPx, totalSize - offset - size)
                currentOffset = positions[index] + size + nextSpace
            }
        }
        // currentOffset is the total size of all items plus spacing
        val usedSize = currentOffset - nextSpace
        if (alignment != null && usedSize < totalSize) {
            val sizeLeft = totalSize - usedSize
            val offset = alignment.invoke(sizeLeft, layoutDirection)
            for (i in positions.indices) {
                positions[i] += offset
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpacedAlignment) return false
        if (!DpValues.same(spacing, other.spacing)) return false
        if (relative != other.relative) return false
        if (alignment != other.alignment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = spacing.hashCode()
        result = 31 * result + relative.hashCode()
        result = 31 * result + (alignment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val prefix = if (relative) "" else "Absolute"
        return "${prefix}Arrangement#spacedAligned(${DpValues.format(spacing)}, $alignment)"
    }
}
