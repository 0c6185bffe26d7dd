/*
 * Follows the launcher from SplashActivity to MainActivity and checks that the home tab bar is
 * built, in order, from the menu the server returns.
 */
package com.oblelor.allhy

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : ServerTest() {

    @Test
    fun launcherPassesTheSplashToTheHomeTabFilledFromTheServer() {
        val splash = launch().get()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        // The splash hands over only after its delay, so 3000 ms of clock are advanced before the
        // next activity is read.
        advance(3000)
        val intent = next(splash)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val main = start(intent).get()
        val tabs = main.findViewById<TabLayout>(R.id.tb_index)
        waitUntil("the menu tabs") { tabs.tabCount > 0 }
        // Names are read from each tab's custom view, the same views the other tests click.
        val names = (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tx_tab_name).text.toString()
        }
        assertEquals(listOf("推荐", "热点", "便民服务", "办事指南", "六横官网"), names)
    }
}
