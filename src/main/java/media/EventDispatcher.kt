/*
 * Holds a changeable window index and an optional media period id.
 */
package media

import source.MediaPeriodId

class EventDispatcher(var windowIndex: Int, val mediaPeriodId: MediaPeriodId?)
