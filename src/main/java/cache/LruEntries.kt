/*
 * Bounded cache on an access-ordered LinkedHashMap, so reads through get also count as use and
 * change which entry is evicted next.
 */
package cache

/** Keeps at most maxSize entries, evicting the least recently used. */
class LruEntries(val maxSize: Int = 16) {
    private val map = object : LinkedHashMap<Any?, Any?>(16, 0.75f, true) {
        // Runs after each put; with maxSize 16, adding a seventeenth distinct key drops the entry
        // touched longest ago and size stays 16.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > maxSize
    }

    val size get() = map.size

    fun put(k: Any?, v: Any?): Any? = map.put(k, v)

    fun remove(k: Any?): Any? = map.remove(k)

    operator fun get(k: Any?): Any? = map[k]
}
