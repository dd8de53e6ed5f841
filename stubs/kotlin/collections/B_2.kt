// Stand-in for the app's merged list helper in kotlin.collections: only the member this library calls.
package kotlin.collections

object B_2 {
    @JvmStatic
    fun e(vararg elements: Any?): List<Any?> = java.util.Arrays.asList(*elements)
}
