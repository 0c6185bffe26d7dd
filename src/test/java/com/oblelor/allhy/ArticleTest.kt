/*
 * Drives the article screen under Robolectric against the test server. ArticleServerTest supplies
 * two helpers: a login that keeps the token in shared preferences, and a raw form POST used both
 * to set up state and to check what the screen left on the server. Each test opens DetailsActivity
 * through details, which waits for the title before asserting. The tests then click views and
 * compare screen text, toasts, started activities and server replies. The credit banner hides only
 * as simulated time moves on, so tests that check it call advance between actions.
 */
package com.oblelor.allhy

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.ImageShowActivity
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.utils.JavascriptInterface
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.umeng.socialize.ShareAction
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Base of the article and my-list tests: a logged-in user and direct calls to the server. */
abstract class ArticleServerTest : ServerTest() {
    val app get() = RuntimeEnvironment.getApplication()

    /** The server's reply to a direct call (setup and rules), as JSON. */
    fun api(path: String, vararg kv: String): JSONObject {
        // Each call opens its own connection and sends a form-encoded POST; kv must alternate
        // names and values.
        val conn = URL(server.url() + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Only values are URL-encoded and names go out as given, so ("token", t) becomes
        // token=<t>, and several pairs are joined with &.
        val body = kv.toList().chunked(2).joinToString("&") { it[0] + "=" + URLEncoder.encode(it[1], "UTF-8") }
        conn.outputStream.use { it.write(body.toByteArray()) }
        // The whole reply body is parsed as one JSON object, so a reply that is not JSON throws
        // here rather than in the caller's assertions.
        return JSONObject(conn.inputStream.reader().readText())
    }

    /** Logs the seeded user in and stores the token as LoginFragmen does. */
    fun login(): String {
        // The token is read from data.token in the login reply; a reply of any other shape throws
        // from getJSONObject or getString.
        val token = api("/app_api/login", "mobile", "13800000000", "password", "123456").getJSONObject("data").getString("token")
        // Storing it under the key token lets screens that read preferences afterwards act as this
        // user.
        SharedPreferencesUtils().getInstance().putString(app, "token", token)
        return token
    }
}

/** The article screen (read, like, collect, share, images). */
class ArticleTest : ArticleServerTest() {
    fun details(id: String): DetailsActivity {
        val a = start(Intent(app, DetailsActivity::class.java).putExtra("id", id)).get() as DetailsActivity
        // The article arrives from the server after the activity starts, so asserting before the
        // title is filled would see empty views.
        waitUntil("the article") { a.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        return a
    }

    fun text(a: DetailsActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheArticleRecordTheReadingAndCreditItOnce() {
        // Logging in first makes the reading count for this user and earn the credit shown below.
        val token = login()
        val a = details("1")
        assertEquals("六横大桥主体工程顺利合龙", text(a, R.id.tv_title))
        assertEquals("六横发布", text(a, R.id.tv_name))
        assertEquals("2024-06-30 09:00", text(a, R.id.tv_time))
        val web = shadowOf(a.findViewById<WebView>(R.id.wb_content))
        // The loaded HTML must carry the content's image src as an absolute URL on the test
        // server.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("<img src=\"" + server.url() + "/img/article_1_1.png\""))
        // imagelistner is the name under which the page's script reaches the activity's interface.
        assertTrue(web.getJavascriptInterface("imagelistner") is JavascriptInterface)
        assertEquals("积分+2", text(a, R.id.tv_jifen))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_jifen).visibility)
        // Three seconds of simulated time are enough for the credit banner to hide.
        advance(3000)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_jifen).visibility)
        // the second opening records no new credit
        val again = details("1")
        assertEquals(View.GONE, again.findViewById<View>(R.id.ll_jifen).visibility)
        // Two openings leave one history entry, so lookHistory lists article 1 exactly once.
        val history = api("/app_login_api/lookHistory", "token", token).getJSONArray("data")
        assertEquals(listOf("1"), (0 until history.length()).map { history.getJSONObject(it).getString("article_id") })
    }

    @Test
    fun likeAndCollectToggleOnTheServerAndOnScreen() {
        val token = login()
        val a = details("2")
        assertEquals("点赞", text(a, R.id.tv_good))
        assertEquals("收藏", text(a, R.id.tv_collection))
        // Both clicks go out before the wait; the labels change only once the server has answered.
        a.findViewById<View>(R.id.ll_good).performClick()
        a.findViewById<View>(R.id.ll_collection).performClick()
        waitUntil("like and collect") { text(a, R.id.tv_good) == "已点赞" && text(a, R.id.tv_collection) == "已收藏" }
        // A fresh activity reads like and collect state from the server, so its labels prove the
        // toggles were stored, not only drawn.
        val reopened = details("2")
        assertEquals("已点赞", text(reopened, R.id.tv_good))
        assertEquals("已收藏", text(reopened, R.id.tv_collection))
        // Clicking the first screen again toggles both back.
        a.findViewById<View>(R.id.ll_good).performClick()
        a.findViewById<View>(R.id.ll_collection).performClick()
        waitUntil("unlike and uncollect") { text(a, R.id.tv_good) == "点赞" && text(a, R.id.tv_collection) == "收藏" }
        // After the uncollect, the collect list answers code 204 instead of data.
        assertEquals(204, api("/app_login_api/collectList", "token", token).getInt("code"))
    }

    @Test
    fun loggedOutLikeOpensLogin() {
        val a = details("3")
        // Without a login no reading credit is shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_jifen).visibility)
        a.findViewById<View>(R.id.ll_good).performClick()
        waitUntil("the login screen") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        // 201 is the request code of the login prompt; the 202 sent back below is the result the
        // screen treats as a login.
        assertEquals(201, started.requestCode)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals("点赞", text(a, R.id.tv_good))

        // logged in from that prompt: the article is read again with the new token, and like works
        login()
        // The token is already stored when the result arrives, so the article is read again as the
        // logged-in user and the credit now appears.
        shadowOf(a).receiveResult(started.intent, 202, null)
        waitUntil("the reading credit") { text(a, R.id.tv_jifen) == "积分+2" }
        a.findViewById<View>(R.id.ll_good).performClick()
        waitUntil("the like") { text(a, R.id.tv_good) == "已点赞" }
    }

    @Test
    fun shareGrantsItsCreditOncePerArticle() {
        login()
        val a = details("4")
        // Lets the reading-credit banner hide first, so the VISIBLE check below can only come from
        // the share.
        advance(3000)
        a.findViewById<View>(R.id.btnRight).performClick()
        waitUntil("the share credit") { a.findViewById<View>(R.id.ll_jifen).visibility == View.VISIBLE }
        assertEquals("积分+3", text(a, R.id.tv_jifen))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        // lastShared holds what the share sent: the article link, the first content image as
        // thumbnail, the title, and a description made of the title plus a fixed suffix.
        val web = ShareAction.lastShared
        assertEquals(server.url() + "/article/4", web.url)
        assertEquals(server.url() + "/img/article_4_1.png", web.thumb.imageUrl)
        assertEquals("六横大桥通车时间公布", web.title)
        assertEquals("六横大桥通车时间公布，详情请点击查看。", web.description)
        advance(3000)
        a.findViewById<View>(R.id.btnRight).performClick()
        // The second share still toasts, which is what the wait counts, but earns no credit.
        waitUntil("the second share") { ShadowToast.shownToastCount() == 2 }
        // Gives the banner time to show if it were going to.
        advance(100)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_jifen).visibility)
    }

    @Test
    fun imagesOfTheContentAreSavedOnLongPressAndOpenOnTap() {
        val a = details("5")
        val src = server.url() + "/img/article_5_1.png"
        val webView = a.findViewById<WebView>(R.id.wb_content)
        // The hit-test result tells the long-press listener that the press landed on an image
        // whose URL is src.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src))
        // WebView hands a long press to its (here absent) engine, which calls the view's listener
        assertTrue(shadowOf(webView).onLongClickListener.onLongClick(webView))
        val popup = a.popupBottomWindow!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the saved image") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The save goes to the app's own external pictures directory, which must then hold exactly
        // one non-empty file.
        val dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        assertTrue(dir.listFiles()!!.single().length() > 0)
        assertFalse(popup.isShowing)

        // the page's script calls the interface the activity registered
        (shadowOf(webView).getJavascriptInterface("imagelistner") as JavascriptInterface).openImage(src)
        val intent = next(a)
        assertEquals(ImageShowActivity::class.java.name, intent.component!!.className)
        assertEquals(src, intent.getStringExtra("url"))
        val show = start(intent).get()
        val image = show.findViewById<ImageView>(R.id.iv_image)
        // The image screen loads the URL from its extra, and the wait ends once a 120-pixel-wide
        // bitmap is on the view.
        waitUntil("the image") { (image.drawable as? BitmapDrawable)?.bitmap?.width == 120 }
    }
}
