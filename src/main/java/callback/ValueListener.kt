/*
 * Single-method callback that receives one untyped value and can be written as a Kotlin lambda.
 */
package callback

fun interface ValueListener {
    fun onValue(v: Any?)
}
