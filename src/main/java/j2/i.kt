package j2

import java.io.IOException

/** Loadable task. */
interface k_2

/** Loader callbacks. */
interface i {
    fun g(loadable: k_2, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    fun h(loadable: k_2, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): U2.e_2

    fun j(loadable: k_2, elapsedRealtimeMs: Long, loadDurationMs: Long)
}

object n_2 {
    /** The shared "don't retry" action. */
    val w = U2.e_2(2, -1)
}
