/*
 * Holds small callback types: TaggedRunnable casts its three untyped arguments by kind, trimming a
 * CascadingPopup's open menus and performing a hovered submenu item (5) or logging an event
 * through an EventHandler (14), and does nothing for other kinds. ToggleDispatcher calls every
 * registered listener, in registration order, with the source and flag.
 */
package common

import android.os.Bundle
import android.view.MenuItem
import app.delegate.TaggedDelegate
import measurement.EventHandler
import menu.CascadingPopup
import menu.MenuModel

// Like TaggedDelegate, `kind` selects what the runnable does with its three arguments.
class TaggedRunnable(
    private val owner: TaggedDelegate,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                // The menus from the one after the hovered menu onwards close before its submenu opens.
                val menus = (owner.target as CascadingPopup).showingMenus
                val index = menus.indexOf(a)
                // With menus [P0, P1] and a = P1, index 1 clears P1 and leaves P0; an a not in the
                // list gives -1 and clears nothing.
                if (index >= 0) menus.subList(index, menus.size).clear()
                val item = b as MenuItem
                if (item.isEnabled && item.hasSubMenu()) (c as MenuModel).performItemAction(item)
            }
            14 -> (owner.target as EventHandler).logEvent(a as String?, b as String?, c as Bundle?)
        }
    }
}

interface ToggleListener {
    fun onToggle(enabled: Boolean)
}

class ToggleHost(@JvmField val source: Any?) {
    @JvmField
    val dispatcher = ToggleDispatcher()
}

class ToggleDispatcher {
    private val listeners = ArrayList<(Any?, Boolean) -> Unit>()

    fun register(listener: (Any?, Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun dispatch(source: Any?, enabled: Boolean) {
        for (listener in listeners) listener(source, enabled)
    }
}
