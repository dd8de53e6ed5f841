package z4

import android.os.Bundle

/** Consent types, in the order toString writes them. */
enum class y0_2 { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

/** Consent source; [d] is its character in the consent string. */
enum class h_2(val d: Char) { UNSET('-'), TCF('t'), API('a'), MANIFEST('m'), INITIALIZATION('i') }

/** Session tracker of service [d]; [G] and [K] are its thread checks. */
class s1_2(val d: m0_2) {
    var checks = 0

    fun G() {
        checks++
    }

    fun K() {
        checks++
    }
}

/** Analytics service; [a] tells whether it is enabled, [e] is the app id. */
class m0_2(
    val D: Prefs = Prefs(),
    val E: Logger = Logger("Session"),
    val L: Events = Events(),
    @JvmField val e: String? = null,
    val enabled: Boolean = true,
) {
    val timer = Resetter()

    fun a() = enabled

    fun n() = timer

    companion object {
        fun e(x: Prefs?) = checkNotNull(x)

        fun i(x: Events?) = checkNotNull(x)

        fun k(x: Logger?) = checkNotNull(x)
    }
}

/** Session prefs: [M] last activity, [N] session id, [I] start pending, [S] referrer. */
class Prefs(val timeoutMs: Long = 1_800_000) {
    val I = BoolPref()
    val M = LongPref()
    val N = LongPref()
    val S = StrPref()

    /** True when a new session is due at [ts]. */
    fun P(ts: Long) = ts - M.value > timeoutMs
}

class BoolPref {
    var value = false

    fun a(v: Boolean) {
        value = v
    }

    fun b() = value
}

class LongPref {
    var value = 0L

    fun h(v: Long) {
        value = v
    }
}

class StrPref {
    var value: String? = null

    fun d() = value
}

class Logger(val tag: String) {
    val J = LogChannel()

    fun R() = tag
}

class LogChannel {
    val lines = ArrayList<String>()

    fun a(msg: String) {
        lines += msg
    }

    fun b(value: Long, msg: String) {
        lines += "$msg: $value"
    }
}

/** Records user properties ([b0]) and events ([S]) as (ts, value or params, origin, name). */
class Events {
    val props = ArrayList<List<Any?>>()
    val events = ArrayList<List<Any?>>()

    fun b0(ts: Long, value: Any?, origin: String, name: String) {
        props += listOf(ts, value, origin, name)
    }

    fun S(ts: Long, params: Bundle, origin: String, name: String) {
        events += listOf(ts, params, origin, name)
    }
}

class Resetter {
    var resets = 0

    fun O() {
        resets++
    }
}
