package com.oblelor.allhy

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test

/**
 * The start command (README): stubs/server, then the launcher under Robolectric, printing what each
 * screen shows from the splash to the home tab. Not a test: surefire's default run leaves it out.
 */
class StartApp : ServerTest() {

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName} ==")
        texts(activity.window.decorView).forEach { println("  $it") }
        windows().filter { it.javaClass.name.endsWith("PopupDecorView") }.forEach { popup ->
            println("  -- popup --")
            texts(popup).forEach { println("    $it") }
        }
    }

    @Test
    fun start() {
        println("stubs/server at ${server.url()}")
        val splash = launch().get()
        waitUntil("the splash advert") { splash.findViewById<android.view.View>(R.id.iv_adv).hasOnClickListeners() }
        show(splash)
        advance(3000)
        val main = start(next(splash)).get()
        waitUntil("the home feed") {
            main.window.decorView.findViewById<RecyclerView>(R.id.news_recycler_view)?.adapter?.itemCount ?: 0 > 1
        }
        advance(100)
        show(main)
    }
}
