/*
 * Runs DispatchLambda cases for waiter removal, runner shutdown, value forwarding, job-to-future
 * completion, channel closing, job abort, fling velocity, touch interop and handler callback
 * removal. The file-level d builds the lambda from a receiver, case number and captured value and
 * invokes it with one argument. Tests then check the receiver's state afterwards. Most run under
 * plain JUnit; the last class needs Robolectric for MotionEvent and the main Looper.
 */
package ui.layout

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import callback.ValueListener
import callbacks.ResumeTask
import channels.*
import channelsupport.ChannelHolder
import common.*
import coroutines.*
import dispatch.HandlerDispatcher
import flow.FlowOwner
import flowinternal.AbortException
import futures.*
import gesture.*
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import locals.*
import locking.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pack.FloatPairs
import pointer.InteropFilter
import pointer.PointerChange
import runtime.*
import undelivered.ElementHandlers
import unit.VelocityValues
import vector.ObjectVector
import velocity.PlanarVelocityTracker
import velocity.addPointerInputChange

/**
 * This is the same helper as in the placement tests, kept private to this file.
 */
private fun d(r: Any?, i: Int, x: Any?, p: Any?) = DispatchLambda(r, i, x).invoke(p)

class RuntimeDispatchLambdaTest {
    @Test fun waiterRemoval() {
        val a = Awaiter(); val b = Awaiter()
        val reg = AwaiterRegistry().apply { awaiters += listOf(a, b); pendingCount.set(2) }
        d(reg, 9, a, null)
        assertEquals(listOf(b), reg.awaiters); assertEquals(2, reg.pendingCount.get())
        d(reg, 9, b, null)
        assertTrue(reg.awaiters.isEmpty()); assertEquals(0, reg.pendingCount.get())
        val t = CancellableTask(); val q = ContinuationQueue().apply { (waiters as ArrayList<Any?>).add(t) }
        // Cases 10, 27 and 28 each remove the captured item from the receiver's collection.
        d(q, 10, t, null); assertEquals(emptyList<Any?>(), q.waiters)
        val w = Waiter(); val l = WaiterList().apply { add(w) }
        d(l, 27, w, null); assertTrue(l.isEmpty())
        val h = PressHandler(); val v = ObjectVector().apply { add(h) }
        d(gesture.PressHandlers(v), 28, h, null); assertTrue(v.isEmpty())
    }

    @Test fun runnerShutdown() {
        val r = ComposeRunner(); val e1 = Exception(); val e2 = Exception()
        // Case 11 records the first exception as the close cause, adds the second as suppressed,
        // and moves the state to ShutDown.
        d(r, 11, e1, e2)
        assertSame(e1, r.closeCause); assertArrayEquals(arrayOf(e2), e1.suppressed)
        assertEquals(RunnerState.ShutDown, r.stateFlow.value)
        // A CancellationException argument is not added as suppressed.
        val e3 = Exception(); d(r, 11, e3, CancellationException())
        assertSame(e3, r.closeCause); assertEquals(0, e3.suppressed.size)
        // A null first exception leaves closeCause null.
        d(r, 11, null, e2); assertNull(r.closeCause)
    }

    @Test fun valueForwarding() {
        val got = mutableListOf<Any?>()
        // Case 12 passes the value to the sink and then to the listener. A null listener means
        // only the sink is called.
        d(ValueSink { got += "sink" to it }, 12, ValueListener { got += "listener" to it }, 7)
        d(ValueSink { got += "sink" to it }, 12, null, 8)
        assertEquals(listOf("sink" to 7, "listener" to 7, "sink" to 8), got)
    }

    // Each call wraps a new or given future with the tag "tag" and the hook "hook".
    private fun completer(f: ResolvableFuture = ResolvableFuture()) = Completer(SafeFuture(f), "tag", "hook")

    @Test fun jobToFuture() {
        val ok = completer(); val f = ok.future!!.delegate
        val job = JobCore().apply { complete(42) }
        // Case 14 completes the future with the finished job's value and then clears the future,
        // tag and hook.
        d(ok, 14, job, null)
        assertEquals(42, f.get()); assertTrue(ok.attempted)
        assertNull(ok.future); assertNull(ok.tag); assertNull(ok.cancellationHook)
        // When the shared future is already done, the completer is still marked attempted but
        // keeps its references.
        val late = completer(f); d(late, 14, job, null)
        assertTrue(late.attempted); assertSame(f, late.future!!.delegate); assertEquals("tag", late.tag)
        val err = Exception(); val bf = ResolvableFuture()
        // An exception argument fails the future, and get() reports it as the cause.
        d(completer(bf), 14, null, err)
        assertSame(err, assertThrows(ExecutionException::class.java) { bf.get() }.cause)
        val c = completer(); val cf = c.future!!.delegate
        // Cancellation cancels the future and clears the reference. A completer whose future was
        // already cancelled keeps it.
        d(c, 14, null, CancellationException())
        assertTrue(cf.isCancelled); assertNull(c.future)
        val c2 = completer(cf); d(c2, 14, null, CancellationException()); assertNotNull(c2.future)
    }

    @Test fun jobToFutureRejectsUnfinishedAndRethrowsFailure() {
        val c = completer()
        // An unfinished job throws before anything is attempted.
        val e = assertThrows(IllegalStateException::class.java) { d(c, 14, JobCore(), null) }
        assertEquals("This job has not completed yet", e.message); assertFalse(c.attempted)
        val boom = RuntimeException(); val failed = JobCore().apply { cancelWith(boom) }
        // A job cancelled with a cause rethrows that same exception and leaves the future
        // incomplete.
        assertSame(boom, assertThrows(RuntimeException::class.java) { d(c, 14, failed, null) })
        assertFalse(c.future!!.delegate.isDone)
    }

    @Test fun closeAndDrain() {
        val q = BufferedQueue().apply { trySend("a"); trySend("b") }
        val got = mutableListOf<Any?>(); val e = Exception()
        // onUndelivered is global, so the finally block resets it to keep other tests unaffected.
        ElementHandlers.onUndelivered = { el, c -> got += el to c }
        try {
            // Case 17 passes e to the function first, then hands each buffered element with e to
            // onUndelivered, and closes the queue.
            d(DispatchFunction { got += it }, 17, ChannelHolder(q), e)
        } finally { ElementHandlers.onUndelivered = { _, _ -> } }
        assertEquals(listOf(e, "a" to e, "b" to e), got)
        assertTrue(q.poll() is ClosedMarker); assertFalse(q.trySend("c"))
    }

    @Test fun abortRunningJob() {
        val o = FlowOwner(); val job = JobCore()
        // Case 20 fails a running job with an AbortException that carries the owner. A job that is
        // already complete keeps its value.
        d(job, 20, o, null)
        assertSame(o, ((job.currentState() as FailedState).cause as AbortException).owner)
        val done = JobCore().apply { complete(5) }
        d(done, 20, o, null); assertEquals(5, done.currentState())
    }

    /** Feeds all but the last (ms, x) sample, then runs the default case with the last. */
    private fun fling(max: Float, vararg s: Pair<Long, Float>): Pair<PlanarVelocityTracker, BufferedQueue> {
        // Every sample moves along x only; y is 0.
        val t = PlanarVelocityTracker(); val ch = BufferedQueue()
        val ps = s.map { PointerChange(it.first, FloatPairs.pack(it.second, 0f)) }
        ps.dropLast(1).forEach { addPointerInputChange(t, it) }
        // Case 29 receives the last change as its argument and reads the maximum velocity from the
        // node's view config.
        d(t, 29, DragNode(ch, mapOf(Locals.viewConfig to ViewConfig(max))), ps.last())
        return t to ch
    }

    private fun sentX(ch: BufferedQueue) = VelocityValues.xOf((ch.poll() as DragStopped).velocity)

    @Test fun flingVelocity() {
        // Moving 10 px every 10 ms is 1 px/ms, or 1000 px/s, which is under the 8000 cap.
        val (t, ch) = fling(8000f, 0L to 0f, 10L to 10f, 20L to 20f)
        assertEquals(1000f, sentX(ch), 0.01f)
        // After sending, both axis trackers and the last timestamp are reset.
        for (a in listOf(t.xTracker, t.yTracker)) { assertEquals(0, a.index); assertTrue(a.samples.all { it == null }) }
        assertEquals(0L, t.lastTimestamp)
        // The same 1000 px/s movement is capped to the 500 maximum.
        assertEquals(500f, sentX(fling(500f, 0L to 0f, 10L to 10f, 20L to 20f).second), 0f)
        // Two samples at the same timestamp give no usable velocity.
        assertEquals(0f, sentX(fling(500f, 20L to 0f, 20L to 20f).second), 0f) // NaN sent as 0
    }

    @Test fun flingRejectsNonPositiveMaximum() {
        val t = PlanarVelocityTracker(); val ch = BufferedQueue()
        val node = DragNode(ch, mapOf(Locals.viewConfig to ViewConfig(0f)))
        // Case -1 with a maximum of 0 throws. The change's timestamp is still recorded, and
        // nothing is sent.
        val e = assertThrows(IllegalArgumentException::class.java) { d(t, -1, node, PointerChange(5, 0L)) }
        assertEquals("maximumVelocity should be a positive value. You specified=(0.0, 0.0) px/sec", e.message)
        assertEquals(5L, t.lastTimestamp); assertNull(ch.poll())
    }
}

@RunWith(RobolectricTestRunner::class)
class RuntimeDispatchLambdaAndroidTest {
    @Test fun touchInterop() {
        fun ev(a: Int) = MotionEvent.obtain(0, 0, a, 0f, 0f, 0)
        var answer = true; val calls = mutableListOf<Int>()
        val f = InteropFilter { calls += it.actionMasked; answer }
        val st = PointerState()
        // Case 18 gives the filter the masked action. An accepted DOWN sets dispatchState to 2,
        // and a rejected MOVE keeps it there.
        d(st, 18, f, ev(MotionEvent.ACTION_DOWN)); assertEquals(2, st.dispatchState)
        answer = false
        d(st, 18, f, ev(MotionEvent.ACTION_MOVE)); assertEquals(2, st.dispatchState)
        // A rejected DOWN changes the state to 3.
        d(st, 18, f, ev(MotionEvent.ACTION_DOWN)); assertEquals(3, st.dispatchState)
        assertEquals(listOf(0, 2, 0), calls)
    }

    @Test fun resumeCancel() {
        val handler = Handler(Looper.getMainLooper()); var ran = ""
        val task = ResumeTask { ran += "task" }
        handler.postDelayed(task, 10); handler.post { ran += "other" }
        // Case 19 removes the pending task from the handler, so only the other post runs.
        d(HandlerDispatcher(handler), 19, task, null)
        // Advances the main looper past the 10 ms delay, so the task would have run if it were
        // still posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals("other", ran)
    }
}
