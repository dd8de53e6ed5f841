/*
 * Turns leftover space into an offset: 0 for Ltr, all of it otherwise (outer 7 gives 7).
 */
package ui.layout

import unit.Direction

val AlignmentOffset: Function2<Int, Direction, Int> =
    { outer, layoutDirection ->
        val alignment =
            if (layoutDirection == Direction.Ltr) -1f else 1f
        Math.round((1f + alignment) * (outer / 2f))
    }
