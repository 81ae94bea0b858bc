/*
 * Models popup menus: MenuModel hands a chosen item to its callback and gives false when no
 * callback is set. CascadingPopup keeps its open menus in order, together with a main-looper
 * Handler.
 */
package menu

import android.os.Handler
import android.os.Looper
import android.view.MenuItem

typealias MenuEntry = MenuItem

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel, menuItem: MenuItem): Boolean
    fun onMenuModeChange(menu: MenuModel)
}

class MenuModel {
    @JvmField
    var callback: MenuCallback? = null

    fun performItemAction(item: MenuItem): Boolean = callback?.onMenuItemSelected(this, item) ?: false
}

class PopupInfo(@JvmField val menu: MenuModel)

class CascadingPopup {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val showingMenus = ArrayList<PopupInfo>()
}
