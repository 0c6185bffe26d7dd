package com.oblelor.allhy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.block.indexBlock.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Search with its local history, from the home tab's search against stubs/server. */
class SearchTest : ServerTest() {

    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.news_recycler_view).adapter!!.itemCount

    private fun search(a: Activity, word: String) {
        a.findViewById<EditText>(R.id.edt_search).setText(word)
        a.findViewById<EditText>(R.id.edt_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun history(a: Activity) = texts(a.findViewById(R.id.gv_list))

    private fun scroll(a: Activity) {
        advance(100)
        a.findViewById<RecyclerView>(R.id.news_recycler_view).scrollBy(0, 100000)
    }

    @Test
    fun searchFromHomePagesResultsKeepsHistoryAcrossRestartsAndClearsIt() {
        val main = start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).get()
        waitUntil("the menu tabs") { main.findViewById<TabLayout>(R.id.tb_index).tabCount > 0 }
        main.findViewById<View>(R.id.tv_search).performClick()
        val intent = next(main)
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        val s = start(intent).get()

        search(s, "")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertTrue(s.findViewById<View>(R.id.ll_no_data).isShown)
        search(s, "大桥")
        waitUntil("two results") { rows(s) == 2 }
        search(s, "六横")
        waitUntil("the first page") { rows(s) == 10 }
        // a page that fails to come is asked for again by the next scroll
        System.setProperty("allhy.server", "http://127.0.0.1:1")
        scroll(s)
        waitUntil("the failed page") { !(s as SearchActivity).loading }
        assertFalse(s.findViewById<View>(R.id.ll_no_data).isShown)
        System.setProperty("allhy.server", server.url())
        s.findViewById<RecyclerView>(R.id.news_recycler_view).scrollBy(0, -100)
        scroll(s)
        waitUntil("the second page") { rows(s) == 20 }
        scroll(s)
        waitUntil("the last page") { rows(s) == 23 }
        scroll(s)
        waitUntil("the end") { ShadowToast.getTextOfLatestToast() == "没有更多资讯" }
        assertEquals(23, rows(s))
        s.findViewById<RecyclerView>(R.id.news_recycler_view).scrollToPosition(0)
        advance(100)
        s.findViewById<RecyclerView>(R.id.news_recycler_view).getChildAt(0).findViewById<View>(R.id.ll_item).performClick()
        val details = next(s)
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("1", details.getStringExtra("id"))
        search(s, "没有这条")
        waitUntil("the empty view") { s.findViewById<View>(R.id.ll_no_data).isShown }

        // a new search screen shows the history, newest first, and a tap searches it again
        val again = start(intent).get()
        assertEquals(listOf("没有这条", "六横", "大桥"), history(again))
        assertFalse(again.findViewById<View>(R.id.ll_no_data).isShown)
        val entries = again.findViewById<ViewGroup>(R.id.gv_list)
        (0 until entries.childCount).map { entries.getChildAt(it).findViewById<TextView>(R.id.tv_menu_name) }
            .first { it.text == "六横" }.performClick()
        waitUntil("the entry's results") { rows(again) == 10 }
        assertEquals("六横", again.findViewById<EditText>(R.id.edt_search).text.toString())

        again.findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(emptyList<String>(), history(start(intent).get()))
    }

    @Test
    fun historyKeepsTheTenNewestNamesWithoutRepeats() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
        val s = start(intent).get()
        (listOf("n1", "n2", "n1") + (3..11).map { "n$it" }).forEach { search(s, it) }
        waitUntil("the replies") { ShadowToast.shownToastCount() == 12 }
        assertEquals((11 downTo 2).map { "n$it" }, history(start(intent).get()))
    }

    @Test
    fun searchFromAnotherTabTypeAsksTheArticleListOfItsCategoryWithoutAnEmptyToken() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
        val s = start(intent.putExtra("type", 1).putExtra("type_id", "2")).get()
        search(s, "开通")   // two articles hold it, one of them in category 2
        waitUntil("the result") { rows(s) == 1 }
        val sent = server.lastParams("/app_api/article")
        assertEquals(listOf("开通", "2"), listOf(sent["name"], sent["type_id"]))
        assertFalse(sent.containsKey("token"))
    }
}
