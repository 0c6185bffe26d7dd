/*
 * Reaches the collection, history and points screens from the my tab of MainActivity. It checks
 * their paging, row clicks, deletion and the totals the server reports. fromMyTab() opens the my
 * tab, taps a shortcut and returns the intent it starts, which the test then launches itself.
 * list(), count(), row() and title() read the news_recycler_view that each of these screens uses.
 * Data is first set up through api() calls with the token login() returns, so the screens load
 * what those calls created.
 */
package com.oblelor.allhy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.block.myBlock.activity.CollectionActivity
import com.oblelor.allhy.activity.block.myBlock.activity.HistoryActivity
import com.oblelor.allhy.activity.block.myBlock.activity.MyIntegraActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Collection, history and points, reached from the my tab; then the server's rules. */
class MyListsTest : ArticleServerTest() {

    /** Opens the my tab of the home screen and taps one of its shortcuts; gives the screen it starts. */
    fun fromMyTab(shortcut: Int): Intent {
        val main = start(Intent(app, MainActivity::class.java)).get()
        main.findViewById<View>(R.id.my).performClick()
        // The shortcut is looked up inside the wait because it may not exist until the tab is
        // shown; ?. turns a missing view into false.
        waitUntil("the my tab") { main.findViewById<View>(shortcut)?.isShown == true }
        main.findViewById<View>(shortcut).performClick()
        return next(main)
    }

    fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.news_recycler_view)

    fun count(a: Activity) = list(a).adapter!!.itemCount

    /** The row at pos, scrolled into view. */
    fun row(a: Activity, pos: Int): View {
        // advance(0) after scrollToPosition lets the holder for pos be bound before it is looked
        // up. Without it, the !! would throw for rows off screen.
        list(a).scrollToPosition(pos)
        advance(0)
        return list(a).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * In the collection and history rows, the first text is the article title.
     */
    fun title(a: Activity, pos: Int) = texts(row(a, pos)).first()

    /** Scrolls to the bottom, as a user does to see the next page. */
    fun scrollDown(a: Activity) {
        // 100000 px is far more than any page here, so one call reaches the last row.
        list(a).scrollBy(0, 100000)
    }

    @Test
    fun theCollectionWithAnUnknownTokenOpensTheLogin() {
        // A well-formed token that the server never issued makes the collection screen finish
        // itself and open LoginActivity.
        com.oblelor.allhy.utils.SharedPreferencesUtils().getInstance().putString(app, "token", "0123456789abcdef")
        val a = start(Intent(app, CollectionActivity::class.java)).get()
        waitUntil("the login") { a.isFinishing }
        assertEquals(com.oblelor.allhy.activity.LoginActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun collectionPagesOpensAndDeletesTheCollectedArticles() {
        val token = login()
        val a = start(fromMyTab(R.id.ll_function2)).get() as CollectionActivity
        waitUntil("the empty view") { a.findViewById<View>(R.id.ll_no_data).isShown }

        // Eleven collections give a first page of 10 and a second page of 1. tv_reset reloads the
        // list, which was empty when the screen opened.
        for (id in 1..11) api("/app_login_api/collect", "token", token, "article_id", "$id")
        a.findViewById<View>(R.id.tv_reset).performClick()
        waitUntil("the first page") { count(a) == 10 }
        // The list is newest first: row 0 is article 11 and row 1 is article 10, whose id the
        // click below sends.
        assertEquals(listOf("六横镇召开安全生产会议", "六横新建公园对外开放"), listOf(title(a, 0), title(a, 1)))
        scrollDown(a)
        waitUntil("the second page") { count(a) == 11 }
        scrollDown(a)
        waitUntil("the end") { ShadowToast.getTextOfLatestToast() == "没有更多收藏" }
        assertEquals(11, count(a))

        row(a, 1).findViewById<View>(R.id.ll_item).performClick()
        val open = next(a)
        assertEquals(DetailsActivity::class.java.name, open.component!!.className)
        assertEquals("10", open.getStringExtra("id"))

        // Deleting article 11 moves article 10 to row 0. The server keeps the other 10, and
        // collecting article 10 again is answered with code 400 while it is still collected.
        row(a, 0).findViewById<View>(R.id.btn_delete).performClick()
        waitUntil("the deletion") { title(a, 0) == "六横新建公园对外开放" }
        assertEquals(10, api("/app_login_api/collectList", "token", token).getJSONArray("data").length())
        assertEquals(400, api("/app_login_api/collect", "token", token, "article_id", "10").getInt("code"))
    }

    @Test
    fun historyPagesWhatWasReadNewestFirstAndDeletesTheSelectedRows() {
        val token = login()
        // read from the last to the first, so that record ids and article ids differ
        for (id in 16 downTo 1) api("/app_api/articleDetail", "token", token, "id", "$id")
        val a = start(fromMyTab(R.id.ll_function3)).get() as HistoryActivity
        // Sixteen reads give a first page of 15 rows and a second page of 1.
        waitUntil("the first page") { count(a) == 15 }
        // a next page that fails is asked for again on the next scroll to the bottom
        System.setProperty("allhy.server", server.url() + "/down")
        scrollDown(a)
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "HTTP 404 Not Found" }
        System.setProperty("allhy.server", server.url())
        // Scrolling up and then down again gives the list a new scroll to the bottom, which is
        // what asks for the page again.
        list(a).scrollBy(0, -100)
        scrollDown(a)
        waitUntil("the second page") { count(a) == 16 }
        scrollDown(a)
        waitUntil("the end") { ShadowToast.getTextOfLatestToast() == "没有更多历史记录" }
        // Row 0 is article 1, the last one read, since the list is newest first.
        assertEquals(listOf("六横大桥主体工程顺利合龙", "六横港区新航线正式开通", "六横镇举办海鲜美食节"), (0..2).map { title(a, it) })

        a.findViewById<View>(R.id.btnRight).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_bottom).visibility)
        // nothing selected: nothing is sent (the server would answer an error)
        a.findViewById<View>(R.id.tv_delete).performClick()
        // There is nothing to wait for, so the sleep and advance only give a request time to
        // happen. The unchanged toast and count show that none did.
        Thread.sleep(300)
        advance(0)
        assertEquals("没有更多历史记录", ShadowToast.getTextOfLatestToast())
        assertEquals(16, count(a))

        // Rows 0 and 2 are removed, so the row that was 1 becomes row 0 and the count drops from
        // 16 to 14.
        row(a, 0).findViewById<View>(R.id.tv_select).performClick()
        row(a, 2).findViewById<View>(R.id.tv_select).performClick()
        a.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil("the deletion") { ShadowToast.getTextOfLatestToast() == "删除成功" && count(a) == 14 }
        assertEquals("六横港区新航线正式开通", title(a, 0))

        row(a, 0).findViewById<View>(R.id.ll_item).performClick()
        val details = start(next(a)).get()
        waitUntil("the article") { details.findViewById<TextView>(R.id.tv_title).text == "六横港区新航线正式开通" }

        // ll_all selects every remaining row, and deleting them leaves the empty view.
        a.findViewById<View>(R.id.ll_all).performClick()
        a.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil("the empty view") { a.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun pointsShowTheTotalAndWhatEarnedEachCredit() {
        // Login, one read and one share are credited 5, 2 and 3 points, giving the total of 10.
        // The adapter holds 4 items, and rows 1 to 3 list the credits newest first.
        val token = login()
        api("/app_api/articleDetail", "token", token, "id", "1")
        api("/app_login_api/share_credit", "token", token, "id", "1")
        val a = start(fromMyTab(R.id.ll_function4)).get() as MyIntegraActivity
        waitUntil("the log") { count(a) == 4 }
        assertEquals("10分", a.findViewById<TextView>(R.id.tv_all_credit).text.toString())
        // The date is formatted as yyyy-MM-dd in the default time zone, to match each row's time
        // text.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(listOf(listOf("分享获得积分", today, "+3"), listOf("阅读文章获取", today, "+2"), listOf("登录获取", today, "+5")),
                (1..3).map { i -> listOf(R.id.tv_content, R.id.tv_time, R.id.tv_sum).map { row(a, i).findViewById<TextView>(it).text.toString() } })
    }
}
