/*
 * Declares a dismissal callback and a debug logger under the FIAM.Display tag.
 */
package inappmessaging

import android.util.Log

interface DismissListener {
    fun onDismiss()
}

object MessageLog {
    fun debug(message: String) {
        Log.d("FIAM.Display", message)
    }
}
