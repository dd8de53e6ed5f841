// Stand-in for the Flutter engine's text input plugin: only the members this library calls.
package io.flutter.plugin.editing

import android.graphics.Rect
import android.view.View

/** Text input plugin on view [a]; [b] restarts input. */
class i(val a: View, val b: Ime = Ime()) {
    var e = F3.h_2(1, 0, 0)
    var f: C5.o_2? = null
    var h = f_2(null, a)
    var i = false
    var l: Rect? = null
    var n: C5.q_2? = null
    var o = false
    var exits = 0
    var autofill: C5.o_2? = null

    /** Reports that the view left autofill. */
    fun d() {
        exits++
    }

    /** Applies the autofill part of [cfg]. */
    fun e(cfg: C5.o_2) {
        autofill = cfg
    }
}

/** Stand-in for InputMethodManager (final, and a no-op under Robolectric). */
class Ime {
    val restarted = ArrayList<View>()

    fun restartInput(view: View) {
        restarted += view
    }
}

/** Editing state [state] of [view] with its listeners. */
class f_2(var state: C5.q_2?, val view: View) {
    val listeners = ArrayList<i>()

    fun a(l: i) {
        listeners += l
    }

    fun e(l: i) {
        listeners -= l
    }

    fun f(s: C5.q_2) {
        state = s
    }
}
