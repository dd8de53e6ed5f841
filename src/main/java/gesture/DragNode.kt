/*
 * Holders for a draggable node's event channel and locals, its press handlers, and the velocity
 * reported when a drag stops.
 */
package gesture

import channels.BufferedQueue

class PressHandler

/** Holds the press [handlers] of a node. */
class PressHandlers(var handlers: Any?)

/** locals: values this node reads by key (see node.NodeLocals). */
class DragNode(val eventChannel: BufferedQueue?, val locals: Map<Any, Any?>)

data class DragStopped(val velocity: Long)
