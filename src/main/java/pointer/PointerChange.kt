/*
 * Holds a touch interop callback and a timestamped pointer position packed as two floats.
 */
package pointer

import android.view.MotionEvent

class InteropFilter(val onTouchEvent: (MotionEvent) -> Boolean)

/** position: packed floats, x high, y low. */
class PointerChange(val uptimeMillis: Long, val position: Long)
