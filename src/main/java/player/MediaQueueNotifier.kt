/*
 * Links a player holding a changeable timeline and current period index to a collector with a
 * queue tracker, and a notifier over that collector.
 */
package player

import playback.Timeline
import tracking.MediaPeriodQueueTracker

class PlayerImpl(var timeline: Timeline, var currentPeriodIndex: Int) {
    fun getCurrentTimeline() = timeline
}

class PlaybackCollector(val player: PlayerImpl, val queueTracker: MediaPeriodQueueTracker)

class MediaQueueNotifier(val collector: PlaybackCollector)
