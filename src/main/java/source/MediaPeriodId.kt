/*
 * MediaPeriodId compares by periodUid alone, as a data class. Both listener methods default to
 * no-ops, so implementers override only what they need.
 */
package source

import loading.MediaLoadData

data class MediaPeriodId(val periodUid: Any)

interface MediaSourceListener {
    fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaPeriodId?, data: MediaLoadData) {}

    fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaPeriodId, data: MediaLoadData) {}
}
