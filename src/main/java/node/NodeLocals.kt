/*
 * Reads a keyed local from a node, which must be a DragNode or the cast throws.
 */
package node

import gesture.DragNode

object NodeLocals {
    /** The value the node holds for key; NoSuchElementException when it has none. */
    fun read(node: Any, key: Any): Any? = (node as DragNode).locals.getValue(key)
}
