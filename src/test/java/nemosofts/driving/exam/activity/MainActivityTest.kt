/*
 * Drives MainActivity's navigation drawer under Robolectric: pick opens the drawer, fires a menu
 * item and steps the close animation, and the tests then check the started activity, the drawer,
 * the progress dialog and the toasts. Sign-in runs on a background thread against a local HTTP
 * server, or none, so awaitToast keeps idling the main looper until the posted answer has produced
 * a toast.
 */
package nemosofts.driving.exam.activity

import android.os.Looper
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import nemosofts.driving.exam.app.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LoginServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)

    private fun pick(id: Int) {
        drawer.openDrawer(Gravity.START, false)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        // Nothing draws here, so the drawer's slide is stepped by hand.
        repeat(40) {
            // Forty steps of 20 ms give 800 ms of looper time, each followed by computeScroll to
            // move the drawer along.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
    }

    // Waits for the sign-in thread's answer to reach the main thread.
    private fun awaitToast(): String {
        // Gives up after 10 seconds, so a lost answer fails the test instead of hanging it.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun profileOpensProfileAndClosesDrawer() {
        pick(R.id.nav_profile)
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
    }

    @Test
    fun loginToastsServerMessage() {
        LoginServer.start("Signed in")
        try {
            pick(R.id.nav_login)
            // The dialog must already show, since the request runs off the main thread and its
            // answer waits in the looper until awaitToast idles it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertEquals("Signed in", awaitToast())
            // Once the answer is handled the dialog is gone again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            // Stopped in finally so the fixed port is free for later tests even when an assertion
            // fails.
            LoginServer.stop()
        }
    }

    @Test
    fun loginWithoutServerToastsNotConnected() {
        // With nothing listening the connection fails, AccountHelper falls back to result "0", and
        // the not-connected text is toasted.
        pick(R.id.nav_login)
        assertEquals(activity.getString(R.string.err_server_not_connected), awaitToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
