/*
 * widen maps one point through the matrix, dividing by the projective w unless affine is set, and
 * stretches bounds to take in the result. Example: with an identity matrix, widen(10.2, 5.0) gives
 * tx 10.2 and ty 5.0.
 */
package textinput

/** Projects points through column-major 4x4 [matrix] and widens [bounds] (minX, maxX, minY, maxY). */
class CornerProjector(private val affine: Boolean, private val matrix: DoubleArray, private val bounds: DoubleArray) {
    fun widen(x: Double, y: Double) {
        val m = matrix
        val w = if (affine) 1.0 else 1 / (m[3] * x + m[7] * y + m[15])
        val tx = (m[0] * x + m[4] * y + m[12]) * w
        val ty = (m[1] * x + m[5] * y + m[13]) * w
        if (tx < bounds[0]) bounds[0] = tx else if (tx > bounds[1]) bounds[1] = tx
        if (ty < bounds[2]) bounds[2] = ty else if (ty > bounds[3]) bounds[3] = ty
    }
}
