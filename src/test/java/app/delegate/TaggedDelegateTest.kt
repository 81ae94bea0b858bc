/*
 * Exercises TaggedDelegate, whose constructor arguments pick its role, under Robolectric: each
 * test builds one over a target and checks a visible effect, such as log lines read back through
 * ShadowLog, main-looper tasks stepped through shadowOf, digests, reads or menu state. Coroutine
 * code runs through the run helper with no dispatcher, so it must finish without truly suspending.
 * Shared fields are rebuilt for each test, as JUnit makes a new instance per test method.
 */
package app.delegate

import adapters.ImageViewHolder
import android.app.Activity
import android.content.ContentProviderClient
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import common.ToggleHost
import fido.FidoClient
import fidomodel.CredentialOptions
import flow.FlowCollector
import flowinternal.SafeCollector
import gif.HeaderParser
import inappdisplay.*
import inappimpl.DisplayCallbacksImpl
import measurement.*
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.FontsProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.Duration
import java.util.ArrayDeque
import java.util.EnumMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class TaggedDelegateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Renders each captured entry as its priority number and message, e.g. "4 Logging event: app,
     * purchase, null" for Log.INFO.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { "${it.type} ${it.msg}" }

    /**
     * Starts the block with no dispatcher and rethrows any failure; if the block suspends without
     * resuming, result stays null and the !! throws, so only blocks that complete at once fit.
     */
    private fun run(block: suspend () -> Unit) {
        var result: Result<Unit>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        result!!.getOrThrow()
    }

    /**
     * The value present at the first construction is wiped, but one written afterwards survives
     * the second construction, so clearing happens only on the first.
     */
    @Test
    fun restoredPrefsAreClearedOncePerInstall() {
        val prefs = context.getSharedPreferences("com.google.android.gms.appid", 0)
        prefs.edit().putString("token", "restored").commit()
        TaggedDelegate(context)
        assertTrue(prefs.all.isEmpty())
        prefs.edit().putString("token", "new").commit()
        TaggedDelegate(context)
        assertEquals("new", prefs.getString("token", null))
    }

    /**
     * The copy must not share the map: the later AD_STORAGE change shows only in settings' string,
     * and the MANIFEST change, code '2', only in the copy's.
     */
    @Test
    fun consentSettingsCopyAndEncode() {
        val settings = TaggedDelegate(0.toByte(), 26)
        settings.setSourceFromCode(ConsentType.AD_STORAGE, -30)
        settings.setSourceFromCode(ConsentType.ANALYTICS_STORAGE, 0)
        @Suppress("UNCHECKED_CAST")
        val copy = TaggedDelegate(settings.target as EnumMap<ConsentType, ConsentSource>)
        settings.setSourceFromCode(ConsentType.AD_STORAGE, 7)
        copy.setSource(ConsentType.ANALYTICS_STORAGE, ConsentSource.MANIFEST)
        assertEquals("101", settings.toString())
        assertEquals("142", copy.toString())
    }

    /**
     * Wraps an EventHandler with a real Logger and a main-looper Handler, so a logged event stays
     * pending until the looper is stepped.
     */
    private val events = TaggedDelegate(EventHandler(MeasurementService(Logger()), Handler(Looper.getMainLooper())), 0)

    /**
     * Nothing is logged before looper.idle runs the posted task, which shows the event goes
     * through the scheduler and not inline.
     */
    @Test
    fun eventsWithOriginAreLoggedOnTheScheduler() {
        events.onEvent("app", "purchase", null)
        assertEquals(listOf<String>(), logs("Measurement"))
        looper.idle()
        assertEquals(listOf("${Log.INFO} Logging event: app, purchase, null"), logs("Measurement"))
    }

    @Test
    fun eventWithoutOriginIsDroppedWithAnError() {
        events.onEvent("", "purchase", null)
        assertTrue(looper.isIdle)
        assertEquals(listOf("${Log.ERROR} AppId not known when logging event: purchase"), logs("Measurement"))
    }

    @Test
    fun logLevelsAndArgumentsReachTheirChannels() {
        val forwarder = TaggedDelegate(LogForwarder(MeasurementService(Logger())), 0)
        forwarder.zza(1, "none", listOf(), false, true)
        forwarder.zza(2, "one", listOf("a"), true, true)
        forwarder.zza(3, "two", listOf("a", "b"), false, false)
        forwarder.zza(4, "three", listOf("a", "b", "c"), false, true)
        forwarder.zza(5, "four", listOf("a", "b", "c", "d"), false, false)
        assertEquals(
            listOf(
                "${Log.DEBUG} none", "${Log.ERROR} one: a", "${Log.INFO} two: a, b",
                "${Log.VERBOSE} three: a, b, c", "${Log.WARN} four"
            ),
            logs("Measurement")
        )
    }

    @Test
    fun fidoRegistrationCompletesWithServiceAnswer() {
        val challenge = byteArrayOf(1, 2, 3)
        val source = FidoClient(zzp(zzs())).register(CredentialOptions("example.org", challenge))
        assertSame(challenge, source.task.result)
    }

    @Test
    fun autoDismissRemovesShownMessageAndNotifies() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val message = View(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(message)
        val display = MessageDisplay()
        display.currentMessage = message
        display.callbacks = DisplayCallbacksImpl()
        val dismiss = TaggedDelegate(DismissHandler(display, activity), 0)
        dismiss.onDismiss()
        assertNull(message.parent)
        assertNull(display.currentMessage)
        assertNull(display.callbacks)
        display.callbacks = DisplayCallbacksImpl()
        dismiss.onDismiss()
        assertNull(display.callbacks)
        val debug = "${Log.DEBUG} Dismissing fiam"
        assertEquals(listOf("${Log.DEBUG} Message dismissed: AUTO", debug, debug), logs("FIAM.Display"))
    }

    @Test
    fun headerReadsBigEndianAndShortReads() {
        val reader = TaggedDelegate(ByteArrayInputStream(byteArrayOf(0x12, 0x34, -1, 7, 8)), 0)
        assertEquals(0x1234, reader.readUInt16())
        assertEquals(255.toShort(), reader.readUInt8())
        val buffer = ByteArray(4)
        assertEquals(2, reader.readBytes(4, buffer))
        assertArrayEquals(byteArrayOf(7, 8, 0, 0), buffer)
        assertThrows(EndOfFileException::class.java) { reader.readBytes(4, buffer) }
        assertThrows(EndOfFileException::class.java) { reader.readUInt8() }
    }

    @Test
    fun skipStopsAtEndAndIgnoresNegativeCounts() {
        val reader = TaggedDelegate(ByteArrayInputStream(byteArrayOf(1, 2, 3)), 0)
        assertEquals(0L, reader.skip(-5))
        assertEquals(1L, reader.skip(1))
        assertEquals(2L, reader.skip(10))
    }

    @Test
    fun fontsQueryReturnsMatchingRowsAndReleases() {
        Robolectric.setupContentProvider(FontsProvider::class.java, "fonts.test")
        val uri = Uri.parse("content://fonts.test")
        val fonts = TaggedDelegate(context, uri)
        val cursor = fonts.query(uri, arrayOf("weight"), arrayOf("Roboto"))!!
        // Reads column 0 of each row until moveToNext gives false.
        val weights = generateSequence { if (cursor.moveToNext()) cursor.getInt(0) else null }.toList()
        assertEquals(listOf(400, 700), weights)
        fonts.close()
        assertTrue(shadowOf(fonts.target as ContentProviderClient).isReleased)
        assertNull(TaggedDelegate(context, Uri.parse("content://none")).query(uri, null, arrayOf("Roboto")))
    }

    @Test
    fun takeTwoStopsTheSourceQuietly() {
        val got = ArrayList<Any?>()
        // The block runs with the collector as receiver and emits three values.
        val source = TaggedDelegate { emit(1); emit(2); emit(3) }
        run {
            TaggedDelegate(source, 21).collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    got.add(value)
                }
            })
        }
        assertEquals(listOf<Any?>(1, 2), got)
    }

    @Test
    fun emissionAfterReleaseFails() {
        var leaked: FlowCollector<Any?>? = null
        val collector = object : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {}
        }
        run { TaggedDelegate { leaked = this }.collect(collector) }
        assertTrue(leaked is SafeCollector)
        assertThrows(IllegalStateException::class.java) { run { leaked!!.emit(1) } }
    }

    @Test
    fun cacheKeyAddsKeyAndValueOrNothing() {
        val key = TaggedDelegate(0.toByte(), 0)
        val digest = MessageDigest.getInstance("SHA-256")
        key.update(byteArrayOf(9), 0x01020304, digest)
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(byteArrayOf(9, 1, 2, 3, 4)), digest.digest())
        key.update(byteArrayOf(9), null, digest)
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest())
    }

    @Test
    fun uploadChannelReadsTheFile() {
        val file = File.createTempFile("upload", ".bin")
        file.writeBytes(byteArrayOf(5, 6, 7))
        val buffer = ByteBuffer.allocate(8)
        TaggedDelegate(file, 0).getChannel().use { it.read(buffer) }
        assertArrayEquals(byteArrayOf(5, 6, 7), buffer.array().copyOf(buffer.position()))
    }

    /**
     * Shared hover fixture: the hovered menu records each performed item through its callback.
     */
    private val popup = CascadingPopup()
    private val hovered = MenuModel()
    private val hover = TaggedDelegate(popup, 0)
    private val performed = ArrayList<MenuItem>()

    /**
     * Opens the hovered menu and one menu after it, then hovers an item that has a submenu, which
     * schedules opening that submenu.
     */
    private fun hoverMore() {
        hovered.callback = object : MenuCallback {
            override fun onMenuItemSelected(menu: MenuModel, menuItem: MenuItem) = performed.add(menuItem)
            override fun onMenuModeChange(menu: MenuModel) {}
        }
        popup.showingMenus.add(PopupInfo(hovered))
        popup.showingMenus.add(PopupInfo(MenuModel()))
        hover.onItemHoverEnter(hovered, MenuBuilder(context).addSubMenu("More").item)
    }

    @Test
    fun hoverOpensSubmenuAfterDelay() {
        hoverMore()
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(listOf<MenuItem>(), performed)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals("More", performed.single().title)
        assertEquals(1, popup.showingMenus.size)
    }

    @Test
    fun hoverExitCancelsSubmenu() {
        hoverMore()
        hover.onItemHoverExit(hovered, MenuBuilder(context).add("x"))
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(listOf<MenuItem>(), performed)
        assertEquals(2, popup.showingMenus.size)
    }

    @Test
    fun loadErrorHidesLoadingView() {
        val holder = ImageViewHolder(View(context))
        TaggedDelegate(holder, 0).onError()
        assertEquals(View.GONE, holder.loadingView.visibility)
    }

    @Test
    fun recycledParserIsClearedAndPooled() {
        val pool = TaggedDelegate(0.toByte(), 10)
        val parser = HeaderParser()
        parser.data = ByteBuffer.allocate(1)
        parser.header = ByteArray(1)
        pool.recycle(parser)
        assertNull(parser.data)
        assertNull(parser.header)
        assertSame(parser, (pool.target as ArrayDeque<*>).peek())
    }

    @Test
    fun toggleReachesHostListeners() {
        val host = ToggleHost("switch")
        val heard = ArrayList<Pair<Any?, Boolean>>()
        host.dispatcher.register { source, enabled -> heard.add(source to enabled) }
        TaggedDelegate(host, 0).onToggle(true)
        assertEquals(listOf<Pair<Any?, Boolean>>("switch" to true), heard)
    }
}
