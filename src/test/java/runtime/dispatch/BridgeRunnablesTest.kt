/*
 * The tests run CallbackRunnable and TaskRunnable, which mostly pick one hand-off by a trailing
 * case index and perform it when run. The cases cover WebView callbacks sent over a recording
 * messenger, surface sync, transport scheduling, view and fragment effects, UI and SDK hand-offs,
 * metadata parsing and error relaying. Robolectric supplies the Android classes, and each check
 * reads only state that the test objects record.
 */
package runtime.dispatch

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.http.*
import android.os.Message
import android.view.*
import android.webkit.*
import android.widget.FrameLayout
import android.window.SurfaceSyncGroup
import androidx.fragment.app.*
import com.adapty.internal.crossplatform.*
import com.adapty.internal.crossplatform.ui.*
import com.adapty.ui.internal.cache.SingleMediaHandler
import com.appsflyer.internal.*
import common.ResultRelay
import delivery.*
import java.util.logging.Filter
import java.util.regex.Pattern
import messaging.*
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import persistence.EventStore
import scheduling.DefaultScheduler
import shared.ScheduleCallback
import transport.*
import video.SurfaceSyncHelper
import webcompat.ResourceErrorCompat
import webview.*

@RunWith(RobolectricTestRunner::class)
class BridgeRunnablesTest {
    // A getter, so each use fetches the application of the test that is running.
    private val ctx get() = RuntimeEnvironment.getApplication()

    // One class serves as both request types, so the same instance fits the certificate and
    // resource request cases; every getter returns a fixed empty value.
    private class Req : ClientCertRequest(), WebResourceRequest {
        override fun getUrl() = null
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = null
        override fun getRequestHeaders() = null
        override fun getKeyTypes() = null
        override fun getPrincipals() = null
        override fun getHost() = null
        override fun getPort() = 0
        override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}
        override fun ignore() {}
        override fun cancel() {}
    }

    @Test
    fun webViewCallbacks() {
        val codec = TableCodec()
        val sent = ArrayList<Any>()
        // Records the last segment of the channel name plus the decoded argument list, then
        // replies with an empty encoded list so that every send gets an answer.
        val messenger = Messenger { channel, msg, reply ->
            sent.add(listOf(channel.substringAfterLast('.')) + codec.decodeMessage(msg) as List<*>)
            reply?.reply(codec.encodeMessage(emptyList<Any>()))
        }
        val api = WebViewClientProxyApi(ProxyApiRegistrar(messenger, codec))
        val c = CompatWebViewClient(api)
        val p = PlatformWebViewClient(api)
        val v = WebView(ctx)
        val r = Req()
        val resp = WebResourceResponse(null, null, null)
        val m = Message.obtain()
        val h = object : SslErrorHandler() {}
        val ssl = SslError(0, SslCertificate("a", "b", "", ""), "u")
        val ce = ResourceErrorCompat(-2, "x")
        val e = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "x"
        }
        // Channel method, then 4 CallbackRunnable or 5 TaskRunnable args.
        val cases = listOf(
            listOf("onReceivedClientCertRequest", c, v, r, 2),
            listOf("onRequestLoading", c, v, r, 3),
            listOf("onReceivedClientCertRequest", p, v, r, 4),
            listOf("onRequestLoading", p, v, r, 5),
            listOf("onReceivedRequestErrorCompat", c, v, r, ce, 1),
            listOf("onReceivedHttpError", c, v, r, resp, 2),
            listOf("onFormResubmission", c, v, m, m, 3),
            listOf("onReceivedSslError", c, v, h, ssl, 4),
            listOf("onFormResubmission", p, v, m, m, 5),
            listOf("onReceivedSslError", p, v, h, ssl, 6),
            listOf("onReceivedRequestError", p, v, r, e, 7),
            listOf("onReceivedHttpError", p, v, r, resp, 8),
        )
        for (a in cases) {
            if (a.size == 5) CallbackRunnable(a[1], a[2], a[3], a[4] as Int).run() else TaskRunnable(a[1], a[2], a[3], a[4], a[5] as Int).run()
        }
        // sent must equal the cases without their index, in the same order, so each case sends
        // exactly one message with its arguments in the listed order.
        assertEquals(cases.map { it.dropLast(1) }, sent)
    }

    // Records each applied transaction and returns the given group; a null group makes group
    // creation fail.
    private class FakeRoot(val group: SurfaceSyncGroup?) : AttachedSurfaceControl {
        val applied = ArrayList<Any>()
        override fun buildReparentTransaction(c: SurfaceControl) = null
        override fun applyTransactionOnDraw(t: SurfaceControl.Transaction) = applied.add(t)
        override fun getOrCreateSurfaceSyncGroup() = group
    }

    @Test
    fun surfaceSync() {
        fun view(root: AttachedSurfaceControl?) = object : SurfaceView(ctx) {
            override fun getRootSurfaceControl() = root
        }
        var runs = 0
        val r = Runnable { runs++ }
        val helper = SurfaceSyncHelper()
        // Without a root surface control, case 6 does nothing: no group is made and the runnable
        // does not run.
        CallbackRunnable(helper, view(null), r, 6).run()
        assertEquals(null to 0, helper.syncGroup to runs)
        val root = FakeRoot(SurfaceSyncGroup("c"))
        CallbackRunnable(helper, view(root), r, 6).run()
        assertNotNull(helper.syncGroup)
        assertEquals(1 to 1, runs to root.applied.size)
        val failing = FakeRoot(null)
        // A root that gives no group throws IllegalStateException before the runnable runs or
        // anything is applied; runs stays at 1 from the earlier call.
        assertThrows(IllegalStateException::class.java) { CallbackRunnable(helper, view(failing), r, 6).run() }
        assertEquals(1 to 0, runs to failing.applied.size)
    }

    @Test
    fun transportEventScheduling() {
        val logs = ArrayList<String>()
        // The filter returns false, so records are captured but never published; it is cleared at
        // the end because LOGGER is static.
        DefaultScheduler.LOGGER.filter = Filter { logs.add(it.message); false }
        val store = EventStore()
        // bad maps to a plain object rather than a backend.
        val backends = BackendRegistry(mapOf("cct" to DecoratingBackend("cct", mapOf("sdk" to "1")), "bad" to Any()))
        val scheduler = DefaultScheduler(backends, store)
        val results = ArrayList<Exception?>()
        for (name in listOf("cct", "x", "bad")) {
            CallbackRunnable(scheduler, TransportContext(name), ScheduleCallback { results.add(it) }, TransportEvent("hi")).run()
        }
        DefaultScheduler.LOGGER.filter = null
        // Only the cct event is stored, with the decorating backend's sdk entry merged into its
        // metadata.
        assertEquals(listOf(TransportContext("cct") to TransportEvent("hi", mapOf("sdk" to "1"))), store.persisted)
        assertEquals("Transport backend 'x' is not registered", logs[0])
        // The missing backend and the failing cast each log exactly once.
        assertTrue(logs.size == 2 && logs[1].startsWith("Error scheduling event "))
        assertEquals(listOf(null, logs[0]), results.take(2).map { it?.message })
        // The callback gets null on success, then the not-registered error, then the
        // ClassCastException from the bad backend.
        assertTrue(results.size == 3 && results[2] is ClassCastException)
    }

    @Test
    fun fragmentEffects() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val box = FrameLayout(a)
        a.setContentView(box)
        val child = View(a)
        box.addView(child)
        // startViewTransition keeps the removed child attached as a disappearing view until its
        // transition ends.
        box.startViewTransition(child)
        box.removeView(child)
        val op = e_2(EffectInfo(EffectController()))
        CallbackRunnable(box, child, op, 8).run()
        // After case 8 the child has no parent and the operation reports completion.
        assertTrue(child.parent == null && op.completed)

        val (fIn, fOut) = Fragment() to Fragment()
        // With true, case 9 reads the second fragment; with false, in the next run, it reads the
        // first.
        CallbackRunnable(C0_2(fIn), C0_2(fOut), l_2(true), 9).run()
        assertEquals(0 to 1, fIn.reads to fOut.reads)
        CallbackRunnable(C0_2(fIn), C0_2(fOut), l_2(false), 9).run()
        assertEquals(1 to 1, fIn.reads to fOut.reads)

        val v = View(a)
        box.addView(v)
        v.layout(10, 20, 110, 70)
        val at = IntArray(2).also { box.getLocationOnScreen(it) }
        val rect = Rect()
        // Case 10 fills rect with the view's bounds on screen: its layout of 10, 20, 110, 70
        // shifted by the box's screen origin.
        CallbackRunnable(null, v, rect, 10).run()
        assertEquals(Rect(at[0] + 10, at[1] + 20, at[0] + 110, at[1] + 70), rect)
    }

    @Test
    fun adaptyAndAppsFlyerHandOffs() {
        val a = AdaptyUiActivity()
        val got = ArrayList<Any?>()
        CallbackRunnable(a, "view-1", CrossplatformUiHelper.Callback { got.add(it) }, 12).run()
        val helper = CrossplatformUiHelper()
        val listener = object : AdaptyUiDialog.Listener {}
        // TaskRunnable case 10 shows a dialog on the helper with the given listener.
        TaskRunnable(helper, listener, AdaptyUiDialogConfig(), a, 10).run()
        assertSame(listener, helper.lastDialog!!.listener)
        // Case 13 passes the third lambda a successful Result holding img.
        CallbackRunnable(SingleMediaHandler("img"), { _: Any? -> }, { r: Any? -> got += r }, 13).run()
        // Case 9 runs the purchase through the call handler, and the callback gets a map with the
        // product id and paid set to false.
        TaskRunnable(a, MakePurchaseArgs("pro"), ResultCallback { got.add(it) }, AdaptyCallHandler(), 9).run()
        assertEquals(listOf("view-1", Result.success("img"), mapOf("productId" to "pro", "paid" to false)), got)

        val sdk = AFa1zSDK()
        // Case 14 hands the intent to the SDK object, which keeps it as lastIntent.
        CallbackRunnable(sdk, ctx, Intent("open"), 14).run()
        assertEquals("open", sdk.lastIntent!!.action)
        // Case 15 logs the message exactly once, under the tag read below.
        CallbackRunnable(AFc1dSDK(), RuntimeException("t"), "boom", 15).run()
        assertEquals("boom", ShadowLog.getLogsForTag("AppsFlyer").single().msg)
        val task = AFi1iSDK()
        var doneFirst = false
        // The runnable reads task.done when it runs, so doneFirst shows that case 16 runs it only
        // after the task has finished.
        CallbackRunnable(AFj1zSDK(), task, Runnable { doneFirst = task.done }, 16).run()
        assertTrue(doneFirst)
    }

    @Test
    fun tikaMetadata() {
        // A pattern mapped to a name stores group 1 under that name. A pattern mapped to an empty
        // name takes the key from group 1 and the value from group 2, as Author=Bob shows.
        val parser = ExternalParser(mapOf(Pattern.compile("^Title: (.*)$") to "title", Pattern.compile("^(\\w+)=(.*)$") to ""))
        val metadata = Metadata()
        CallbackRunnable(parser, "Title: Hello\nAuthor=Bob\n".byteInputStream(), metadata, 18).run()
        assertEquals("Hello" to "Bob", metadata.get("title") to metadata.get("Author"))
    }

    @Test
    fun errorRelay() {
        val leaf = ResultRelay()
        // With no case index, the outer relay passes the code, message and details on to leaf,
        // which records them details first.
        TaskRunnable(ResultRelay(leaf), "E_FAIL", "boom", mapOf("k" to 1)).run()
        assertEquals(listOf(mapOf("k" to 1), "E_FAIL", "boom"), leaf.lastError)
    }
}
