/*
 * Singleton factory that returns a newly created LayoutState on every invoke call.
 */
package ui.layout

object DefaultStateFactory : Function0<LayoutState<Any>> {
    override fun invoke(): LayoutState<Any> {
        return LayoutState<Any>()
    }
}
