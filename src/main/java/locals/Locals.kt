/*
 * Provides a key object for view configuration and a config that reports the maximum fling
 * velocity.
 */
package locals

object Locals {
    val viewConfig: Any = Any()
}

class ViewConfig(private val maxFlingVelocity: Float) {
    fun maximumFlingVelocity() = maxFlingVelocity
}
