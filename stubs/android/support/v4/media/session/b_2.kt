// Stand-in for a support-library media session helper: only the argument check this library calls.
package android.support.v4.media.session

object b_2 {
    fun I(msg: String): Nothing = throw IllegalArgumentException(msg)
}
