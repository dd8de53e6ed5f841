/*
 * Wraps an optional provider that maps a placed item to an optional offset supplier.
 */
package animation

import placement.PlacedItem
import unit.PackedOffset

class OffsetSource(val offsetProvider: ((PlacedItem) -> (() -> PackedOffset)?)?)
