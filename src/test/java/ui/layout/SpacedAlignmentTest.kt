/*
 * Checks SpacedAlignment, which lays out item sizes within a total at a fixed dp spacing. A
 * boolean selects whether positions follow layout direction, and an optional alignment shifts the
 * whole run. Positions are written into a caller's array by arrange or arrangeWithDirection. The
 * tests also check equality, toString, AlignmentOffset values and that DefaultStateFactory returns
 * a new object each time.
 */
package ui.layout

import org.junit.Assert.*
import org.junit.Test
import placement.MeasureDensity
import unit.Direction
import unit.Direction.*

class SpacedAlignmentTest {
    // Uses density 1, so dp equals px, and a total of 100. Returns the start position of each
    // size.
    fun place(a: SpacedAlignment, sizes: IntArray, dir: Direction = Ltr) =
        IntArray(sizes.size).also { a.arrangeWithDirection(MeasureDensity(1f), 100, sizes, dir, it) }.toList()

    @Test fun spacedArrangement() {
        // Two 40s with a spacing of 30 would need 110 px. The second item starts at 60, ending
        // exactly at 100.
        val out = IntArray(2).also { SpacedAlignment(30f, true, null).arrange(100, MeasureDensity(1f), intArrayOf(40, 40), it) }
        assertEquals(listOf(0, 60), out.toList())
        val two = intArrayOf(20, 20)
        val aligned = SpacedAlignment(10f, true, AlignmentOffset)
        // The run 20+10+20 is 50 px long. In LTR the offset is 0, giving 0 and 30; in RTL the
        // order is mirrored from the right edge, giving 80 and 50.
        assertEquals(listOf(0, 30, 80, 50), place(aligned, two) + place(aligned, two, Rtl))
        // With the flag false, RTL keeps left-to-right order, and only the alignment offset of 50
        // applies.
        assertEquals(listOf(50, 80), place(SpacedAlignment(10f, false, AlignmentOffset), two, Rtl))
        // Empty sizes write nothing, so out keeps its earlier values.
        aligned.arrange(100, MeasureDensity(1f), IntArray(0), out)
        assertEquals(listOf(0, 60), out.toList())
    }

    @Test fun equalsAndToString() {
        val a = SpacedAlignment(10f, true, null)
        // Instances with the same arguments are equal. toString names Arrangement when the flag is
        // true and AbsoluteArrangement when it is false, giving spacing in dp.
        assertEquals(SpacedAlignment(10f, true, AlignmentOffset), SpacedAlignment(10f, true, AlignmentOffset))
        assertEquals("Arrangement#spacedAligned(10.0.dp, null)", "$a")
        val b = SpacedAlignment(10f, false, null)
        assertNotEquals(a, b)
        assertEquals("AbsoluteArrangement#spacedAligned(10.0.dp, null)", "$b")
    }

    // AlignmentOffset gives 0 for Ltr and the full remaining space for Rtl.
    @Test fun alignmentOffset() =
        assertEquals(listOf(0, 50, 51), listOf(AlignmentOffset(50, Ltr), AlignmentOffset(50, Rtl), AlignmentOffset(51, Rtl)))

    @Test fun newStateEachCall() = assertNotSame(DefaultStateFactory(), DefaultStateFactory())
}
