/*
 * Declares a single-method untyped function and a mutable holder for an integer dispatch state.
 */
package common

fun interface DispatchFunction {
    fun invoke(v: Any?): Any?
}

class PointerState {
    var dispatchState = 0
}
