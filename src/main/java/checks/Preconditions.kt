/*
 * Rejects a null or empty string with IllegalArgumentException whose message is
 * message.toString(), and otherwise returns the value as non-null.
 */
package checks

object Preconditions {
    @JvmStatic fun checkNotEmpty(value: String?, message: Any?): String {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message.toString())
        return value
    }
}
