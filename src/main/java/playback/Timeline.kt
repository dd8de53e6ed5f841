/*
 * Keeps period uids in index order; getUidOfPeriod throws for an index outside the list.
 */
package playback

class Timeline(val periodUids: List<Any>) {
    fun isEmpty() = periodUids.isEmpty()

    fun getUidOfPeriod(index: Int) = periodUids[index]
}

/** Scratch holder for the period being looked at. */
class PeriodInfo {
    var uid: Any? = null
}
