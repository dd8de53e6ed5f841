/*
 * Pairs each placed item with the offset function its provider returns.
 */
package lookahead

import placement.PlacedItem
import unit.PackedOffset

/**
 * Every element must be a PlacedItem or the cast throws ClassCastException; the provider may still
 * return null for a single item.
 */
object PlacementLists {
    /** Pairs each item with its offset function; null without a provider. */
    fun withOffsets(
        items: List<*>,
        provider: ((PlacedItem) -> (() -> PackedOffset)?)?,
    ): List<Pair<PlacedItem, (() -> PackedOffset)?>>? =
        provider?.let { p -> items.map { (it as PlacedItem).let { item -> item to p(item) } } }
}
