/*
 * Exercises MainActivity's home tab and the screens it reaches under Robolectric with the stub
 * server: splash adverts, bottom tabs, menu tabs, header grid, banner, paged feed, More, notices,
 * weather by location and the update offer. Helpers find fragments by type and by the pager's
 * switcher tag. They also read started intents while skipping permission requests, so each
 * assertion names a target activity and its extras. Simulated time is driven by advance, except
 * for the double-back exit, which needs real sleeping. Several tests change server state (adverts,
 * version, stopping it) before starting an activity, so that order matters.
 */
package com.oblelor.allhy

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.NoticeDetailsActivity
import com.oblelor.allhy.activity.SplashActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.block.indexBlock.activity.MoreActivity
import com.oblelor.allhy.activity.block.indexBlock.fragemt.VPFrament
import com.oblelor.allhy.activity.fragment.ApplicationFragmen
import com.oblelor.allhy.activity.block.indexBlock.activity.SearchActivity
import com.oblelor.allhy.activity.fragment.IndexFragmen
import com.oblelor.allhy.activity.fragment.InformationFragmen
import com.oblelor.allhy.activity.fragment.MyFragmen
import com.oblelor.allhy.base.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home tab: splash, tabs, menus, header grid, banner, feed, More, web pages. */
class HomeTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity started by [intent] (plain by default), with the home feed on screen. */
    private fun home(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val main = start(intent).get() as MainActivity
        // The feed adapter holds one item besides the articles (rows() below subtracts it), so
        // more than one item means articles have arrived.
        waitUntil("the home feed") { (page(main)?.recyclerView?.adapter?.itemCount ?: 0) > 1 }
        // Lets posted layout work run before the tests click.
        advance(100)
        return main
    }

    /**
     * single() fails when the activity holds no index fragment or several, which the recreate test
     * relies on.
     */
    private fun index(main: Activity) = main.let { it as MainActivity }.supportFragmentManager.fragments
        .filterIsInstance<IndexFragmen>().single()

    /** The article page the home pager shows. */
    private fun page(main: Activity): VPFrament? = index(main).let {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the current page, or null while the pager has not made it yet.
        it.childFragmentManager.findFragmentByTag("android:switcher:${it.vp_index!!.id}:${it.vp_index!!.currentItem}") as? VPFrament
    }

    private fun tab(main: Activity, name: String): TabLayout.Tab {
        val tabs = index(main).tablayout!!
        // Tabs are matched by the text of their custom view, so two tabs with the same name make
        // single() fail.
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .single { it.customView!!.findViewById<TextView>(R.id.tx_tab_name).text == name }
    }

    /** The information tab is the one shown, titled [title], listing articles of [category]. */
    private fun assertInformation(main: Activity, title: String, category: String, firstTitle: String) {
        advance(100)
        // Only visible fragments count, so the information fragment must be the one and only tab
        // on screen.
        val shown = (main as MainActivity).supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(InformationFragmen::class.java), shown.map { it.javaClass })
        val info = shown.single() as InformationFragmen
        assertEquals(title, info.tv_title!!.text.toString())
        assertEquals(category, info.type_id)
        waitUntil("the $title list") { texts(info.requireView()).contains(firstTitle) }
    }

    private fun assertStarted(intent: Intent, target: Class<*>, vararg extras: Pair<String, Any?>) {
        assertEquals(target.name, intent.component!!.className)
        // Each expected value is compared with the intent's extra of that key; a null expectation
        // asserts the extra is absent, as in the push case.
        extras.forEach { (k, v) -> assertEquals(k, v, intent.extras?.get(k)) }
    }

    private fun url(path: String) = server.url() + path

    /** The next activity started, past the location permission requests the home tab makes. */
    private fun startedOrNull(from: Activity): Intent? = generateSequence { shadowOf(from).nextStartedActivity }
        .firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    private fun started(from: Activity): Intent = startedOrNull(from)!!

    /** Waits until both article pages of the home tab list the two notices. */
    private fun noticesShown(main: Activity) = waitUntil("the notices") {
        // Both VPFrament pages must each hold two flipper children; one loaded page is not enough.
        index(main).childFragmentManager.fragments.filterIsInstance<VPFrament>().count { it.notice_flipper?.childCount == 2 } == 2
    }

    /** [view] comes to show the picture stubs/server serves at [path] (its colour at the centre). */
    private fun assertShows(view: View, path: String) {
        // Decoding the served picture and sampling its centre pixel gives a colour to compare that
        // does not depend on how the view scaled its bitmap.
        val served = java.net.URL(url(path)).openStream().use { BitmapFactory.decodeStream(it) }
        val colour = served.getPixel(served.width / 2, served.height / 2)
        waitUntil("the picture $path") {
            ((view as ImageView).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) == colour } == true
        }
    }

    @Test
    fun splashAdvertTapOpensMainActivityWhichRoutesItsExtras() {
        val splash = launch().get() as SplashActivity
        // The advert gets its click listener only after it has loaded, so tapping earlier would do
        // nothing.
        waitUntil("the splash advert") { splash.iv_adv!!.hasOnClickListeners() }
        assertShows(splash.iv_adv!!, "/img/splash1.png")
        splash.iv_adv!!.performClick()
        val toMain = started(splash)
        // item_type 3 with to_id is the article route: the MainActivity started from this intent
        // opens DetailsActivity with id 2.
        assertStarted(toMain, MainActivity::class.java, "type" to "SplashActivity", "item_type" to 3,
            "to_id" to "2", "title" to "六横港区新航线正式开通")
        assertTrue(splash.isFinishing)
        assertStarted(started(start(toMain).get()), DetailsActivity::class.java, "id" to "2")

        // item_type 2: the information tab on that category
        val splashIntent = Intent(app, MainActivity::class.java).putExtra("type", "SplashActivity")
        // Each case copies splashIntent, so it starts with only the type extra plus its own.
        val main = start(Intent(splashIntent).putExtra("item_type", 2).putExtra("title", "便民服务").putExtra("to_id", "2")).get()
        assertInformation(main, "便民服务", "2", "六横公交线路调整公告")
        // any other item_type: a web page with the advert's url and title
        val other = start(Intent(splashIntent).putExtra("item_type", 5).putExtra("title", "六横官网")
            .putExtra("url", url("/page/liuheng.html"))).get()
        assertStarted(started(other), WebViewActivity::class.java, "url" to url("/page/liuheng.html"), "title" to "六横官网")
    }

    @Test
    fun splashGoesOnPlainlyWithoutAdvertsOrServer() {
        // With the adverts cleared, the splash starts MainActivity with no extras.
        server.clearAdverts(1)
        val empty = launch().get()
        waitUntil("the splash to go on") { empty.isFinishing }
        val plain = started(empty)
        assertEquals(MainActivity::class.java.name, plain.component!!.className)
        assertNull(plain.getStringExtra("type"))

        // With the server down, the splash request fails but the app still goes on, again without
        // extras.
        server.stop()
        val failed = launch().get()
        waitUntil("the splash to go on") { failed.isFinishing }
        val toMain = started(failed)
        assertNull(toMain.getStringExtra("type"))
        // without the menu the loading ends, the search still opens and a choice in More changes nothing
        val main = start(toMain).get()
        // The latest dialog is the loading one; it must close even though the menu request failed.
        waitUntil("the loading to end") { !ShadowDialog.getLatestDialog().isShowing }
        main.findViewById<View>(R.id.tv_search).performClick()
        assertStarted(started(main), SearchActivity::class.java, "type" to 3)
        main.findViewById<View>(R.id.tv_more).performClick()
        // Nothing is asserted after this: the case passes when handling a More result with no menu
        // loaded does not throw.
        shadowOf(main).receiveResult(started(main), 205, Intent().putExtra("type", 3).putExtra("type_id", "1"))
    }

    @Test
    fun mainTabsSwitchKeepTheirFragmentsAndBackTwiceLeaves() {
        val main = home()
        val shown = { main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass } }
        main.findViewById<View>(R.id.information).performClick()
        advance(100)
        assertEquals(listOf(InformationFragmen::class.java), shown())
        main.findViewById<View>(R.id.ll_application).performClick()
        advance(100)
        assertEquals(listOf(ApplicationFragmen::class.java), shown())
        main.findViewById<View>(R.id.my).performClick()
        advance(100)
        assertEquals(listOf(MyFragmen::class.java), shown())
        val feed = page(main)
        main.findViewById<View>(R.id.index).performClick()
        advance(100)
        assertEquals(listOf(IndexFragmen::class.java), shown())
        // One fragment per tab after visiting each once, and the identical feed page below shows
        // switching tabs did not rebuild the home pager.
        assertEquals(4, main.supportFragmentManager.fragments.size)
        assertTrue(feed === page(main))

        // the app reads the wall clock, which Robolectric leaves running
        main.onBackPressed()
        assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast())
        // Sleeping past 2 s puts the second press outside the exit window, so it only toasts
        // again; the third press falls within the window and finishes the activity.
        Thread.sleep(2100)
        val toasts = ShadowToast.shownToastCount()
        main.onBackPressed()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainScreenKeepsOneFragmentPerTabAndTheirClicks() {
        val controller = start(Intent(app, MainActivity::class.java))
        // Visiting two other tabs before recreating checks that the restored screen shows none of
        // them alongside the home tab.
        for (tab in listOf(R.id.ll_application, R.id.information)) controller.get().findViewById<View>(tab).performClick()
        val main = controller.recreate().get() as MainActivity
        waitUntil("the home feed") { (page(main)?.gv_tb?.childCount ?: 0) > 0 }
        advance(100)
        assertEquals(listOf(IndexFragmen::class.java), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
        // Grid cell 0 is the news category, and it must still switch the bottom tab after
        // recreation.
        page(main)!!.gv_tb!!.getChildAt(0).performClick()
        assertInformation(main, "六横新闻", "1", "六横大桥主体工程顺利合龙")
    }

    @Test
    fun newIntentOpensTheArticleOrTheWebPageByItsUrlAlone() {
        val controller = start(Intent(app, MainActivity::class.java))
        val main = controller.get()
        // go_activity with an id opens that article.
        controller.newIntent(Intent().putExtra("type", "go_activity").putExtra("id", "7"))
        assertStarted(started(main), DetailsActivity::class.java, "id" to "7")
        // A push opens its url, but the title extra is dropped: the intent carries none and the
        // page heading stays empty.
        controller.newIntent(Intent().putExtra("type", "push").putExtra("url", url("/page/bus.html")).putExtra("title", "x"))
        val toWeb = started(main)
        assertStarted(toWeb, WebViewActivity::class.java, "url" to url("/page/bus.html"), "title" to null)
        val web = start(toWeb).get()
        assertEquals("", web.findViewById<TextView>(R.id.textHeadTitle).text.toString())
        assertEquals(url("/page/bus.html"), shadowOf(web.findViewById<WebView>(R.id.wb_content)).lastLoadedUrl)
        controller.newIntent(Intent().putExtra("id", "7"))   // no type: nothing opens
        assertNull(startedOrNull(main))
    }

    @Test
    fun menuTabsPageTheFeedOrOpenArticleWebPageOrInformation() {
        val main = home()
        val pager = index(main).vp_index!!
        val size = { name: String -> tab(main, name).customView!!.findViewById<TextView>(R.id.tx_tab_name).textSize }
        // Going to 热点 and back means 推荐 is selected by a click rather than by default.
        tab(main, "热点").view.performClick()
        tab(main, "推荐").view.performClick()
        advance(100)
        assertEquals(0, pager.currentItem)
        // The selected tab's text is sized 20 and the others 14, in the pixels TextView.textSize
        // reports.
        assertEquals(listOf(20f, 14f), listOf(size("推荐"), size("热点")))
        assertTrue(page(main)!!.recyclerView!!.adapter!!.itemCount > 1)
        tab(main, "热点").view.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(14f, 20f), listOf(size("推荐"), size("热点")))

        // Menu tabs that are not feed pages act on a click of their custom view: 办事指南 opens
        // article 18, 六横官网 a web page, and 便民服务 the information tab.
        tab(main, "办事指南").customView!!.performClick()
        assertStarted(started(main), DetailsActivity::class.java, "id" to "18")
        tab(main, "六横官网").customView!!.performClick()
        val toWeb = started(main)
        assertStarted(toWeb, WebViewActivity::class.java, "url" to url("/page/liuheng.html"), "title" to "六横官网")
        val web = start(toWeb).get()
        assertEquals("六横官网", web.findViewById<TextView>(R.id.textHeadTitle).text.toString())
        assertEquals(url("/page/liuheng.html"), shadowOf(web.findViewById<WebView>(R.id.wb_content)).lastLoadedUrl)

        tab(main, "便民服务").customView!!.performClick()
        assertInformation(main, "便民服务", "2", "六横公交线路调整公告")
    }

    @Test
    fun headerGridAndBannerOpenTheirTargets() {
        val main = home()
        val head = page(main)!!
        val grid = head.gv_tb!!
        // The grid's four cells are compared in order by their texts.
        assertEquals(listOf("六横新闻", "便民服务", "办事指南", "公交查询"), (0 until grid.childCount).flatMap { texts(grid.getChildAt(it)) })
        grid.getChildAt(2).performClick()
        assertStarted(started(main), DetailsActivity::class.java, "id" to "18")
        grid.getChildAt(3).performClick()
        assertStarted(started(main), WebViewActivity::class.java, "url" to url("/page/bus.html"), "title" to "公交查询")

        val banner = head.mContentBanner!!
        // The banner's first child is its ViewPager, whose children are not kept in item order, so
        // item() picks a page by its left offset.
        val pages = banner.getChildAt(0) as ViewPager
        /** The page of item [k]: it lies at k widths. */
        fun item(k: Int) = pages.getChildAt((0 until pages.childCount).first { pages.getChildAt(it).left == k * pages.width })
        /** Taps the banner once it has come to item [k] by itself. */
        fun tap(k: Int) {
            // Allows up to 100 steps of 100 ms (10 s of simulated time) for autoplay to reach k;
            // then it clicks the page laid out for item k either way.
            repeat(100) { if (banner.currentItem != k) advance(100) }
            item(k).performClick()
        }
        // Three items: the taps below show that 0 opens an article, 1 the information tab and 2 a
        // web page.
        assertEquals(3, banner.itemCount)
        assertShows(item(0), "/img/adv1.png")
        assertShows(item(1), "/img/adv2.png")
        assertTrue(texts(banner).contains("六横大桥主体工程顺利合龙"))
        tap(0)
        assertStarted(started(main), DetailsActivity::class.java, "id" to "1")
        advance(3000)   // it plays
        // Three seconds of play move the banner on by one item.
        assertEquals(1, banner.currentItem)
        assertTrue(texts(banner).contains("便民服务"))
        tap(2)
        assertStarted(started(main), WebViewActivity::class.java, "url" to url("/page/liuheng.html"), "title" to "六横官网")
        tap(1)
        assertInformation(main, "便民服务", "2", "六横公交线路调整公告")

        // The home tab is brought back so its grid can be clicked; cell 0 then switches to the
        // news category.
        main.findViewById<View>(R.id.index).performClick()
        advance(100)
        grid.getChildAt(0).performClick()
        assertInformation(main, "六横新闻", "1", "六横大桥主体工程顺利合龙")
    }

    @Test
    fun feedPagesByScrollRefreshesByPullAndOpensTheArticle() {
        val main = home()
        val feed = page(main)!!
        val list = feed.recyclerView!!
        val rows = { list.adapter!!.itemCount - 1 }
        // The first page holds ten articles.
        assertEquals(10, rows())
        // a page that fails to come is asked for again by the next scroll
        System.setProperty("allhy.server", "http://127.0.0.1:1")
        // Scrolling far to the end asks for the next page, which fails because the server property
        // points at a closed port.
        list.scrollBy(0, 100000)
        waitUntil("the failed page") { !feed.loading }
        // The server is restored before the small scroll back, so the next scroll down retries the
        // same page and gets it.
        System.setProperty("allhy.server", server.url())
        list.scrollBy(0, -100)
        // Pages come in 10, 10 and 3 rows, so the totals go from 20 to 23.
        for (expected in listOf(20, 23)) {
            list.scrollBy(0, 100000)
            waitUntil("page of $expected") { rows() == expected }
            advance(100)
        }
        // One more scroll finds no further page: the toast appears and the count stays at 23.
        list.scrollBy(0, 100000)
        waitUntil("the end of the feed") { ShadowToast.getTextOfLatestToast() == "没有更多资讯" }
        assertEquals(23, rows())
        assertEquals(2, feed.p)

        list.scrollToPosition(0)
        advance(100)
        val ptr = feed.ptrClassicFrameLayout!!
        val t = SystemClock.uptimeMillis()
        // A press, two moves and a release 290 px lower make a pull-down, and the refresh replaces
        // the list with the first page's 10 rows.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        waitUntil("the refreshed first page") { rows() == 10 }
        advance(100)
        // Adapter position 1 is the first article, right after the extra item at 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_item).performClick()
        assertStarted(started(main), DetailsActivity::class.java, "id" to "1")
    }

    @Test
    fun moreHandsTheChoiceBackToTheHomeTab() {
        val main = home()
        val toMore = { index(main).tv_more!!.performClick(); started(main).also { assertStarted(it, MoreActivity::class.java) } }
        val moreIntent = toMore()
        /** Opens More, taps [name] and returns the screen. */
        fun choose(name: String): Activity {
            // Each choice starts a fresh More from the same intent.
            val more = start(moreIntent).get()
            val grid = more.findViewById<android.widget.GridView>(R.id.gv_list)
            // The grid is filled from the server, so five children mean the menu has arrived.
            waitUntil("the More grid") { grid.childCount == 5 }
            assertEquals("更多", more.findViewById<TextView>(R.id.textHeadTitle).text.toString())
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_menu_name) }
                .single { it.text == name }.performClick()
            // Every choice finishes More, whether it starts a screen itself or returns a result.
            assertTrue(more.isFinishing)
            return more
        }
        // Article and web choices are started by More itself, not handed back to the home tab.
        assertStarted(started(choose("办事指南")), DetailsActivity::class.java, "id" to "18")
        assertStarted(started(choose("六横官网")), WebViewActivity::class.java, "url" to url("/page/liuheng.html"), "title" to "六横官网")

        val hot = choose("推荐")
        // Feed choices return result 205 with the chosen item; handing that to MainActivity
        // selects the matching menu tab.
        assertEquals(205, shadowOf(hot).resultCode)
        // Moving to 热点 first shows that the result, not the earlier state, selects 推荐.
        tab(main, "热点").view.performClick()
        shadowOf(main).receiveResult(moreIntent, 205, shadowOf(hot).resultIntent)
        assertEquals(0, index(main).vp_index!!.currentItem)
        assertTrue(tab(main, "推荐").isSelected)

        val service = choose("便民服务")
        // type 1 in the result is the information route, which switches the bottom tab to that
        // category.
        assertEquals(1, shadowOf(service).resultIntent.getIntExtra("type", 0))
        shadowOf(main).receiveResult(toMore(), 205, shadowOf(service).resultIntent)
        assertInformation(main, "便民服务", "2", "六横公交线路调整公告")
    }

    /** The popup windows on screen whose content holds [id]. */
    private fun popups(id: Int): List<View> =
        windows().filter { it.javaClass.name.endsWith("PopupDecorView") && it.findViewById<View>(id) != null }

    @Test
    fun noticesScrollPopUpOnceUntilReadAndOpenTheirDetails() {
        Api.if_app = 0   // a fresh process
        val first = start(Intent(app, MainActivity::class.java))
        val main = first.get()
        noticesShown(main)
        val marquee = page(main)!!.notice_flipper!!
        assertEquals(listOf("关于六横大桥限时通行的通知", "六横便民服务中心端午节放假安排"),
            (0 until marquee.childCount).map { (marquee.getChildAt(it) as TextView).text.toString() })
        advance(100)
        // both home pages get the notices; only one pops up
        assertEquals(1, popups(R.id.wb_content).size)
        val popup = popups(R.id.wb_content).single()
        assertEquals("关于六横大桥限时通行的通知", popup.findViewById<TextView>(R.id.tv_title).text.toString())
        advance(3000)   // the marquee moves on
        assertEquals(1, marquee.displayedChild)
        // After the move the shown item is the second notice, whose details open with id 2.
        marquee.currentView.performClick()
        val toDetails = started(main)
        assertStarted(toDetails, NoticeDetailsActivity::class.java, "id" to "2")
        val details = start(toDetails).get()
        waitUntil("the notice") { details.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        assertEquals("六横便民服务中心端午节放假安排", details.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("2024-06-06 10:00", details.findViewById<TextView>(R.id.tv_time).text.toString())

        // Cancelling the popup marks notice 1 read on the server, and the wait ends once is_send
        // is no longer 1.
        popup.findViewById<View>(R.id.cancel).performClick()
        assertTrue(popups(R.id.wb_content).isEmpty())
        waitUntil("notice_read") { !noticeMarked("1") }
        first.pause().stop().destroy()
        // After the restart the read notice still scrolls in the marquee but no longer pops up.
        val again = home()
        noticesShown(again)
        assertTrue(popups(R.id.wb_content).isEmpty())
        assertEquals(2, page(again)!!.notice_flipper!!.childCount)
    }

    /** Whether the server still marks notice [id] to pop up on this device. */
    private fun noticeMarked(id: String): Boolean {
        val c = java.net.URL(server.url() + "/app_api/notice").openConnection() as java.net.HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("device_token=${Api.deviceId}".toByteArray()) }
        val data = org.json.JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("data")
        // The device token selects this device's entries; single() fails if notice id is missing
        // or repeated, and is_send 1 means it still pops up.
        return (0 until data.length()).map { data.getJSONObject(it) }.single { it.getString("notice_id") == id }.getInt("is_send") == 1
    }

    @Test
    fun anUnreadNoticePopsUpAgainInTheNextProcess() {
        Api.if_app = 0
        val first = start(Intent(app, MainActivity::class.java))
        noticesShown(first.get())
        val shown = popups(R.id.wb_content)
        assertEquals(1, shown.size)
        first.pause().stop().destroy()
        val again = start(Intent(app, MainActivity::class.java)).get()
        noticesShown(again)
        // Removing the first run's popups leaves the new one: closing without cancelling keeps the
        // notice unread.
        assertEquals(1, (popups(R.id.wb_content) - shown.toSet()).size)
    }

    private fun location(provider: String, lat: Double, lng: Double) = android.location.Location(provider).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
        // A Location needs a time, elapsed realtime and accuracy to count as complete, which
        // location delivery requires.
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        accuracy = 20f
    }

    private fun assertWeather(main: Activity, weather: String, temperature: String) {
        val name = main.findViewById<TextView>(R.id.tv_weathe_name)
        waitUntil("the weather") { name.text.toString() == weather }
        assertEquals(temperature, main.findViewById<TextView>(R.id.tv_weathe_temperature).text.toString())
        // Icon URLs are indexed by weather name, so 小雨 at index 3 gives /img/weather_3.png.
        val pic = server.url() + "/img/weather_" + listOf("晴", "多云", "阴", "小雨").indexOf(weather) + ".png"
        waitUntil("the weather icon") {
            // The icon is checked in the image loader's memory cache rather than on a view.
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(
                pic, com.nostra13.universalimageloader.core.ImageLoader.getInstance().memoryCache).isNotEmpty()
        }
    }

    @Test
    fun weatherFollowsTheNetworkLocation() {
        val fine = android.Manifest.permission.ACCESS_FINE_LOCATION
        // Permissions and the provider are granted before start, so the tabs can listen as soon as
        // they start.
        shadowOf(app).grantPermissions(fine, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(android.location.LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
        val controller = start(Intent(app, MainActivity::class.java))
        val main = controller.get()
        shadowOf(manager).simulateLocation(location(android.location.LocationManager.NETWORK_PROVIDER, 29.73, 122.13))
        assertWeather(main, "小雨", "17℃")
        // the tabs listen to the location until they go
        main.findViewById<View>(R.id.information).performClick()
        advance(100)
        // After the information tab starts, two network requests are registered, and destroying
        // the activity removes them both.
        assertEquals(2, shadowOf(manager).getLocationRequests(android.location.LocationManager.NETWORK_PROVIDER).size)
        controller.pause().stop().destroy()
        assertEquals(0, shadowOf(manager).getLocationRequests(android.location.LocationManager.NETWORK_PROVIDER).size)
    }

    @Test
    fun weatherUsesGpsOnceThePermissionIsGranted() {
        val manager = app.getSystemService(android.location.LocationManager::class.java)
        val main = home()
        // The request that home() made at start is replayed below with every permission granted.
        val asked = shadowOf(main).lastRequestedPermission!!
        val perms = asked.requestedPermissions
        shadowOf(app).grantPermissions(*perms)
        for (provider in listOf(android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER)) {
            // With both providers off, the fragments' own permission results find nothing to
            // listen to.
            shadowOf(manager).setProviderEnabled(provider, false)
        }
        main.findViewById<View>(R.id.information).performClick()
        advance(100)
        for (tab in listOf(index(main), main.supportFragmentManager.fragments.filterIsInstance<InformationFragmen>().single())) {
            tab.onRequestPermissionsResult(302, perms, IntArray(perms.size))   // no provider: nothing to listen to
        }
        // Only GPS is then enabled, with a last known fix, so the activity's result takes the
        // weather from it.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location("gps", 30.0, 122.0))
        main.onRequestPermissionsResult(asked.requestCode, perms, IntArray(perms.size))
        assertEquals("申请权限中", ShadowToast.getTextOfLatestToast())
        assertWeather(main, "阴", "17℃")
    }

    @Test
    fun updateDownloadsTheNewVersionAndHandsItToTheInstaller() {
        // A server version above the app's makes the home tab offer the update.
        server.setAndroidVersion(3)
        val main = home()
        waitUntil("the update dialog") { popups(R.id.ok).isNotEmpty() }
        val offer = popups(R.id.ok).single()
        assertEquals("检查到新版本1.1", offer.findViewById<TextView>(R.id.content).text.toString())
        offer.findViewById<View>(R.id.ok).performClick()
        val progress = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.ProgressDialog
        assertEquals("更新中...", shadowOf(progress).title.toString())
        // first the phone asks to allow installs from this app
        waitUntil("the install permission dialog") { popups(R.id.ok).isNotEmpty() }
        assertFalse(progress.isShowing)
        assertEquals(100, progress.progress)
        val apk = java.io.File(main.getExternalFilesDir(null), "allh.apk")
        // The whole file must land: 32 × 1024 = 32768 bytes.
        assertEquals(32 * 1024L, apk.length())
        popups(R.id.ok).single().findViewById<View>(R.id.ok).performClick()
        val settings = started(main)
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // With installs from this app now allowed, returning from the settings screen hands the
        // file to the installer.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null)
        val install = started(main)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("allh.apk"))
    }

    @Test
    fun aFailedDownloadSaysSo() {
        val main = home()
        waitUntil("the update dialog") { popups(R.id.ok).isNotEmpty() }
        // Stopping the server after the offer appears makes the download fail; the offer popup
        // closes and a toast reports it.
        server.stop()
        popups(R.id.ok).single().findViewById<View>(R.id.ok).performClick()
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "下载失败" }
        assertTrue(popups(R.id.ok).isEmpty())
    }

    @Test
    fun onlyAHigherServerVersionIsOffered() {
        server.setAndroidVersion(0)
        val main = home()
        val fragment = index(main)
        // Version 0 and the non-numeric v2 are not offered, and only 1 is; any open offer is
        // cancelled first, so each check sees only its own case.
        for ((version, offered) in listOf("0" to false, "v2" to false, "1" to true)) {
            popups(R.id.ok).forEach { it.findViewById<View>(R.id.cancel).performClick() }
            // appData is fed a parsed reply directly, so each version is tried without the
            // network.
            fragment.appData(com.oblelor.allhy.gsonutil.GsonUtils.toBean(
                """{"code":200,"data":{"android_version":"$version","android_name":"1.1","down_load":""}}""",
                com.oblelor.allhy.bean.AppDataBean::class.java))
            assertEquals(version, offered, popups(R.id.ok).isNotEmpty())
        }
    }
}
