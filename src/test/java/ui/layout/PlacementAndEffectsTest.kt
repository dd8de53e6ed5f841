/*
 * Runs DispatchLambda, built from a receiver, a case number and a captured value and invoked with
 * one argument, across cases for effects, placement, typefaces, graphics layers, semantics and
 * drawing. Helper d builds and invokes it in one step. Helper e passes a fresh EffectScope and
 * casts the result to EffectDisposer, so a test can dispose what an effect installed. Each test
 * then asserts on state recorded by the receiver or the scope. Robolectric supplies the Activity,
 * views, window insets and Typeface behavior.
 */
package ui.layout

import android.app.Activity
import android.graphics.Typeface
import android.view.*
import androidx.compose.ui.Modifier
import animation.*
import common.*
import font.*
import fontcache.*
import graphics.*
import intpack.IntPairs.pack
import lazyitem.*
import node.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import pack.FloatPairs
import placement.*
import runtime.*
import scaling.*
import scope.*
import semantics.*
import state.*
import typefaces.*
import unit.*
import unit.Direction.*

@RunWith(RobolectricTestRunner::class)
class PlacementAndEffectsTest {
    // Every test in this class goes through this helper.
    fun d(r: Any?, i: Int, x: Any?, p: Any?) = DispatchLambda(r, i, x).invoke(p)
    fun e(r: Any, i: Int, x: Any?) = d(r, i, x, EffectScope()) as EffectDisposer
    // The x coordinate is the upper 32 bits of position and y is the lower 32, matching pack(x,
    // y).
    val PlacedItem.xy get() = listOf((position shr 32).toInt(), position.toInt())
    fun off(x: Int, y: Int) = PackedOffset(pack(x, y))

    // Case 0 on InsetsHolder is reference counted. Only the first install puts the listener on its
    // view, and it asks for insets only if that view is attached.
    @Test fun insetsEffect() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Counts requestApplyInsets calls so the test can tell when an install asks for insets.
        class V : View(act) {
            var asks = 0
            override fun requestApplyInsets() = super.requestApplyInsets().also { asks++ }
        }
        val (v, w) = V() to V()
        act.setContentView(v)
        val h = InsetsHolder()
        // Clears lastInsets, dispatches empty insets to the view, and reports whether the holder
        // recorded them, which shows whether its listener is installed on that view.
        fun gets(x: View) = h.run { lastInsets = null; x.dispatchApplyWindowInsets(WindowInsets.Builder().build()); lastInsets != null }
        val first = e(h, 0, w) // detached: no request
        e(h, 0, w).dispose() // 2 -> 1: kept
        val second = e(h, 0, v) // count 1: no install
        // Two live installs remain. Only w, the first view, has the listener, and neither view has
        // asked for insets.
        assertEquals(listOf(2, 0, 0, true, false), listOf(h.accessCount, w.asks, v.asks, gets(w), gets(v)))
        second.dispose()
        // With both disposed the count reaches zero and w loses the listener.
        first.dispose()
        assertFalse(gets(w))
        // Starting again from zero, installing on the attached v asks for insets once and installs
        // the listener there.
        e(h, 0, v)
        assertEquals(listOf(1, true), listOf(v.asks, gets(v)))
    }

    @Test fun registrationEffects() {
        val reg = ObserverRegistry(mutableListOf("a"))
        // Case 1 appends to the observers and disposing removes the entry again, leaving the
        // original "a".
        e(reg, 1, "x").also { assertEquals(listOf("a", "x"), reg.observers) }.dispose()
        assertEquals(listOf("a"), reg.observers)
        val (set, t) = ObserverSet() to TrackedEntry()
        // Case 21 adds the entry and sets activeState to true; disposing empties the set and sets
        // it back to false.
        e(set, 21, t).also { assertEquals(setOf(t) to true, set.entries to set.activeState.getValue()) }.dispose()
        assertEquals(setOf<Any>() to false, set.entries to set.activeState.getValue())
        val host = TransitionHost()
        // Case 22 with a TaskScope receiver starts the host and returns a NoOpDisposer.
        assertTrue(d(TaskScope(), 22, host, EffectScope()) is NoOpDisposer && host.started)
        val (child, c) = TransitionHost() to ChildEntry()
        // Case 23 adds the child and disposing removes it. Case 24 disposes an entry that was
        // already present, so both lists end empty.
        e(host, 23, child).also { assertEquals(listOf(child), host.children) }.dispose()
        host.entries += c
        e(host, 24, c).dispose()
        assertEquals(0, host.children.size + host.entries.size)
    }

    @Test fun lazyGroupPlacement() {
        val (a, b) = PlacedItem(30, 20, pack(1, 1)) to PlacedItem(50, 10)
        val groups = arrayListOf(
            MeasuredLazyItem(listOf(a), intArrayOf(5, 10), true, 100, true, pack(0, 3)),
            MeasuredLazyItem(listOf(b), intArrayOf(20, 0), false, 100),
        )
        // In RTL within width 300, a ends at (6, 74) and b at (230, 0).
        d(groups, 2, ValueState(0), PlaceScope(Rtl, 300))
        assertEquals(listOf(6, 74, 230, 0), a.xy + b.xy)
        // A group flagged true whose item was never positioned fails with "position() should be
        // called first".
        val bad = arrayListOf(MeasuredLazyItem(listOf(a), intArrayOf(0, 0), true))
        val ex = assertThrows(IllegalArgumentException::class.java) { d(bad, 2, null, PlaceScope(Ltr, 0)) }.message
        assertEquals("position() should be called first", ex)
    }

    @Test fun placingItemLists() {
        val (a, b, c) = List(3) { PlacedItem(50, 5) }
        val s = PlaceScope(Ltr, 300)
        // Case 4 places the receiver's items at their fixed offsets and the captured items at
        // offsets from their lambdas. A null offset places the item at (0, 0).
        d(arrayListOf(a to off(5, 7)), 4, arrayListOf(b to { off(1, 2) }, c to null), s)
        // A null receiver and a null list place nothing, so s.placed still has three items.
        d(null, 4, null, s)
        assertEquals(listOf(a, b, c), s.placed)
        assertEquals(listOf(5, 7, 1, 2, 0, 0), a.xy + b.xy + c.xy)
        val rtl = PlaceScope(Rtl, 300)
        // Case 3 in RTL mirrors a's x offset of 5: 300 - 50 - 5 = 245, while y stays 7.
        d(listOf(a), 3, OffsetSource { { off(5, 7) } }, rtl)
        // An OffsetSource of null skips b, so rtl.placed holds only a.
        d(listOf(b), 3, OffsetSource(null), rtl)
        assertEquals(listOf(a, 245, 7), rtl.placed + a.xy)
    }

    @Test fun placingWithLayer() {
        val block: (LayerScope) -> Any? = {}
        // Cases 15 and 16 keep the item's own position (3, 4) even in RTL and attach the node's
        // layer block.
        for ((case, node) in listOf(15 to LayerModifierNode(block), 16 to GraphicsLayerNode(block))) {
            val item = PlacedItem(50, 5, pack(3, 4))
            d(item, case, node, PlaceScope(Rtl, 300))
            assertEquals(listOf(3, 4, block), item.xy + item.layerBlock)
        }
    }

    // Runs case 5 for one typeface request. The !! throws unless the result is cacheable.
    fun font(k: Int, f: Any?, w: Int, style: Int): Typeface {
        val loader = TypefaceLoader(PlatformResolver(SharedDispatch(k)))
        val r = d(loader, 5, TypefaceRequest(f, Weight(w), style), { _: Any? -> }) as TypefaceResult
        return r.typeface.takeIf { r.cacheable }!!
    }

    @Test fun platformTypeface() {
        // A null family with k 13 and DefaultFamily with k 0 both resolve a normal upright request
        // to Typeface.DEFAULT.
        for ((k, f) in listOf(13 to null, 0 to DefaultFamily)) assertSame(Typeface.DEFAULT, font(k, f, 400, 0))
        assertEquals(700, shadowOf(font(13, DefaultFamily, 700, 1)).fontDescription.style)
        // With a null family, weights and styles map to Typeface styles: bold 700 gives 1, italic
        // gives 2, and both give 3.
        assertEquals(listOf(1, 2, 3), listOf(700 to 0, 400 to 1, 700 to 1).map { (w, s) -> font(0, null, w, s).style })
        // A LoadedFamily returns its held typeface unchanged, whatever the weight and style.
        assertSame(Typeface.SERIF, font(0, LoadedFamily(TypefaceHolder(Typeface.SERIF)), 700, 1))
        // A family value of "x" is not handled, so loading throws.
        assertEquals("Could not load font", assertThrows(IllegalStateException::class.java) { font(0, "x", 400, 0) }.message)
    }

    @Test fun typefaceCacheWrite() {
        val (cache, req) = TypefaceCache() to TypefaceRequest(null, Weight.normal, 0)
        // Case 6 stores a cacheable result under its request.
        val ok = TypefaceResult(Typeface.DEFAULT, true).also { d(cache, 6, req, it) }
        // The lookup uses a copy of the request, so the key matches by value.
        assertSame(ok, cache.entries[req.copy()])
        d(cache, 6, req, TypefaceResult(Typeface.DEFAULT, false))
        // Writing a non-cacheable result removes the existing entry.
        assertEquals(0, cache.entries.size)
    }

    @Test fun indicatorScale() {
        val height = FloatState(Float.NaN)
        // Builds a layer scope with size packed as (30, h), runs case 7 at animated value 0.5, and
        // reports whether each scale shrinks along with the transform origin.
        fun scale(h: Float) = ReusableLayerScope(FloatPairs.pack(30f, h)).also {
            d(IndicatorState(IndicatorLayout(height)), 7, AnimatedValue(0.5f), it)
        }.run { listOf(scaleX < 1f, scaleY < 1f, origin) }
        val n = scale(20f)
        height.value = 40f
        // With a NaN height at size 20, and with height 40 at size 0, nothing is scaled and the
        // origin stays centered.
        assertEquals(List(2) { listOf(false, false, Origins.of(0.5f, 0.5f)) }, listOf(n, scale(0f)))
        // With height 40 at size 20, both axes shrink and the origin moves to (0.5, 3).
        assertEquals(listOf(true, true, Origins.of(0.5f, 3f)), scale(20f))
    }

    @Test fun labelledClickSemantics() {
        var clicks = 0
        // Case 8 sets a float property of 1, the label, and a primary action from the click
        // lambda.
        val r = PropertyReceiver().also { d("Open", 8, { clicks++ }, it) }.values
        assertEquals(listOf(1f, "Open"), listOf(r[Properties.floatKey], r[Properties.label]))
        val action = r[Actions.primaryAction] as LabeledAction
        // The action has no label of its own; invoking it returns true and runs the lambda once.
        assertEquals(listOf(null, true, 1), listOf(action.label, action.action!!(), clicks))
    }

    @Test fun modifierChain() {
        val (m1, m2) = List(2) { object : Modifier.Element {} }
        val node = TreeNode()
        // Case 13 sets the node's modifier to the argument followed by the captured element,
        // giving m1 then m2.
        d(node, 13, m2, m1)
        assertEquals(listOf(m1, m2), node.modifier.foldIn(listOf<Any>()) { l, e -> l + e })
        // With the empty Modifier as the argument, the result is m2 alone.
        d(node, 13, m2, Modifier)
        assertSame(m2, node.modifier)
    }

    @Test fun outlineDrawing() {
        val path = ShapePath()
        val brush = FillBrush()
        // Cases 25 and 26 take an outline or a bare path, and both draw the content first and then
        // the path with the brush.
        for ((r, case) in listOf(PathOutline(path) to 25, path to 26)) {
            val drawer = NodeDrawer().also { d(r, case, brush, it) }
            assertEquals(listOf("content", path to brush), drawer.ops)
        }
    }
}
