// Stand-in for the Flutter engine's text input plugin: only the members this library calls.
package io.flutter.plugin.editing

import android.graphics.Rect
import android.view.View
import textinput.InputConfiguration
import textinput.InputTarget
import textinput.TextEditState

/** Text input plugin on [view]; [imm] restarts input. */
class TextInputPlugin(val view: View, val imm: Ime = Ime()) {
    var inputTarget = InputTarget(1, 0, 0)
    var configuration: InputConfiguration? = null
    var editable = ListenableEditingState(null, view)
    var restartInputPending = false
    var lastClientRect: Rect? = null
    var lastKnownEditingState: TextEditState? = null
    var inputConnectionLocked = false
    var exits = 0
    var autofill: InputConfiguration? = null

    /** Reports that the view left autofill. */
    fun notifyViewExited() {
        // Only counts calls, unlike Flutter's plugin, which tells the platform AutofillManager
        // that the view exited.
        exits++
    }

    /** Applies the autofill part of [configuration]. */
    fun updateAutofillConfiguration(configuration: InputConfiguration) {
        autofill = configuration
    }
}

/** Stand-in for InputMethodManager (final, and a no-op under Robolectric). */
class Ime {
    val restarted = ArrayList<View>()

    fun restartInput(view: View) {
        // Only records the view, unlike InputMethodManager, which restarts the input method's
        // connection to it.
        restarted += view
    }
}

/** Editing [state] of [view] with its listeners. */
class ListenableEditingState(var state: TextEditState?, val view: View) {
    val listeners = ArrayList<TextInputPlugin>()

    fun addEditingStateListener(listener: TextInputPlugin) {
        listeners += listener
    }

    fun removeEditingStateListener(listener: TextInputPlugin) {
        listeners -= listener
    }

    fun setEditingState(newState: TextEditState) {
        state = newState
    }
}
