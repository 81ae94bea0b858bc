/*
 * Holds the message view on screen and its callbacks; dismiss removes that view from the
 * activity's content frame. DismissHandler pairs one display with the activity it is shown in.
 */
package inappdisplay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import inappmodel.DisplayCallbacks

class MessageDisplay {
    @JvmField
    var currentMessage: View? = null
    @JvmField
    var callbacks: DisplayCallbacks? = null

    fun dismiss(activity: Activity) {
        activity.findViewById<ViewGroup>(android.R.id.content).removeView(currentMessage)
    }
}

class DismissHandler(@JvmField val display: MessageDisplay, @JvmField val activity: Activity)
