/*
 * Attaches one throwable to another as suppressed and skips the case where both are the same
 * object.
 */
package exceptions

object ThrowableUtils {
    /**
     * Calls the JDK member directly: Kotlin's addSuppressed extension probes android.os.Build by
     * reflection, which fails on a plain JVM with android-all on the class path.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun attachSuppressed(target: Throwable, extra: Throwable) {
        // The identity check avoids the IllegalArgumentException that Throwable.addSuppressed
        // throws for self-suppression.
        if (target !== extra) (target as java.lang.Throwable).addSuppressed(extra)
    }
}
