// Stand-in for an obfuscated support-library class: only the argument-check thrower this library calls.
package android.support.v4.media.session

object b_2 {
    fun I(msg: String): Nothing = throw IllegalArgumentException(msg)
}
