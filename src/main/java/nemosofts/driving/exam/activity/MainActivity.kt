/*
 * Sets up the main screen: onCreate builds the AccountHelper for sign-in, then routes each
 * navigation drawer selection through a MenuModel whose callback is a TaggedDelegate over the
 * NavigationView, so the drawer's answer is that callback's result. The other four activities add
 * no behaviour of their own.
 */
package nemosofts.driving.exam.activity

import account.AccountHelper
import android.app.Activity
import android.os.Bundle
import app.delegate.TaggedDelegate
import com.google.android.material.navigation.NavigationView
import menu.MenuModel
import nemosofts.driving.exam.app.R

class MainActivity : Activity() {
    lateinit var loginHandler: AccountHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loginHandler = AccountHelper(this)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val menu = MenuModel()
        menu.callback = TaggedDelegate(navigationView, 0)
        navigationView.setNavigationItemSelectedListener(menu::performItemAction)
    }
}

class LanguageActivity : Activity()

class SignsActivity : Activity()

class ProfileActivity : Activity()

class SettingActivity : Activity()
