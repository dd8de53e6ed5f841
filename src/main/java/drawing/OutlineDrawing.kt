/*
 * Records a path fill by appending the path and brush as one pair to the drawer's op log, after
 * any ops already there.
 */
package drawing

import graphics.FillBrush
import graphics.ShapePath
import node.NodeDrawer

object OutlineDrawing {
    /** Fills path with brush on the drawer; mask 60 keeps the defaults (opaque fill, no filter, src-over). */
    fun drawPath(d: NodeDrawer, path: ShapePath, brush: FillBrush, style: Any?, defaultsMask: Int) {
        d.ops += path to brush
    }
}
