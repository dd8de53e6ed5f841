/*
 * Defines the versioned states a data store moves through. UnInitialized uses -1, Data and
 * ReadException carry a given version, and Final uses Int.MAX_VALUE so no other state's version
 * can exceed it. UpdateFunction adapts a transform into a two-argument function and can keep the
 * continuation it came with.
 */
package datastore

import kotlin.coroutines.Continuation

/** Store state with [version]. */
abstract class State(val version: Int)

/** Not read yet. */
object UnInitialized : State(-1)

class Data(val value: Any?, version: Int) : State(version)

class ReadException(val error: Throwable, version: Int) : State(version)

class Final(val error: Throwable) : State(Int.MAX_VALUE)

/**
 * Carries an integer code and no message.
 */
class UnexpectedStateException(val code: Int) : RuntimeException()

interface DataStore {
    fun getData(): Any?

    fun updateData(transform: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any?
}

/** Wraps an update function; calling it calls [transform]. */
class UpdateFunction(val transform: Function2<Any?, Any?, Any?>, val continuation: Continuation<Any?>?) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?) = transform(p1, p2)
}
