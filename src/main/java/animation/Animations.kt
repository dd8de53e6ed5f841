/*
 * Declares an index-addressed source of float animation specs and an immutable arc key point
 * record.
 */
package animation

interface FloatAnimationSpec

interface Animations {
    operator fun get(index: Int): FloatAnimationSpec
}

/** Arc key point: [mode] over [t1]..[t2], from ([x1],[y1]) to ([x2],[y2]). */
data class ArcKeyPoint(val mode: Int, val t1: Float, val t2: Float, val x1: Float, val y1: Float, val x2: Float, val y2: Float)
