/*
 * Immutable holders for a text input attachment. Each link of the configuration, autofill and
 * edit-state chain may be null, and no values are checked.
 */
package textinput

/** Text input configuration; [autofill] is its autofill part. */
class InputConfiguration(val autofill: Autofill?)

class Autofill(val editState: TextEditState?)

/** Editing state: [text], composing range [composingStart] until [composingEnd]. */
class TextEditState(val text: String, val composingStart: Int, val composingEnd: Int)

/** Input target: [type] (3 = platform view), client [id], [flags]. */
class InputTarget(val type: Int, val id: Int, val flags: Int)
