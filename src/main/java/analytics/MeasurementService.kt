/*
 * Models session bookkeeping for an analytics service: MeasurementService bundles Prefs holding
 * session state, a Logger with a debug channel, an Events recorder and one SessionTimer. The pref
 * holders are plain mutable cells with no persistence or locking, so a reader sees whatever value
 * was written last. Events appends each user property or event as a four-element list in the order
 * timestamp, value or params, origin, name, and readers index it by position. SessionTracker
 * counts how often its checks are called.
 */
package analytics

import android.os.Bundle

/** Consent types, in the order toString writes them. */
enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

/** Consent source; [code] is its character in the consent string. */
enum class ConsentSource(val code: Char) { UNSET('-'), TCF('t'), API('a'), MANIFEST('m'), INITIALIZATION('i') }

/** Session tracker of [service]; [checkOnWorkerThread] and [checkInitialized] are its checks. */
class SessionTracker(val service: MeasurementService) {
    private var checks = 0

    fun checkOnWorkerThread() {
        checks++
    }

    fun checkInitialized() {
        checks++
    }
}

/** Analytics service; [isEnabled] tells whether it is enabled. */
class MeasurementService(
    val prefs: Prefs = Prefs(),
    val logger: Logger = Logger("Session"),
    val events: Events = Events(),
    @JvmField val appId: String? = null,
    private val enabled: Boolean = true,
) {
    /**
     * Created once per service, so every sessionTimer() call returns the same instance and its
     * resets count accumulates across callers.
     */
    private val timer = SessionTimer()

    fun isEnabled() = enabled

    fun sessionTimer() = timer

    companion object {
        /**
         * Each overload returns its argument when non-null and throws IllegalStateException for
         * null, through checkNotNull.
         */
        fun checkInitialized(prefs: Prefs?) = checkNotNull(prefs)

        fun checkInitialized(events: Events?) = checkNotNull(events)

        fun checkInitialized(logger: Logger?) = checkNotNull(logger)
    }
}

/** Session prefs. */
class Prefs(val timeoutMs: Long = 1_800_000) {
    val startPending = BoolPref()
    /**
     * Starts at 0, so with the default timeout of 1,800,000 ms (30 minutes)
     * isNewSessionDue(1_800_001) is true and isNewSessionDue(1_800_000) is false, because the
     * comparison is strict.
     */
    val lastActivity = LongPref()
    val sessionId = LongPref()
    val referrer = StrPref()

    /** True when a new session is due at [timestamp]. */
    fun isNewSessionDue(timestamp: Long) = timestamp - lastActivity.value > timeoutMs
}

class BoolPref {
    var value = false

    fun set(v: Boolean) {
        value = v
    }

    fun get() = value
}

class LongPref {
    var value = 0L

    fun set(v: Long) {
        value = v
    }
}

class StrPref {
    var value: String? = null

    fun get() = value
}

class Logger(private val tag: String) {
    val debug = LogChannel()

    fun logTag() = tag
}

class LogChannel {
    val lines = ArrayList<String>()

    fun log(msg: String) {
        lines += msg
    }

    /**
     * Writes the message, a colon, then the value, so log(42, "id") stores "id: 42".
     */
    fun log(value: Long, msg: String) {
        lines += "$msg: $value"
    }
}

/** Records user properties and events as (timestamp, value or params, origin, name). */
class Events {
    val props = ArrayList<List<Any?>>()
    val events = ArrayList<List<Any?>>()

    fun setUserProperty(timestamp: Long, value: Any?, origin: String, name: String) {
        props += listOf(timestamp, value, origin, name)
    }

    fun logEvent(timestamp: Long, params: Bundle, origin: String, name: String) {
        events += listOf(timestamp, params, origin, name)
    }
}

class SessionTimer {
    var resets = 0

    fun reset() {
        resets++
    }
}
