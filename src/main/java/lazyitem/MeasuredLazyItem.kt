package lazyitem

import placement.PlacedItem

/** A lazy-list group; offsets holds x, y per placeable; layoutSize is Int.MIN_VALUE until positioned. */
class MeasuredLazyItem(
    val placeables: List<PlacedItem>,
    val offsets: IntArray,
    val isVertical: Boolean,
    val layoutSize: Int = Int.MIN_VALUE,
    val reverseLayout: Boolean = false,
    val visualOffset: Long = 0L,
)
