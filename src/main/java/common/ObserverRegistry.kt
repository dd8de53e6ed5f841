/*
 * Holds a mutable collection of observers, by default a new empty list.
 */
package common

class ObserverRegistry(val observers: MutableCollection<Any?> = mutableListOf())
