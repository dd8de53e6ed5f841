/*
 * Wraps one Android Handler with no further behaviour.
 */
package dispatch

import android.os.Handler

class HandlerDispatcher(val handler: Handler)
