/*
 * Gives one class many unrelated callback and helper roles: each constructor records a numeric
 * kind and stores the state for that role in the shared target field, and each method casts target
 * to the type its role expects. Roles include byte readers over an input stream, digest key
 * updates through a reused four-byte buffer, consent-source maps with a string encoding, drawer
 * and cascading-menu handlers, in-app message dismissal, measurement event and log routing,
 * content provider queries, and flow collection. The methods for one role work only on instances
 * built by the matching constructor.
 */
package app.delegate

import account.AccountHelper
import adapters.ImageViewHolder
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.impl.WorkDatabase

import cache.CacheKeyUpdater

import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.internal.measurement.zzr
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.navigation.NavigationView

import common.TaggedRunnable
import common.ToggleHost
import common.ToggleListener

import compat.ContextCompat

import fido.FidoClient
import fido.TaskCallback
import fidomodel.CredentialOptions

import flow.Flow
import flow.FlowCollector
import flow.ForwardingCollector
import flow.SourceFlow
import flowinternal.AbortFlowException
import flowinternal.SafeCollector

import fonts.ContentQueryWrapper

import gif.HeaderParser

import imageload.LoadCallback
import imageload.MemoryCache

import inappdisplay.DismissHandler
import inappdisplay.MessageDisplay
import inappimpl.DisplayCallbacksImpl
import inappmessaging.DismissListener
import inappmessaging.MessageLog
import inappmodel.DismissType
import inappmodel.DisplayCallbacks

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlin.coroutines.coroutineContext

import measurement.ConsentSource
import measurement.ConsentType
import measurement.EventHandler
import measurement.EventListener
import measurement.LogChannel
import measurement.LogForwarder
import measurement.Logger
import measurement.MeasurementService

import menu.CascadingPopup
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuModel
import menu.PopupInfo
import menuwidget.MenuHoverListener

import nemosofts.driving.exam.activity.LanguageActivity
import nemosofts.driving.exam.activity.MainActivity
import nemosofts.driving.exam.activity.ProfileActivity
import nemosofts.driving.exam.activity.SettingActivity
import nemosofts.driving.exam.activity.SignsActivity
import nemosofts.driving.exam.app.R
import nemosofts.driving.exam.interfaces.SuccessListener

import text.TextViewHelper

// One class serving several roles; `kind` selects the role and `target` holds its state.
class TaggedDelegate : ByteReader, CacheKeyUpdater, ToggleListener, LoadCallback, SuccessListener, DismissListener,
    com.google.android.gms.common.api.internal.RemoteCall<Any, Any>, org.chromium.net.FileChannelProvider, MenuHoverListener,
    MenuCallback, Flow<Any?>, ContentQueryWrapper, zzr, EventListener {
    /**
     * Its runtime type depends on the constructor used; calling a method meant for another kind
     * fails with a ClassCastException from its cast.
     */
    @JvmField
    var target: Any?
    @JvmField
    val kind: Int

    /**
     * Generic form for roles whose state is built elsewhere; the caller must pass a target
     * matching what that kind's methods cast to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Only the options are kept as target; accept later pairs them with the request and task it
     * receives.
     */
    constructor(client: FidoClient, target: CredentialOptions) {
        this.kind = 14
        this.target = target
    }

    /**
     * Copies the given map so that later setSource calls on this instance leave the caller's map
     * unchanged.
     */
    constructor(target: EnumMap<ConsentType, ConsentSource>) {
        this.kind = 26
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        this.target = copy
        copy.putAll(target)
    }

    constructor(workDatabase: WorkDatabase) {
        this.kind = 17;
        this.target = workDatabase;
    }

    constructor(capacity: Int) {
        this.kind = 11;
        this.target = MemoryCache(capacity)
    }

    /**
     * Kind 3 keeps the shared preferences as target; a marker file in the no-backup directory
     * tells a fresh install apart from a restore.
     */
    constructor(context: Context?) {
        this.kind = 3;
        val prefs: SharedPreferences =
            context!!.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        this.target = prefs
        val noBackupPrefs =
            File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup")
        if (!noBackupPrefs.exists()) {
            try {
                // A freshly created marker file with existing prefs means the prefs came from a backup restore.
                if (noBackupPrefs.createNewFile()) {
                    // Reads under the same lock as the synchronized clearPrefs, so the emptiness
                    // check and the clear don't interleave with another clear.
                    val empty = synchronized(this) { prefs.all.isEmpty() }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        clearPrefs()
                    }
                }
            } catch (e: IOException) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d(
                        "FirebaseMessaging",
                        "Error creating file in no backup dir: " + e.message
                    )
                }
            }
        }
    }

    constructor(textView: TextView?) {
        this.kind = 23;
        this.target = TextViewHelper(textView)
    }

    /**
     * The kind picks the initial target; any kind not listed gets a four-byte buffer, which is
     * what update writes integers into.
     */
    constructor(byt: Byte, kind: Int) {
        this.kind = kind
        this.target = when (kind) {
            5 -> AtomicLong()
            8 -> AtomicBoolean(false)
            10 -> ArrayDeque<HeaderParser>(0)
            13 -> null
            26 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            else -> ByteBuffer.allocate(4)
        }
    }

    /**
     * Kind 22 stores a suspend block that collectDefault runs against each collector.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) {
        this.kind = 22;
        this.target = block
    }

    /**
     * The provider client may be null; query then returns null and close does nothing.
     */
    constructor(context: Context, providerAuthority: Uri?) {
        this.kind = 25;
        this.target =
            context.contentResolver!!.acquireUnstableContentProviderClient(providerAuthority!!)
    }

    /**
     * A null or empty origin is rejected: the event is dropped, with an error logged only when the
     * handler has a service; otherwise it is posted to the handler's scheduler rather than handled
     * on the calling thread.
     */
    override fun onEvent(origin: String?, name: String?, params: Bundle?) {
        val target: EventHandler = target as EventHandler

        if (TextUtils.isEmpty(origin)) {
            val service: MeasurementService? = target.service
            if (service != null) {
                val logger: Logger = service.logger
                MeasurementService.checkInitialized(logger)
                logger.error.logOneArg("AppId not known when logging event", name)
                return
            }
            return
        }
        target.scheduler().post(TaggedRunnable(this, origin, name, params, 14))
    }

    /**
     * Wraps the task completion source in a callback so the service call can complete it, passing
     * the stored options along.
     */
    override fun accept(t: Any, u: Any) {
        val value = target as CredentialOptions
        val request = t as zzp
        val taskCompletionSource = u as TaskCompletionSource<*>
        val callback = TaskCallback(taskCompletionSource)
        (request.service as zzs).zzc(
            callback,
            value
        )
    }

    /**
     * The AUTO dismissal is reported only when a message is showing and callbacks exist, and it
     * must come before callbacks are cleared below, or it would be lost.
     */
    override fun onDismiss() {
        val target: DismissHandler = target as DismissHandler
        val inAppMessagingDisplayInternal: MessageDisplay = target.display
        if (inAppMessagingDisplayInternal.currentMessage != null) {
            val callbacks: DisplayCallbacks? = inAppMessagingDisplayInternal.callbacks
            if (callbacks != null) {
                (callbacks as DisplayCallbacksImpl).messageDismissed(DismissType.AUTO)
            }
        }

        val activity = target.activity
        MessageLog.debug("Dismissing fiam")
        inAppMessagingDisplayInternal.dismiss(activity)
        // Clearing both fields makes a second dismiss skip the report.
        inAppMessagingDisplayInternal.currentMessage = null
        inAppMessagingDisplayInternal.callbacks = null
    }

    /**
     * Big-endian: the first byte becomes the high byte, so bytes 0x12 then 0x34 give 0x1234.
     */
    override fun readUInt16(): Int {
        return readUInt8().toInt() shl 8 or readUInt8().toInt()
    }

    override fun close() {
        val target = target as ContentProviderClient?
        target?.release()
    }

    // Kind 21 collects the source flow until the forwarding collector aborts it; other kinds run the stored block.
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            21 -> {
                this.collect21(collector)
            }
            else -> {
                this.collectDefault(collector)
            }
        }
    }

    /**
     * A fresh sentinel per call lets the catch tell this collection's abort apart from one raised
     * by a nested or outer collection, and a mutable int holder is shared with the forwarder.
     */
    private suspend fun collect21(collector: FlowCollector<Any?>) {
        val sentinel = Any()
        val ref = kotlin.jvm.internal.Ref.IntRef()
        try {
            val forwarder = ForwardingCollector(ref, collector, sentinel, 2)
            (target as SourceFlow).collect(forwarder)
        } catch (e: AbortFlowException) {
            // Only the abort raised for this collection ends it quietly.
            if (e.owner !== sentinel) {
                throw e
            }
        }
    }

    /**
     * Wraps the downstream collector with the current coroutine context before running the stored
     * block.
     */
    private suspend fun collectDefault(collector: FlowCollector<Any?>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (target as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
        } finally {
            // Runs in finally so the wrapper is released even when the block throws or is
            // cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * A null object returns before anything is fed to the digest; otherwise the key bytes are
     * followed by the value's four big-endian bytes.
     */
    override fun update(keyBytes: ByteArray?, `object`: Any?, messageDigest: MessageDigest?) {
        val value = `object` as Int? ?: return
        messageDigest!!.update(keyBytes)
        // The buffer is shared by every call, so the lock keeps two threads from overwriting each
        // other's bytes before the digest reads them.
        synchronized(this.target as ByteBuffer) {
            (this.target as ByteBuffer).position(0)
            messageDigest.update((this.target as ByteBuffer).putInt(value).array())
        }
    }

    /**
     * Returns null both when no client was acquired and when the provider call fails remotely, so
     * callers must handle a null cursor.
     */
    override fun query(uri: Uri?, projection: Array<String>?, arguments: Array<String>?): Cursor? {
        val client = target as ContentProviderClient? ?: return null
        try {
            return client.query(uri, projection, "query = ?", arguments, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; it stops at end of stream and
     * returns the count actually read.
     */
    @Throws(IOException::class)
    override fun readBytes(length: Int, buffer: ByteArray): Int {
        var j = 0
        var count = 0
        while (j < length) {
            count = (this.target as InputStream).read(buffer, j, length - j)
            if (count == -1) {
                break
            }
            j += count
        }
        // End of file is raised only when nothing was read; a partial read returns its count, and
        // length 0 returns 0 since count stays 0.
        return if (j == 0 && count == -1) {
            throw EndOfFileException()
        } else j
    }

    /**
     * Returns false only when the view's context is null; every other selection, including an
     * unmatched id, closes the drawer and returns true.
     */
    override fun onMenuItemSelected(menu: MenuModel, menuItem: MenuItem): Boolean {
        val activity: MainActivity =
            (this.target as NavigationView).context as MainActivity? ?: return false
        when (menuItem.itemId) {
            R.id.nav_translation -> {
                activity.startActivity(
                    Intent(
                        activity, LanguageActivity::class.java
                    )
                )
            }
            R.id.nav_road_signs -> {
                activity.startActivity(
                    Intent(
                        activity, SignsActivity::class.java
                    )
                )
            }
            R.id.nav_profile -> {
                activity.startActivity(
                    Intent(
                        activity, ProfileActivity::class.java
                    )
                )
            }
            R.id.nav_settings -> {
                activity.startActivity(
                    Intent(
                        activity, SettingActivity::class.java
                    )
                )
            }
            R.id.nav_login -> {
                activity.loginHandler.handleLogin()
            }
        }
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawers()
        return true
    }

    @Throws(FileNotFoundException::class)
    override fun getChannel(): FileChannel {
        return FileInputStream(this.target as File).channel
    }

    /**
     * Removes only messages tokened with this menu, which cancels the delayed submenu open posted
     * by onItemHoverEnter.
     */
    override fun onItemHoverExit(menu: MenuModel, menuItem: MenuItem) {
        val handler = (this.target as CascadingPopup).handler
        handler.removeCallbacksAndMessages(menu)
    }

    override fun readUInt8(): Short {
        val value = (target as InputStream).read()
        if (value != -1) {
            return value.toShort()
        } else {
            throw EndOfFileException()
        }
    }

    override fun onMenuModeChange(menu: MenuModel) {
    }


    override fun onItemHoverEnter(menu: MenuModel, menuItemImpl: MenuEntry) {
        val popup: CascadingPopup = this.target as CascadingPopup

        // A null token removes every pending callback, so at most one delayed open is queued at a
        // time.
        popup.handler.removeCallbacksAndMessages(null);

        var index: Int = -1;
        for (i in popup.showingMenus.indices) {
            if (menu == popup.showingMenus[i].menu) {
                index = i;
                break;
            }
        }

        // A menu that is not among the showing popups gets no delayed action.
        if (index == -1) {
            return;
        }

        // Null when the hovered menu is the last one showing.
        var nextMenu: PopupInfo? = null
        if (index + 1 < popup.showingMenus.size) {
            nextMenu = popup.showingMenus[index + 1]
        }

        // Opens the hovered submenu after a short delay.
        val runnable = TaggedRunnable(this, nextMenu, menuItemImpl, menu, 5)
        // The menu is passed as the token so a later hover exit for that menu can cancel this
        // runnable.
        popup.handler.postAtTime(runnable, menu, SystemClock.uptimeMillis() + 200);
    }

    /**
     * Commits synchronously, so the preferences are empty when this returns.
     */
    @Synchronized
    fun clearPrefs() {
        (target as SharedPreferences).edit().clear().commit()
    }

    /**
     * A result of "1" with response "1" shows the raw text, a result of "1" with any other
     * response shows nothing, and any other result shows the connection error; onRequestFinished
     * runs in every case.
     */
    override fun onEnd(result: String?, response: String?, resultRaw: String?) {
        val target = target as AccountHelper
        if (result == "1") {
            if (response == "1") {
                Toast.makeText(
                    target.activity!!, resultRaw, Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                target.activity!!,
                target.activity!!.getString(R.string.err_server_not_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
        target.onRequestFinished()
    }

    override fun onError() {
        (this.target as ImageViewHolder).loadingView.visibility = View.GONE
    }

    /**
     * Opens the progress dialog that onEnd's onRequestFinished call follows.
     */
    override fun onStart() {
        val dialog = (this.target as AccountHelper).progressDialog
        dialog.show()
    }

    override fun onSuccess() {
    }

    /**
     * Drops the parser's data and header before pooling so pooled parsers hold no old buffers; the
     * lock guards the deque, which is not thread-safe.
     */
    @Synchronized
    fun recycle(parser: HeaderParser) {
        parser.data = null
        parser.header = null
        (target as ArrayDeque<HeaderParser>).offer(parser)
    }

    override fun onToggle(enabled: Boolean) {
        val host = target as ToggleHost
        host.dispatcher.dispatch(host.source, enabled)
    }

    // Maps a numeric consent source code to its source.
    fun setSourceFromCode(type: ConsentType, code: Int) {
        // Both -20 and 0 map to API, and any unlisted code, such as 5, maps to UNSET; for example
        // code 30 stores INITIALIZATION.
        val source: ConsentSource = when (code) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (target as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    fun setSource(type: ConsentType, source: ConsentSource) {
        (target as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * A negative count returns 0 without touching the stream.
     */
    override fun skip(byteCount: Long): Long {
        val stream = target as InputStream?
        var remaining: Long
        var skipped: Long
        if (byteCount < 0L) {
            return 0L
        } else {
            remaining = byteCount
            while (remaining > 0L) {
                skipped = stream!!.skip(remaining)
                // When skip makes no progress, one byte is read to find out whether the stream has
                // ended; if it hasn't, that byte counts as skipped.
                if (skipped <= 0L) {
                    if (stream.read() == -1) {
                        break
                    }
                    skipped = 1L
                }
                remaining -= skipped
            }
            // Returns the bytes actually skipped: asking for 10 with 4 left skips 4, then the
            // probe read hits the end, so 4 is returned.
            return byteCount - remaining
        }
    }

    override fun toString(): String {
        return when (kind) {
            // A leading "1" is followed by one code per consent type in enum order, with missing
            // entries written as UNSET's code, so the string's length tracks the number of types.
            26 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var source = (target as EnumMap<*, *>)[type] as ConsentSource?
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.code)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    override fun zza(level: Int, str: String, list: List<Any?>, isService: Boolean, isRemote: Boolean) {
        val service = (this.target as LogForwarder).host
        service as MeasurementService
        val logger = service.logger
        val channel: LogChannel

        MeasurementService.checkInitialized(logger);
        // Level 1 goes to debug, 2 to an error channel, 4 to verbose, 5 to a warning channel, and
        // any other level, 3 included, to info.
        when (level - 1) {
            0 -> {
                channel = logger.debug
            }
            1 -> {
                // For errors and warnings the service flag wins over the remote flag; a
                // non-service, non-remote call uses the local channel.
                channel = if (isService) {
                    logger.serviceError
                } else if (!isRemote) {
                    logger.localError
                } else {
                    logger.error
                }
            }
            3 -> {
                channel = logger.verbose
            }
            4 -> {
                channel = if (isService) {
                    logger.serviceWarning
                } else if (!isRemote) {
                    logger.localWarning
                } else {
                    logger.warning
                }
            }
            else -> {
                channel = logger.info
            }
        }

        // Lists of one to three elements pass their values as arguments; an empty list or one
        // longer than three logs only the message.
        when (list.size) {
            1 -> channel.logOneArg(str, list[0])
            2 -> channel.logTwoArgs(list[0], str, list[1])
            3 -> channel.logThreeArgs(str, list[0], list[1], list[2])
            else -> channel.log(str)
        }
    }

}
