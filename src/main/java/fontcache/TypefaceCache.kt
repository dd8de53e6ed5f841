/*
 * Pairs a 16-entry LRU of resolved typefaces with the lock object that guards it.
 */
package fontcache

import cache.LruEntries
import typefaces.SharedDispatch

/** Resolved typefaces by request; change entries only while holding lock. */
class TypefaceCache {
    val lock = SharedDispatch(0)
    val entries = LruEntries(16)
}
