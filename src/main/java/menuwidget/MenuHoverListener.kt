/*
 * Declares callbacks for the pointer entering and leaving a menu item.
 */
package menuwidget

import android.view.MenuItem
import menu.MenuEntry
import menu.MenuModel

interface MenuHoverListener {
    fun onItemHoverEnter(menu: MenuModel, menuItemImpl: MenuEntry)
    fun onItemHoverExit(menu: MenuModel, menuItem: MenuItem)
}
