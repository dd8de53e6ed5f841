/*
 * Runs one of many small behaviours picked by caseIndex, casting p, the captured receiver and the
 * captured extra to the types that branch needs. Effect branches register something and return a
 * disposer. Placement branches position measured items through PlaceScope. Completion branches
 * take a possibly null Throwable and undo a registration, often under the owner's lock. Other
 * branches resolve and cache typefaces, scale a layer, set semantics, forward values, draw
 * outlines over content, filter touch events and report fling velocity when a drag ends. Values
 * whose types do not match the chosen branch throw ClassCastException at the cast.
 */
package ui.layout

import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.Modifier
import animation.OffsetSource
import callback.ValueListener
import callbacks.ResumeTask
import channels.BufferedQueue
import channels.ClosedMarker
import channelsupport.ChannelHolder
import common.DispatchFunction
import common.ObserverRegistry
import common.PointerState
import coroutines.ActiveJob
import coroutines.CancellableTask
import coroutines.CoroutineHelpers
import coroutines.FailedState
import coroutines.IncompleteState
import coroutines.JobCore
import dispatch.HandlerDispatcher
import drawing.OutlineDrawing
import exceptions.ThrowableUtils
import flow.FlowOwner
import flowinternal.AbortException
import font.DefaultFamily
import font.LoadedFamily
import font.StyleFlags
import font.TypefaceLoader
import font.TypefaceRequest
import font.TypefaceResult
import font.Weight
import fontcache.TypefaceCache
import futures.Completer
import geometry.Sizes
import gesture.DragNode
import gesture.DragStopped
import gesture.PressHandler
import gesture.PressHandlers
import graphics.FillBrush
import graphics.GraphicsLayerNode
import graphics.LayerModifierNode
import graphics.LayerScope
import graphics.Origins
import graphics.PathOutline
import graphics.ReusableLayerScope
import graphics.ShapePath
import intpack.IntPairs
import java.util.concurrent.CancellationException
import lazyitem.MeasuredLazyItem
import locals.Locals
import locals.ViewConfig
import locking.Waiter
import locking.WaiterList
import lookahead.PlacementLists
import node.NodeDrawer
import node.NodeLocals
import node.TreeNode
import pack.FloatPairs
import placement.EmptyLayerBlock
import placement.PlaceScope
import placement.PlacedItem
import pointer.InteropFilter
import pointer.PointerChange
import runtime.Awaiter
import runtime.AwaiterRegistry
import runtime.ComposeRunner
import runtime.ContinuationQueue
import runtime.EffectScope
import runtime.RunnerState
import runtime.ValueSink
import runtime.ValueState
import scaling.IndicatorState
import scaling.InvokeAction
import scaling.ScaleMath
import scope.TaskScope
import semantics.Actions
import semantics.LabeledAction
import semantics.Properties
import semantics.PropertyReceiver
import semantics.SemanticsSetters
import state.AnimatedValue
import state.ChildEntry
import state.NoOpDisposer
import state.ObserverSet
import state.StartTask
import state.TrackedEntry
import state.TransitionHost
import typefaces.SharedDispatch
import undelivered.ElementHandlers
import unit.Direction
import unit.PackedOffset
import unit.VelocityValues
import vector.ObjectVector
import velocity.PlanarVelocityTracker
import velocity.addPointerInputChange
import viewcompat.ViewAnimationCompat
import viewcompat.ViewInsetsCompat

/**
 * The instance holds only these three constructor values. Any caseIndex outside 0 to 28, negative
 * ones included, runs the velocity branch at the end.
 */
class DispatchLambda(val receiver: Any?, val caseIndex: Int, val extra: Any?) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        return when (caseIndex) {
            // Only the first access (accessCount 0) wires the holder's listener into the view for
            // insets, attach state and insets animation. Later accesses just raise the count, so
            // several effects share one set of listeners. The returned disposer carries tag 0 and
            // the view.
            0 -> { val key = p as EffectScope
                val holder = receiver as InsetsHolder
                val view = extra as View
                if (holder.accessCount == 0) {
                    val listener = holder.insetsListener
                    ViewInsetsCompat.setOnApplyWindowInsetsListener(view, listener)
                    // An attached view has already had insets dispatched, so a new pass is
                    // requested to reach the listener just set. A detached view is not asked here.
                    if (view.isAttachedToWindow) { view.requestApplyInsets() }
                    view.addOnAttachStateChangeListener(listener)
                    ViewAnimationCompat.setWindowInsetsAnimationCallback(view, listener)
                }
                // This is raised on every call, the first included, so after one install the count
                // is 1.
                holder.accessCount++
                EffectDisposer(holder, 0, view)
            }
            // Adds extra to the registry's observers and returns a disposer tagged 1 that carries
            // the same object.
            1 -> { val key = p as EffectScope
                val registry = receiver as ObserverRegistry
                registry.observers.add(extra)
                EffectDisposer(registry, 1, extra)
            }
            // Places every placeable of every lazy item in list order. Each item must have had its
            // layoutSize set beforehand, because Int.MIN_VALUE marks it as not yet positioned and
            // throws.
            2 -> { val ctx = p as PlaceScope
                val list = receiver as ArrayList<*>
                var i = 0
                while (i < list.size) {
                    val group = list[i] as MeasuredLazyItem
                    if (group.layoutSize == Int.MIN_VALUE) throw IllegalArgumentException("position() should be called first")
                    val items = group.placeables
                    var j = 0
                    while (j < items.size) {
                        val item = items[j]
                        // offsets holds two ints per placeable: x at index 2j and y at 2j+1.
                        val s = j * 2
                        val offsets = group.offsets
                        // packed offset: x in the high 32 bits, y in the low 32 bits
                        var srcOffset = IntPairs.pack(offsets[s], offsets[s + 1])
                        // Reverse layout mirrors only the main axis inside layoutSize. A vertical
                        // list keeps x and sets y to layoutSize - y - height; a horizontal list
                        // sets x to layoutSize - x - width and keeps y. Example: vertical,
                        // layoutSize 100, y 10, height 20 gives y 70.
                        if (group.reverseLayout) {
                            val x = if (group.isVertical) (srcOffset shr 32).toInt() else group.layoutSize - (srcOffset shr 32).toInt() - (if (group.isVertical) item.height else item.width)
                            srcOffset = IntPairs.pack(x, if (group.isVertical) group.layoutSize - (srcOffset and 0xFFFFFFFFL).toInt() - (if (group.isVertical) item.height else item.width) else (srcOffset and 0xFFFFFFFFL).toInt())
                        }
                        // visualOffset is added after mirroring, so it is never reversed.
                        val dst = PackedOffset.plus(srcOffset, group.visualOffset)
                        val layer = EmptyLayerBlock.instance
                        if (group.isVertical) {
                            PlaceScope.beginPlacement(ctx, item)
                            item.placeAt(PackedOffset.plus(dst, item.positionOffset), 0.0f, layer)
                        } else {
                            // Horizontal lists are mirrored for right-to-left parents. A parent
                            // width of 0 skips this, since there is no width to mirror against.
                            if (ctx.layoutDirection() == Direction.Ltr || ctx.parentWidth() == 0) {
                                PlaceScope.beginPlacement(ctx, item)
                                item.placeAt(PackedOffset.plus(dst, item.positionOffset), 0.0f, layer)
                            } else {
                                // Mirrors x across the parent: parentWidth 300, width 50 and x 20
                                // give 230. positionOffset is added afterwards and is not
                                // mirrored.
                                val modOff = IntPairs.pack(ctx.parentWidth() - item.width - (dst shr 32).toInt(), (dst and 0xFFFFFFFFL).toInt())
                                PlaceScope.beginPlacement(ctx, item)
                                item.placeAt(PackedOffset.plus(modOff, item.positionOffset), 0.0f, layer)
                            }
                        }
                        j++
                    }
                    i++
                }
                (extra as ValueState).getValue()
                Unit
            }
            // Pairs each item with an offset function from the provider. A null result places
            // nothing, and a null function places the item at packed offset 0.
            3 -> { val ctx = p as PlaceScope
                val provider = (extra as OffsetSource).offsetProvider
                var i = 0
                val keys = PlacementLists.withOffsets(receiver as List<*>, provider); if (keys != null) { while (i < keys.size) {
                    val pair = keys[i] as Pair<*, *>
                    val item = pair.first as PlacedItem
                    val off = pair.second as Function0<*>?
                    PlaceScope.placeRelative(ctx, item, if (off != null) {
                            (off.invoke() as PackedOffset).packedValue
                        } else 0L)
                    i++
                } }
                Unit
            }
            // Places the fixed-offset pairs first, then the pairs whose offset comes from a
            // function called at placement time. Either list may be null and is then skipped, and
            // a null function means offset 0.
            4 -> { val ctx = p as PlaceScope
                val fixed = receiver as ArrayList<*>?
                if (fixed != null) { var i = 0
                while (i < fixed.size) {
                    val item = fixed[i] as Pair<*, *>
                    PlaceScope.placeRelative(ctx, item.first as PlacedItem, (item.second as PackedOffset).packedValue)
                    i++
                } }
                val animated = extra as ArrayList<*>?
                if (animated != null) { var i = 0
                while (i < animated.size) {
                    val item = animated[i] as Pair<*, *>
                    val off = item.second as Function0<*>?
                    PlaceScope.placeRelative(ctx, item.first as PlacedItem, if (off != null) {
                            (off.invoke() as PackedOffset).packedValue
                        } else 0L)
                    i++
                } }
                Unit
            }
            // Resolves a typeface synchronously. A null or default family builds one from weight
            // and style, and a LoadedFamily hands back its held typeface. Any other family, or a
            // null result, throws IllegalStateException, and a success is wrapped as cacheable.
            5 -> { val onAsyncCompletion = p as Function1<*, *>
                val loader = receiver as TypefaceLoader
                val request = extra as TypefaceRequest
                val resolver = loader.platformResolver
                val family = request.fontFamily
                val resultTypeface: Typeface? = if (family == null || family is DefaultFamily) {
                    val factory = resolver.typefaces as SharedDispatch
                    val weight = request.fontWeight
                    val style = request.fontStyle
                    // When the shared factory's caseIndex is 13, the exact weight goes to
                    // Typeface.create. Otherwise weight is reduced to bold or not (bold meaning at
                    // least Weight.bold) and combined with italic into one of four default styles.
                    // Example: a weight under bold with style 1 gives Typeface.ITALIC. Normal
                    // style with normal weight gives Typeface.DEFAULT in both paths.
                    when (factory.caseIndex) {
                        13 -> if (StyleFlags.isStyle(style, 0) && weight == Weight.normal) Typeface.DEFAULT else Typeface.create(Typeface.DEFAULT, weight.value, StyleFlags.isStyle(style, 1))
                        else -> if (StyleFlags.isStyle(style, 0) && weight == Weight.normal) Typeface.DEFAULT else { val isBold = weight.value >= Weight.bold.value; val isItalic = StyleFlags.isStyle(style, 1); Typeface.defaultFromStyle(if (isBold && isItalic) Typeface.BOLD_ITALIC else if (isBold) Typeface.BOLD else if (isItalic) Typeface.ITALIC else Typeface.NORMAL) }
                    }
                } else if (family is LoadedFamily) { family.typefaceHolder.typeface } else null
                resultTypeface?.let { TypefaceResult(it, true) } ?: throw IllegalStateException("Could not load font")
            }
            // Stores a cacheable result under its request, or otherwise removes any entry for that
            // request. This happens inside the cache lock, so updates from different loads do not
            // interleave.
            6 -> {
                val result = p as TypefaceResult
                val cache = receiver as TypefaceCache
                val lockObj = cache.lock
                val request = extra as TypefaceRequest
                synchronized(lockObj) {
                    if (result.cacheable) { cache.entries.put(request, result) } else { cache.entries.remove(request) }
                }
                Unit
            }
            // Scales the layer by the animated fraction and sets its pivot to the horizontal
            // centre and to (target + measured) / measured of its height; for example, target 20
            // and measured 40 give 1.5. It is skipped when either height is NaN or the measured
            // height is 0, which would divide by zero.
            7 -> { val scope = p as LayerScope
                val target = (receiver as IndicatorState).layout.heightState.floatValue()
                val layer = scope as ReusableLayerScope
                val measured = Sizes.heightOf(layer.size)
                if (!target.isNaN() && !measured.isNaN() && measured != 0.0f) {
                    val fraction = ((extra as AnimatedValue).currentValue() as Number).toFloat()
                    layer.updateScaleX(ScaleMath.scaleX(scope, fraction))
                    layer.updateScaleY(ScaleMath.scaleY(scope, fraction))
                    layer.updateOrigin(Origins.of(0.5f, (target + measured) / measured))
                }
                Unit
            }
            // Sets the float property to 1, the label to receiver, and a primary action with no
            // label that wraps extra in InvokeAction.
            8 -> {
                val cell = p as PropertyReceiver
                Properties.floatKey.assign(cell, 1f)
                SemanticsSetters.setLabel(cell, receiver as String)
                val wrapper = InvokeAction(extra as Function0<*>, 1)
                cell.set(Actions.primaryAction, LabeledAction(null, wrapper))
                Unit
            }
            // Runs on completion whatever the cause. It drops the awaiter and, once none remain,
            // resets pendingCount to 0 in the same locked block, so the count and the list agree.
            9 -> {
                val e = p as Throwable?
                val container = receiver as AwaiterRegistry
                val lockObj = container.lock
                val awaiter = extra as Awaiter
                synchronized(lockObj) {
                    container.awaiters.remove(awaiter)
                    if (container.awaiters.isEmpty()) container.pendingCount.set(0)
                }
                Unit
            }
            // Drops the finished or cancelled task from the waiters under the queue's lock,
            // whatever the cause.
            10 -> {
                val e = p as Throwable?
                val container = receiver as ContinuationQueue
                val lockObj = container.lock
                val finishedOrCancelled = extra as CancellableTask
                synchronized(lockObj) { (container.waiters as ArrayList<Any?>).remove(finishedOrCancelled) }
                Unit
            }
            // Records err as the close cause and moves the state to ShutDown under stateLock. When
            // both err and the completion cause exist and the cause is not a
            // CancellationException, the cause is attached to err as suppressed; a cancellation is
            // left out. A null err still sets closeCause to null.
            11 -> {
                val e = p as Throwable?
                val container = receiver as ComposeRunner
                val lockObj = container.stateLock
                val err = extra as Throwable?
                synchronized(lockObj) {
                    if (err != null) {
                        if (e != null) {
                            var target: Throwable? = e
                            if (target is CancellationException) { target = null }
                            if (target != null) ThrowableUtils.attachSuppressed(err, target)
                        }
                    }
                    container.closeCause = err
                    container.stateFlow.updateState(null, RunnerState.ShutDown)
                }
                Unit
            }
            // Gives p to the sink first, then to the listener when one is present.
            12 -> {
                (receiver as ValueSink).accept(p)
                (extra as ValueListener?)?.onValue(p)
                Unit
            }
            // Chains p then extra, so p's elements come first in the combined modifier applied to
            // the node.
            13 -> {
                val modifier = p as Modifier; val other = extra as Modifier
                val combined = modifier.then(other)
                (receiver as TreeNode).applyModifier(combined)
                Unit
            }
            // Moves a finished job's outcome into the holder's future. Normal completion reads the
            // job state and sets the value, a CancellationException cancels the future, and any
            // other throwable fails it. attempted is set before each try. Tag, future and
            // cancellationHook are cleared only when the delegate accepts the outcome; a null
            // future leaves everything as it is.
            14 -> {
                val throwable = p as Throwable?
                val holder = receiver as Completer
                if (throwable == null) {
                    val job = extra as JobCore
                    val state = job.currentState()
                    // Reached only with no throwable, so the job must be done. A still incomplete
                    // state throws, and a failed state rethrows its cause instead of setting a
                    // value.
                    if (state is IncompleteState) throw IllegalStateException("This job has not completed yet")
                    if (state is FailedState) throw state.cause
                    val value = CoroutineHelpers.unbox(state)
                    holder.attempted = true
                    val node = holder.future
                    if (node != null && node.delegate.setResult(value)) { holder.tag = null; holder.future = null; holder.cancellationHook = null }
                } else {
                    if (throwable is CancellationException) {
                        holder.attempted = true
                        val node = holder.future
                        if (node != null && node.delegate.cancel(true)) { holder.tag = null; holder.future = null; holder.cancellationHook = null }
                    } else {
                        holder.attempted = true
                        val node = holder.future
                        if (node != null && node.delegate.setFailure(throwable)) { holder.tag = null; holder.future = null; holder.cancellationHook = null }
                    }
                }
                Unit
            }
            // Places receiver with the layer block read from the node each time this runs, so a
            // replaced block takes effect on the next placement.
            15 -> {
                val scope = p as PlaceScope
                val layerBlock = (extra as LayerModifierNode).layerBlock
                PlaceScope.placeWithLayer(scope, receiver as PlacedItem, layerBlock)
                Unit
            }
            // Same as the branch above, but reads the block from a GraphicsLayerNode.
            16 -> {
                val scope = p as PlaceScope
                val layerBlock = (extra as GraphicsLayerNode).layerBlock
                PlaceScope.placeWithLayer(scope, receiver as PlacedItem, layerBlock)
                Unit
            }
            // Passes the error to the callback, closes the channel with it, then drains whatever
            // remains.
            17 -> { val error = p as Throwable?
                (receiver as DispatchFunction).invoke(error)
                val holder = extra as ChannelHolder
                (holder.channel as BufferedQueue).close(error, false)
                // hand every element still buffered to the undelivered-element handler
                do {
                    var next = holder.channel.poll()
                    // A ClosedMarker is treated as no element and ends the loop.
                    if (next is ClosedMarker) next = null
                    val handled = if (next != null) {
                        ElementHandlers.onUndelivered.invoke(next, error)
                        Unit
                    } else null
                } while (handled != null)
                Unit
            }
            18 -> {
                val event = p as MotionEvent
                val handler = extra as InteropFilter
                // Only the down event sets dispatchState: 2 when the handler returns true, otherwise
                // 3. Later events go to the handler without changing it.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    val value = if (handler.onTouchEvent.invoke(event)) 2 else 3
                    (receiver as PointerState).dispatchState = value
                } else {
                    handler.onTouchEvent.invoke(event)
                }
                Unit
            }
            // Removes any pending posts of the ResumeTask from the handler on completion, whatever
            // the cause.
            19 -> {
                val e = p as Throwable?
                val dispatcher = receiver as HandlerDispatcher
                dispatcher.handler.removeCallbacks(extra as ResumeTask)
                Unit
            }
            // Cancels the job with an AbortException naming the owner only while the job still
            // runs; a finished job is left alone.
            20 -> { val e = p as Throwable?
                val job = receiver as ActiveJob
                if (job.isRunning()) job.cancelWith(AbortException(extra as FlowOwner))
                Unit
            }
            // Adds the entry, marks the set active and returns a disposer tagged 3 carrying the
            // entry.
            21 -> { val ctx = p as EffectScope
                val observerSet = receiver as ObserverSet
                val entry = extra as TrackedEntry
                observerSet.entries.add(entry)
                observerSet.activeState.setValue(true)
                EffectDisposer(observerSet, 3, entry)
            }
            // Launches a StartTask for the host in the receiver scope. The returned NoOpDisposer
            // means disposal here undoes nothing.
            22 -> { val ctx = p as EffectScope
                val host = extra as TransitionHost
                val task = StartTask(host, null)
                CoroutineHelpers.launch(receiver as TaskScope, null, 4, task, 1)
                NoOpDisposer()
            }
            // Registers the child on the owner and returns a disposer tagged 4 carrying it.
            23 -> { val ctx = p as EffectScope
                val owner = receiver as TransitionHost
                val children = owner.children
                val child = extra as TransitionHost
                children.add(child)
                EffectDisposer(owner, 4, child)
            }
            // Sets nothing up; it only returns a disposer tagged 5 with the owner and the entry.
            24 -> { val ctx = p as EffectScope
                EffectDisposer(receiver as TransitionHost, 5, extra as ChildEntry)
            }
            // Draws the node's content first and the outline path after it, so the brush fill lies
            // on top.
            25 -> {
                val drawer = p as NodeDrawer
                drawer.drawContent()
                OutlineDrawing.drawPath(drawer, (receiver as PathOutline).path, extra as FillBrush, null, 60)
                Unit
            }
            // Same as above, with a ShapePath taken directly from receiver.
            26 -> {
                val drawer = p as NodeDrawer
                drawer.drawContent()
                OutlineDrawing.drawPath(drawer, receiver as ShapePath, extra as FillBrush, null, 60)
                Unit
            }
            // Removes the waiter from the list on completion, whatever the cause.
            27 -> { val e = p as Throwable?
                val waiter = extra as Waiter
                (receiver as WaiterList).remove(waiter)
                Unit
            }
            // Removes the press handler from the vector on completion, whatever the cause.
            28 -> {
                val error = p as Throwable?
                val handlers = (receiver as PressHandlers).handlers as ObjectVector
                handlers.remove(extra as PressHandler)
                Unit
            }
            else -> { val change = p as PointerChange
                val tracker = receiver as PlanarVelocityTracker
                addPointerInputChange(tracker, change)
                val key = Locals.viewConfig
                val node = extra as DragNode
                val maxFlingVelocity = (NodeLocals.read(node, key) as ViewConfig).maximumFlingVelocity()
                // The same maximum is used for both axes.
                val maxVel = FloatPairs.pack(maxFlingVelocity, maxFlingVelocity)
                // A limit that is zero, negative or NaN throws IllegalArgumentException.
                if (!(VelocityValues.xOf(maxVel) > 0.0f) || !(VelocityValues.yOf(maxVel) > 0.0f)) {
                    throw IllegalArgumentException("maximumVelocity should be a positive value. You specified=" + VelocityValues.describe(maxVel))
                }
                // Velocity is computed before the reset below, because the reset would otherwise
                // leave no samples.
                val xAcc = tracker.xTracker
                val xVal = xAcc.calculateVelocity(VelocityValues.xOf(maxVel))
                val yAcc = tracker.yTracker
                val adjusted = FloatPairs.pack(xVal, yAcc.calculateVelocity(VelocityValues.yOf(maxVel)))
                // reset both axis trackers
                xAcc.samples.fill(null, 0, xAcc.samples.size)
                xAcc.index = 0
                yAcc.samples.fill(null, 0, yAcc.samples.size)
                yAcc.index = 0
                tracker.lastTimestamp = 0L
                // trySend does not suspend, and its result is not read.
                val onFling = node.eventChannel
                if (onFling != null) {
                    // NaN on either axis is sent as 0: x NaN and y 120 gives (0, 120).
                    val vel = FloatPairs.pack(if (VelocityValues.xOf(adjusted).isNaN()) 0f else VelocityValues.xOf(adjusted), if (!VelocityValues.yOf(adjusted).isNaN()) VelocityValues.yOf(adjusted) else 0f)
                    onFling.trySend(DragStopped(vel))
                }
                Unit
            }
        }
    }
}
