/*
 * Tracks the queue of media periods, the playing, reading and current periods, and a timeline for
 * each tracked period. updateTimelines rebuilds that map from a new timeline. findCurrentPeriod
 * matches the player's current period uid against the queue and also writes that uid into the
 * given PeriodInfo.
 */
package tracking

import collect.FixedList
import playback.PeriodInfo
import playback.Timeline
import player.PlayerImpl
import source.MediaPeriodId

class MediaPeriodQueueTracker(val period: PeriodInfo = PeriodInfo()) {
    var queue = FixedList.copyOf(emptyList<Any?>())
    var playingPeriod: MediaPeriodId? = null
    var readingPeriod: MediaPeriodId? = null
    var currentPeriod: MediaPeriodId? = null
    /** Timeline of each tracked period. */
    val timelines = HashMap<MediaPeriodId, Timeline>()

    /** Maps every tracked period to [t] if [t] has it, else keeps its old timeline. */
    fun updateTimelines(t: Timeline) {
        // The copy keeps the old timelines readable while the map is cleared and rebuilt; ids that
        // are no longer tracked drop out.
        val old = HashMap(timelines)
        timelines.clear()
        // A period that is both queued and playing is visited twice, and it writes the same entry
        // both times.
        for (id in queue + listOfNotNull(playingPeriod, readingPeriod, currentPeriod)) {
            id as MediaPeriodId
            (if (id.periodUid in t.periodUids) t else old[id])?.let { timelines[id] = it }
        }
    }

    companion object {
        /** The queued period playing now; with an empty queue, [playing] if it matches. */
        @JvmStatic fun findCurrentPeriod(
            player: PlayerImpl,
            queue: FixedList?,
            playing: MediaPeriodId?,
            period: PeriodInfo?,
        ): MediaPeriodId? {
            val t = player.getCurrentTimeline()
            // An empty timeline gives a null uid, and since periodUid is non-null, no queued
            // period can match it.
            val uid = if (t.isEmpty()) null else t.getUidOfPeriod(player.currentPeriodIndex)
            period?.uid = uid
            queue?.forEach { if ((it as MediaPeriodId).periodUid == uid) return it }
            // Example: with queue [A] and playing B matching the uid, the result is null, because
            // playing is consulted only when the queue is null or empty.
            return if (queue.isNullOrEmpty() && playing?.periodUid == uid) playing else null
        }
    }
}
