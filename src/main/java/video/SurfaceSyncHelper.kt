/*
 * SurfaceSyncHelper holds the sync group once one is made; SyncCallback's run does nothing.
 */
package video

import android.window.SurfaceSyncGroup

class SurfaceSyncHelper {
    var syncGroup: SurfaceSyncGroup? = null
}

/** Ready callback for a surface added to a sync group; case 0 has nothing more to do. */
class SyncCallback(val id: Int) : Runnable {
    override fun run() {}
}
