/*
 * Drives MainActivity's information and application tabs through their views against the test
 * server. It checks what the lists show, which screens their rows open, and which parameters reach
 * /app_api/article. Each test starts its own MainActivity through main(), which returns once the
 * menu tabs are filled, and reaches the information tab's view through info(). rows() reads the
 * article adapter's count, search() types a word and fires the keyboard's search action, and
 * scrollForMore() pulls the next page. The page size the assertions rely on is 10, the limit the
 * first request carries.
 */
package com.oblelor.allhy

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.fragment.ApplicationFragmen
import com.oblelor.allhy.activity.fragment.InformationFragmen
import com.oblelor.allhy.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The information tab and the application tab, from MainActivity against stubs/server. */
class InformationTest : ServerTest() {

    /**
     * Every test needs the home menu loaded first, because the tests click tabs by index and those
     * tabs are only used after tabCount is above 0.
     */
    private fun main(): MainActivity {
        val main = start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).get() as MainActivity
        val tabs = main.findViewById<TabLayout>(R.id.tb_index)
        waitUntil("the menu tabs") { tabs.tabCount > 0 }
        return main
    }

    /**
     * Takes the first InformationFragmen the fragment manager holds. Callers first wait for its
     * view to be non-null, since the !! throws otherwise.
     */
    private fun info(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<InformationFragmen>().first().view!!

    /**
     * Counts adapter items, not laid-out children, so rows scrolled out of view are included.
     */
    private fun rows(v: View) = v.findViewById<RecyclerView>(R.id.news_recycler_view).adapter!!.itemCount

    /**
     * The text is set before IME_ACTION_SEARCH is fired, so the action sees the new word. An empty
     * word yields the toast checked in the first test.
     */
    private fun search(v: View, word: String) {
        v.findViewById<EditText>(R.id.edt_search).setText(word)
        v.findViewById<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Each call expects one more page. With 23 articles, the first call goes from 10 to 20 and the
     * second from 20 to 23. The advance lets the previous page settle before the large scroll
     * reaches the bottom.
     */
    private fun scrollForMore(v: View, expected: Int) {
        advance(100)
        v.findViewById<RecyclerView>(R.id.news_recycler_view).scrollBy(0, 100000)
        waitUntil("$expected rows") { rows(v) == expected }
    }

    @Test
    fun informationTabListsByCategoryOrAllPagesSearchesAndResets() {
        val main = main()
        // a home menu tab of type 1 ("便民服务", category 2) opens the tab on that category
        val tabs = main.findViewById<TabLayout>(R.id.tb_index)
        // Tab 2 is the third name in the list checked in LaunchTest.
        tabs.getTabAt(2)!!.customView!!.performClick()
        waitUntil("the category") { main.supportFragmentManager.fragments.any { it is InformationFragmen && it.view != null } }
        val v = info(main)
        waitUntil("the category's first page") { rows(v) == 10 }
        assertEquals("便民服务", v.findViewById<TextView>(R.id.tv_title).text.toString())
        advance(100)
        // Articles of other categories must be absent from the filtered list.
        assertFalse(texts(v).contains("六横新闻"))
        search(v, "开通")   // two articles hold it, one of them in this category
        waitUntil("the search in the category") { rows(v) == 1 }

        // the tab itself lists all categories
        main.findViewById<View>(R.id.index).performClick()
        main.findViewById<View>(R.id.information).performClick()
        waitUntil("all articles") { rows(v) == 10 }
        assertEquals("资讯", v.findViewById<TextView>(R.id.tv_title).text.toString())
        scrollForMore(v, 20)
        scrollForMore(v, 23)
        // A third scroll past 23 rows finds no further page, so the toast appears and the count
        // stays at 23.
        v.findViewById<RecyclerView>(R.id.news_recycler_view).scrollBy(0, 100000)
        waitUntil("the end of the list") { ShadowToast.getTextOfLatestToast() == "没有更多资讯" }
        assertEquals(23, rows(v))

        // Back at the top, child 0 is the first article, whose id the details screen receives as
        // the string "1".
        v.findViewById<RecyclerView>(R.id.news_recycler_view).scrollToPosition(0)
        advance(100)
        val first = v.findViewById<RecyclerView>(R.id.news_recycler_view).getChildAt(0)
        first.findViewById<View>(R.id.ll_item).performClick()
        val details = next(main)
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("1", details.getStringExtra("id"))

        search(v, "")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        search(v, "大桥")
        waitUntil("the search") { rows(v) == 2 }
        // A word with no match leaves zero rows and shows ll_no_data. tv_reset must both clear the
        // box and reload the unfiltered first page of 10.
        search(v, "没有这条")
        waitUntil("the empty view") { v.findViewById<View>(R.id.ll_no_data).isShown }
        v.findViewById<View>(R.id.tv_reset).performClick()
        waitUntil("the reset list") { rows(v) == 10 && !v.findViewById<View>(R.id.ll_no_data).isShown }
        assertEquals("", v.findViewById<EditText>(R.id.edt_search).text.toString())
    }

    @Test
    fun applicationTabListsAppsAndEachRowGoesWhereItsTypeSays() {
        val main = main()
        main.findViewById<View>(R.id.ll_application).performClick()
        waitUntil("the app tab") { main.supportFragmentManager.fragments.any { it is ApplicationFragmen && it.view != null } }
        val apps = main.supportFragmentManager.fragments.filterIsInstance<ApplicationFragmen>().first().view!!
        val list = apps.findViewById<ListView>(R.id.lv_list)
        waitUntil("the apps") { list.adapter.count == 3 }
        advance(100)
        // advance(100) lets the ListView create its children first, because the names are read
        // from its childCount views, not from the adapter.
        assertEquals(listOf("公交查询", "便民资讯", "办事指南"), (0 until list.childCount).flatMap { texts(list.getChildAt(it)) })

        // Row 0 opens WebViewActivity with the server-relative bus page URL and its own name as
        // the title. Row 2 opens a screen carrying id "18"; only that extra is checked for it.
        list.getChildAt(0).performClick()
        val web = next(main)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(server.url() + "/page/bus.html", web.getStringExtra("url"))
        assertEquals("公交查询", web.getStringExtra("title"))
        list.getChildAt(2).performClick()
        assertEquals("18", next(main).getStringExtra("id"))

        // a category row opens the information tab on that category
        list.getChildAt(1).performClick()
        waitUntil("the category") { main.supportFragmentManager.fragments.any { it is InformationFragmen && it.view != null } }
        val v = info(main)
        waitUntil("the category's list") { rows(v) == 10 }
        assertEquals("便民资讯", v.findViewById<TextView>(R.id.tv_title).text.toString())
        // The request behind this category list carries type_id "2", the same category that tab 2
        // opens.
        assertEquals("2", server.lastParams("/app_api/article")["type_id"])
    }

    @Test
    fun articleLeavesOutTokenAndCategoryWhenEmpty() {
        val main = main()
        main.findViewById<View>(R.id.information).performClick()
        // Waiting on the recorded request rather than on rows lets the parameters be read as soon
        // as the request arrives.
        waitUntil("all articles") { server.lastParams("/app_api/article") != null }
        val all = server.lastParams("/app_api/article")
        // With no token and no category, name is sent as an empty string, p as 0 and limit as 10.
        // token and type_id are left out entirely rather than sent empty.
        assertEquals(listOf("", "0", "10"), listOf(all["name"], all["p"], all["limit"]))
        assertFalse(all.containsKey("token"))
        assertFalse(all.containsKey("type_id"))

        // The token is stored before a second MainActivity starts, so that activity's requests
        // carry it; the first activity ran without one.
        SharedPreferencesUtils().getInstance().putString(main, "token", "t0k3n")
        val again = main()
        again.findViewById<TabLayout>(R.id.tb_index).getTabAt(2)!!.customView!!.performClick()
        // The wait is on type_id so that the earlier all-categories request, which has none, is
        // not taken for this one.
        waitUntil("the category") { server.lastParams("/app_api/article")!!["type_id"] != null }
        val category = server.lastParams("/app_api/article")
        assertEquals("2", category["type_id"])
        assertEquals("t0k3n", category["token"])
    }
}
