/*
 * Runs the sign-in request: handleLogin calls the listener's onStart on the calling thread, then a
 * new thread fetches server_url plus "login" and posts onEnd to the main looper with the answer.
 * onRequestFinished dismisses the dialog, which the constructor builds from the activity, so a
 * null activity throws there.
 */
package account

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.nemosofts.material.ProgressDialog
import app.delegate.TaggedDelegate
import nemosofts.driving.exam.app.R
import nemosofts.driving.exam.interfaces.SuccessListener
import org.json.JSONObject
import java.net.URL

class AccountHelper(@JvmField val activity: Activity?) {
    @JvmField
    val progressDialog = ProgressDialog(activity!!)

    fun handleLogin() {
        val listener: SuccessListener = TaggedDelegate(this, 1)
        listener.onStart()
        val url = activity!!.getString(R.string.server_url) + "login"
        val main = Handler(Looper.getMainLooper())
        Thread {
            // An unreachable server or an unreadable answer counts as not connected.
            val answer = try {
                val json = JSONObject(URL(url).readText())
                // A missing message gives an empty string, while a missing result or response
                // throws into the catch.
                arrayOf<String?>(json.getString("result"), json.getString("response"), json.optString("message"))
            } catch (e: Exception) {
                arrayOf<String?>("0", null, null)
            }
            main.post { listener.onEnd(answer[0], answer[1], answer[2]) }
        }.start()
    }

    fun onRequestFinished() {
        progressDialog.dismiss()
    }
}
