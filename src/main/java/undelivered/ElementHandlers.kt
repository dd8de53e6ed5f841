/*
 * Defaults to a no-op; it is one global var, so assigning it replaces the handler for every
 * caller.
 */
package undelivered

object ElementHandlers {
    /** Gets each element a closed channel could not deliver, with the close cause. */
    var onUndelivered: (Any?, Throwable?) -> Unit = { _, _ -> }
}
