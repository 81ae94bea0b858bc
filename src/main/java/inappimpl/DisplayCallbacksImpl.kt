/*
 * Logs each dismissal with its type under FIAM.Display, e.g. "Message dismissed: AUTO".
 */
package inappimpl

import inappmessaging.MessageLog
import inappmodel.DismissType
import inappmodel.DisplayCallbacks

class DisplayCallbacksImpl : DisplayCallbacks {
    override fun messageDismissed(type: DismissType) {
        MessageLog.debug("Message dismissed: $type")
    }
}
