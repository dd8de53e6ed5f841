/*
 * FixedList is a read-only list over an array copy taken by copyOf, so later changes to the source
 * list are not seen, while ListBuilder collects items into a growable list.
 */
package collect

class FixedList private constructor(private val items: Array<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        @JvmStatic fun copyOf(list: List<*>) = FixedList(list.toTypedArray())
    }
}

class ListBuilder {
    private val items = ArrayList<Any?>()

    /**
     * Returns the builder itself so adds can be chained.
     */
    fun add(e: Any?) = apply { items.add(e) }

    /** The items added so far (a live view). */
    fun build(): List<Any?> = items
}
