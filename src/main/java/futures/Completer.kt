/*
 * ResolvableFuture is a CompletableFuture where the first setResult, setFailure or cancel wins;
 * Completer keeps the future, a tag, a cancellation hook and whether completion was attempted.
 */
package futures

import java.util.concurrent.CompletableFuture

class Completer(var future: SafeFuture?, var tag: Any? = null, var cancellationHook: Any? = null) {
    var attempted = false
}

class SafeFuture(val delegate: ResolvableFuture)

/** Completes once; each setter returns true only when that call completed it. */
class ResolvableFuture : CompletableFuture<Any?>() {
    fun setResult(v: Any?) = complete(v)

    fun setFailure(t: Throwable) = completeExceptionally(t)

    /**
     * Returns false once the future is done, so a late cancel never reports success.
     */
    @Synchronized
    override fun cancel(mayInterruptIfRunning: Boolean) = !isDone && super.cancel(mayInterruptIfRunning)
}
