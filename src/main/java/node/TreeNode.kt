/*
 * A tree node with a replaceable modifier that starts as the empty Modifier, and a drawer that
 * logs its ops in call order.
 */
package node

import androidx.compose.ui.Modifier

class TreeNode {
    var modifier: Modifier = Modifier
        private set

    fun applyModifier(m: Modifier) {
        modifier = m
    }
}

/** Draws a node; ops logs the drawing in order ("content", then (path, brush) pairs). */
class NodeDrawer {
    val ops = mutableListOf<Any>()

    fun drawContent() {
        ops += "content"
    }
}
