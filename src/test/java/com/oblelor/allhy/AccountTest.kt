/*
 * Robolectric tests of the account screens against a test server: logging in and registering,
 * finding and changing the password, the my tab and its pages, editing the profile and avatar, and
 * changing the bound mobile. Screens are driven by filling EditTexts, clicking and idling the main
 * looper, and assertions read toasts, view texts, result codes and the token and user_data values
 * in the app's preferences. Flows move between screens by taking the intent one activity started,
 * checking its target and starting it; results are passed back with receiveResult. logIn gets a
 * token straight from the server, so the tests not about the login screen begin logged in.
 */
package com.oblelor.allhy

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.SuperTextView
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer
import com.oblelor.allhy.activity.FindPasswordActivity
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.block.myBlock.activity.AboutActivity
import com.oblelor.allhy.activity.block.myBlock.activity.AppIntroduceActivity
import com.oblelor.allhy.activity.block.myBlock.activity.CollectionActivity
import com.oblelor.allhy.activity.block.myBlock.activity.HistoryActivity
import com.oblelor.allhy.activity.block.myBlock.activity.MyIntegraActivity
import com.oblelor.allhy.activity.block.myBlock.activity.PlatformIntroducedActivity
import com.oblelor.allhy.activity.block.myBlock.activity.SetNewMobileActivity
import com.oblelor.allhy.activity.block.myBlock.activity.SettingActivity
import com.oblelor.allhy.activity.fragment.MyFragmen
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.utils.SharedPreferencesUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Log in, register, find and change password, the my tab, settings, change mobile, about pages. */
class AccountTest : ServerTest() {
    /**
     * The tests rely on this seeded account: it logs in with 123456 and is refused by the register
     * form as already registered.
     */
    private val mobile = "13800000000"   // seeded in Store, password 123456
    /**
     * Has no account on the server at the start and matches the mobile format, so it serves for
     * registering and as the newly bound mobile.
     */
    private val fresh = "13912345678"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * getInstance is an instance method, so a throwaway object is built to get the shared one.
     */
    private val prefs get() = SharedPreferencesUtils().getInstance()

    private fun stored(key: String): String? = prefs.getString(app, key, null)
    /**
     * The cast throws when nothing is stored under user_data, so it is used only after a login or
     * register has saved the user.
     */
    private fun user() = prefs.getBean(app, "user_data") as UserBean

    /** Fills the fields (id to text), taps [id] and runs the main looper. */
    private fun View.tap(id: Int, vararg fields: Pair<Int, String>) {
        // The fields are filled before the click, so the click handler reads the new values.
        fields.forEach { (f, s) -> findViewById<EditText>(f).setText(s) }
        // Clearing the toasts first makes getTextOfLatestToast report only what this tap showed.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        // Runs what the click posted to the main looper; replies that arrive later are awaited
        // with waitUntil or toast.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.tap(id: Int, vararg fields: Pair<Int, String>) = window.decorView.tap(id, *fields)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The toast a tap leaves (checks of the forms). */
    private fun Activity.submit(id: Int, vararg fields: Pair<Int, String>): String? {
        tap(id, *fields)
        // Null when the tap showed no toast, because the toast list was just reset.
        return ShadowToast.getTextOfLatestToast()
    }

    /** Waits for a toast of [text], plain or in the own view of utilcode's ToastUtils. */
    private fun toast(text: String) = waitUntil("toast $text") {
        // A toast counts when its own text matches or when any TextView inside its custom view
        // shows the text.
        ShadowToast.showedToast(text) || shadowOf(app).shownToasts.any { it.view?.let { v -> text in v.allTexts() } == true }
    }

    private fun View.allTexts(): List<String> =
        if (this is TextView) listOf(text.toString()) else (this as? ViewGroup)?.children?.flatMap { it.allTexts() }?.toList().orEmpty()

    private inline fun <reified A : Activity> open(intent: Intent = Intent(app, A::class.java)): A {
        // Fails early when a screen started an activity other than the one the test means to open.
        assertEquals(A::class.java.name, intent.component!!.className)
        return start(intent).get() as A
    }

    /** Logs in on the server as the app does and keeps the token where the app reads it. */
    private fun logIn() {
        val c = URL(server.url() + "/app_api/login").openConnection() as HttpURLConnection
        c.doOutput = true
        // The form body carries the seeded mobile and password, as the login request does.
        c.outputStream.use { it.write("mobile=$mobile&password=123456&type=2".toByteArray()) }
        // The token is the first "token":"…" value of word characters in the reply; !! fails the
        // test when the reply holds none.
        val token = Regex("\"token\":\"(\\w+)\"").find(c.inputStream.reader().readText())!!.groupValues[1]
        // Stored through the same preferences helper and key the app uses, so any screen opened
        // afterwards finds a logged-in user.
        prefs.putString(app, "token", token)
    }

    /** MainActivity with the my tab tapped. */
    private fun myTab(): Pair<MainActivity, MyFragmen> {
        val main = open<MainActivity>()
        main.tap(R.id.my)
        // single() fails when the tab shows no MyFragmen or more than one.
        return main to main.supportFragmentManager.fragments.filterIsInstance<MyFragmen>().single()
    }

    @Test
    fun loggedOutMyTabOpensLoginWhichStoresTheTokenAndFillsTheTab() {
        val (main, my) = myTab()
        // Without a token the tab shows the log-in-first toast and starts LoginActivity; that
        // intent is kept so the login result can later be replayed to main.
        toast("请先登录")
        val toLogin = next(main)
        val login = open<LoginActivity>(toLogin)
        // The login logo is the one from the server's about settings.
        waitUntil("the logo from about") { login.logo == server.url() + "/img/logo.png" }

        // Wrong password first: an error toast and the screen stays open; the next tap changes
        // only the password field, so the mobile stays filled in.
        login.tap(R.id.tv_login_submit, R.id.edt_login_mobile to mobile, R.id.edt_login_captcha to "654321")
        toast("账号或密码错误")
        login.tap(R.id.tv_login_submit, R.id.edt_login_captcha to "123456")
        waitUntil("login and myInfo") { login.isFinishing }
        // After a successful login the screen finishes with 202 and the user it saved carries the
        // seeded mobile.
        assertEquals(202, shadowOf(login).resultCode)
        assertEquals(mobile, user().data.info.mobile)

        // Replaying the 202 result to main makes the tab show the default nickname and the mobile.
        shadowOf(main).receiveResult(toLogin, 202, null)
        waitUntil("the profile") { my.name!!.text == "六横用户" }
        assertEquals(mobile, my.mobile!!.text.toString())
    }

    @Test
    fun myTabRowsOpenThePagesWithTheConfigOfAbout() {
        logIn()
        val (main, my) = myTab()
        // The tab's logo is set once the about settings have arrived, which the rows below rely
        // on.
        waitUntil("about") { my.logo != null }
        val root = my.root!!
        // Each row only has its started intent's target checked; those pages are not opened.
        for ((row, page) in listOf(R.id.ll_function2 to CollectionActivity::class, R.id.ll_function3 to HistoryActivity::class,
                R.id.ll_function4 to MyIntegraActivity::class)) {
            root.tap(row)
            assertEquals(page.java.name, next(main).component!!.className)
        }
        root.tap(R.id.st_customer)
        // The customer-service row shows an AlertDialog whose title carries the phone number from
        // the about settings.
        assertEquals("客服电话:0580-6081234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        root.tap(R.id.ll_function1)
        val about = open<AboutActivity>(next(main))
        assertEquals("关于六横", about.text(R.id.textHeadTitle))
        // The about page hands its HTML to loadDataWithBaseURL; the last data passed must hold the
        // server's paragraph unchanged.
        val html = shadowOf(about.findViewById<WebView>(R.id.wb_content)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<p>六横岛位于舟山群岛南部，是舟山第三大岛。</p>"))

        root.tap(R.id.st_introduce)
        val intro = open<PlatformIntroducedActivity>(next(main))
        assertEquals("平台介绍", intro.text(R.id.textHeadTitle))
        assertTrue(intro.text(R.id.tv_content).startsWith("阿拉六横是六横本地的资讯和便民服务平台"))

        root.tap(R.id.st_version)
        val version = open<AppIntroduceActivity>(next(main))
        // The version line is built from the package's versionName, read here the same way.
        val name = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("阿拉六横 $name", version.text(R.id.vt_version_name))
        assertEquals("Copyright © 2024 阿拉六横", version.text(R.id.tv_buttom))
        // The logo URL is passed on to the version page as an extra.
        assertEquals(server.url() + "/img/logo.png", version.intent.getStringExtra("logo"))
        // The terms and privacy rows each open AboutActivity with their own title, and the loaded
        // HTML must contain that title.
        for ((row, title) in listOf(R.id.tv_fwtl to "服务条款", R.id.tv_ystl to "隐私政策")) {
            version.tap(row)
            val page = open<AboutActivity>(next(version))
            assertEquals(title, page.text(R.id.textHeadTitle))
            assertTrue(shadowOf(page.findViewById<WebView>(R.id.wb_content)).lastLoadDataWithBaseURL.data.contains(title))
        }
    }

    @Test
    fun registerWithTheSmsCodeLogsInAndOpensMain() {
        val login = open<LoginActivity>()
        login.tap(R.id.ll_registered)
        // With the mobile empty, a prompt toast appears and no code is requested.
        login.tap(R.id.send_SMS)
        toast("请输入手机号码")
        login.tap(R.id.send_SMS, R.id.edt_mobile to fresh)
        val sms = login.findViewById<TextView>(R.id.send_SMS)
        // The countdown shows 60 once the send request has succeeded.
        waitUntil("the countdown") { sms.text == "60" }
        // A tap during the countdown sends nothing and only says a code was already sent.
        login.tap(R.id.send_SMS)
        toast("验证码已发送")
        // One second later the countdown reads 59.
        advance(1000)
        assertEquals("59", sms.text)

        // The mobile field still holds the fresh number; server.lastCode gives the code the server
        // issued for it.
        login.tap(R.id.tv_registered_submit, R.id.edt_code to server.lastCode(fresh), R.id.edt_password to "abc123")
        waitUntil("register and myInfo") { login.isFinishing }
        toast("注册成功")
        // Registering finishes with 203, starts MainActivity, and saves the new user.
        assertEquals(203, shadowOf(login).resultCode)
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        assertEquals(fresh, user().data.info.mobile)
    }

    @Test
    fun forgottenPasswordIsResetWithTheCodeAndWorksAtTheNextLogin() {
        val login = open<LoginActivity>()
        login.tap(R.id.ll_forgot_password)
        // The intent is kept so find-password's result can be replayed to the login screen.
        val toFind = next(login)
        val find = open<FindPasswordActivity>(toFind)
        assertEquals("忘记密码", find.text(R.id.tv_title))
        find.tap(R.id.send_SMS, R.id.edt_mobile to mobile)
        waitUntil("the code") { find.text(R.id.send_SMS) == "60" }
        find.tap(R.id.tv_submit, R.id.edt_code to server.lastCode(mobile), R.id.edt_new_password to "newpass")
        waitUntil("findpass") { find.isFinishing }
        // Finishing with 200 returns a result intent; replaying it to login fills the mobile
        // field.
        assertEquals(200, shadowOf(find).resultCode)

        shadowOf(login).receiveResult(toFind, 200, shadowOf(find).resultIntent)
        assertEquals(mobile, login.text(R.id.edt_login_mobile))
        login.tap(R.id.tv_login_submit, R.id.edt_login_captcha to "123456")
        // The old password is now refused.
        toast("账号或密码错误")
        login.tap(R.id.tv_login_submit, R.id.edt_login_captcha to "newpass")
        waitUntil("login") { login.isFinishing }
        assertEquals(202, shadowOf(login).resultCode)
    }

    @Test
    fun changedPasswordLogsOutAndOpensLoginWithTheMobile() {
        logIn()
        val setting = open<SettingActivity>()
        // Waits until the profile has loaded before opening change password.
        waitUntil("the profile") { setting.st_phone!!.rightString == mobile }
        setting.tap(R.id.st_change_password)
        val find = open<FindPasswordActivity>(next(setting))
        assertEquals("修改密码", find.text(R.id.tv_title))
        find.tap(R.id.send_SMS, R.id.edt_mobile to mobile)
        // This time the wait is for the server to have issued a code, not for the countdown text.
        waitUntil("the code") { server.lastCode(mobile) != null }
        find.tap(R.id.tv_submit, R.id.edt_code to server.lastCode(mobile), R.id.edt_new_password to "newpass")
        // Changing the password from settings ends by starting login, with token and user_data
        // already removed.
        waitUntil("findpass") { shadowOf(find).peekNextStartedActivity() != null }
        assertNull(stored("token"))
        assertNull(stored("user_data"))

        val login = open<LoginActivity>(next(find))
        assertEquals(mobile, login.text(R.id.edt_login_mobile))
        login.tap(R.id.tv_login_submit, R.id.edt_login_captcha to "newpass")
        waitUntil("login") { login.isFinishing }
        assertEquals(202, shadowOf(login).resultCode)
    }

    @Test
    fun settingsSaveNicknameAndGalleryAvatarThenLogOut() {
        logIn()
        val (main, my) = myTab()
        waitUntil("the tab") { my.name!!.text == "六横用户" }
        my.root!!.tap(R.id.tv_settings)
        val toSetting = next(main)
        val setting = open<SettingActivity>(toSetting)
        val name = setting.findViewById<SuperTextView>(R.id.st_name)
        waitUntil("the profile") { name.rightString == "六横用户" }

        setting.tap(R.id.st_name)
        // setting.view is the nickname popup's content; an empty nickname gets a prompt toast and
        // nothing is saved.
        setting.view!!.tap(R.id.ok)
        toast("请输入昵称")
        setting.view!!.tap(R.id.ok, R.id.et_name to "海岛居民")
        waitUntil("the new nickname") { name.rightString == "海岛居民" }
        toast("修改成功")

        // the gallery answers ACTION_PICK with the picked file, as onActivityResult reads it
        setting.tap(R.id.iv_user_icon)
        // bottom_view is the popup offering camera or gallery.
        setting.bottom_view!!.tap(R.id.tv_gallery)
        val pick = next(setting)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // a pick that gives no file path uploads nothing
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("https://photos.example/a.png")))
        // Real image bytes from the server, so the uploaded avatar can be compared byte for byte.
        val picked = File(app.cacheDir, "avatar.png").apply { writeBytes(URL(server.url() + "/img/me.png").readBytes()) }
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil("the avatar saved") { !user().data.info.headimg.isNullOrEmpty() }
        // The stored avatar URL must serve exactly the picked file's bytes.
        assertArrayEquals(picked.readBytes(), URL(user().data.info.headimg!!).readBytes())

        // Even a canceled result from settings makes the tab reload: the new nickname and a
        // circular avatar drawable.
        shadowOf(main).receiveResult(toSetting, Activity.RESULT_CANCELED, null)
        val icon = my.root!!.findViewById<ImageView>(R.id.iv_user_icon)
        waitUntil("the tab reloaded") { my.name!!.text == "海岛居民" && icon.drawable is CircleBitmapDisplayer.CircleDrawable }

        setting.tap(R.id.exit_login)
        // Logging out finishes settings at once and removes both token and user_data.
        assertTrue(setting.isFinishing)
        assertNull(stored("token"))
        assertNull(stored("user_data"))
    }

    /** The phone's media store as the camera app fills it: every photo it is given is [photo]. */
    class CameraRoll : ContentProvider() {
        /**
         * Set by the test before the camera result; being in the companion object, it is visible
         * to the provider instance Robolectric creates.
         */
        companion object { lateinit var photo: File }
        override fun onCreate() = true
        /**
         * Each insert gets id 1, the only id that query answers with a row.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, 1)
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            // A null projection asks only for the DATA column.
            val columns = projection ?: arrayOf(MediaStore.MediaColumns.DATA)
            return MatrixCursor(columns).apply {
                // Only id 1 has a row: DATA holds the photo's path and any other column is null;
                // other URIs give an empty cursor.
                if (uri.lastPathSegment == "1") addRow(columns.map { if (it == MediaStore.MediaColumns.DATA) photo.path else null })
            }
        }
        override fun getType(uri: Uri) = "image/png"
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun settingsSaveACameraPhotoTakenThroughPictureSelector() {
        logIn()
        // "media" is the MediaStore authority, so the picker's inserts and queries on MediaStore
        // URIs reach CameraRoll.
        Robolectric.buildContentProvider(CameraRoll::class.java).create("media")
        // Makes a camera activity resolvable, so the picker's capture intent has a target.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Camera" } })
        // Granting both permissions up front means the picker does not stop to request them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val setting = open<SettingActivity>()
        waitUntil("the profile") { setting.st_phone!!.rightString == mobile }
        setting.tap(R.id.iv_user_icon)
        setting.bottom_view!!.tap(R.id.tv_camera)
        // Settings starts the picker's activity; the test starts it and takes the capture intent
        // it fires.
        val selector = start(next(setting)).get()
        val capture = next(selector)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)

        CameraRoll.photo = File(app.cacheDir, "photo.png").apply { writeBytes(URL(server.url() + "/img/photo.png").readBytes()) }
        // The output URI the picker put in the capture intent now serves the photo's bytes, as if
        // a camera app had written them.
        shadowOf(selector.contentResolver).registerInputStreamSupplier(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!) {
            CameraRoll.photo.inputStream()
        }
        // The result intent is empty; the photo is found through the output URI and CameraRoll.
        shadowOf(selector).receiveResult(capture, Activity.RESULT_OK, Intent())
        waitUntil("the photo saved") { !user().data.info.headimg.isNullOrEmpty() }
        assertArrayEquals(CameraRoll.photo.readBytes(), URL(user().data.info.headimg!!).readBytes())
    }

    @Test
    fun changeMobileVerifiesTheBoundOneThenBindsTheNewOne() {
        logIn()
        val setting = open<SettingActivity>()
        waitUntil("the profile") { setting.st_phone!!.rightString == mobile }
        setting.tap(R.id.st_phone)
        val change = open<SetNewMobileActivity>(next(setting))
        assertEquals("验证绑定手机", change.text(R.id.tv_title))
        // Step one accepts only the bound mobile; another number gets a toast and no code.
        change.tap(R.id.send_SMS, R.id.edt_mobile to fresh)
        toast("请输入当前绑定的手机号")
        change.tap(R.id.send_SMS, R.id.edt_mobile to mobile)
        waitUntil("the code") { change.text(R.id.send_SMS) == "60" }
        change.tap(R.id.tv_submit, R.id.edt_code to server.lastCode(mobile))
        // When the bound number's code checks out, the same screen turns into step two: new title
        // and button text, mobile cleared.
        waitUntil("the second step") { change.text(R.id.tv_submit) == "确定" }
        assertEquals("", change.text(R.id.edt_mobile))
        assertEquals("绑定新手机", change.text(R.id.tv_title))

        change.tap(R.id.send_SMS, R.id.edt_mobile to fresh)
        waitUntil("the new code") { change.text(R.id.send_SMS) == "60" }
        change.tap(R.id.tv_submit, R.id.edt_code to server.lastCode(fresh))
        toast("新手机号码绑定成功")
        // Binding the new mobile removes the token and opens login with the new number filled in.
        assertNull(stored("token"))

        val login = open<LoginActivity>(next(change))
        assertEquals(fresh, login.text(R.id.edt_login_mobile))
        // The password did not change, so 123456 logs in with the new mobile.
        login.tap(R.id.tv_login_submit, R.id.edt_login_captcha to "123456")
        waitUntil("login with the new mobile") { login.isFinishing }
        assertEquals(fresh, user().data.info.mobile)
    }

    @Test
    fun aRecreatedLoginScreenShowsOneTab() {
        val controller = start(Intent(app, LoginActivity::class.java))
        controller.get().tap(R.id.ll_registered)
        // After recreating from the register tab, only one tab fragment is visible and the login
        // submit is shown.
        val login = controller.recreate().get() as LoginActivity
        assertEquals(1, login.supportFragmentManager.fragments.count { it.isVisible })
        assertTrue(login.findViewById<View>(R.id.tv_login_submit).isShown)
    }

    @Test
    fun formsCheckTheirFieldsInOrder() {
        val login = open<LoginActivity>()
        val s = R.id.tv_login_submit
        // The fields persist between submits, so each call adds one more value and the next
        // missing check answers; "1380000" is too short.
        assertEquals(listOf("账号不能为空", "请输入手机号", "密码不能为空"), listOf(login.submit(s),
                login.submit(s, R.id.edt_login_mobile to "1380000"), login.submit(s, R.id.edt_login_mobile to mobile)))
        login.tap(R.id.ll_registered)
        val r = R.id.tv_registered_submit
        // "12345678901" fails because its second digit is 2, outside 3–9.
        assertEquals(listOf("请输入手机号", "请输入正确的手机号", "请输入验证码", "请输入密码"), listOf(login.submit(r),
                login.submit(r, R.id.edt_mobile to "12345678901"), login.submit(r, R.id.edt_mobile to fresh),
                login.submit(r, R.id.edt_code to "123456")))
        val find = open<FindPasswordActivity>()
        val f = R.id.tv_submit
        // "1380000000a" fails on its letter.
        assertEquals(listOf("请输入手机号", "请输入正确的手机号", "请输入验证码", "请输入新密码"), listOf(find.submit(f),
                find.submit(f, R.id.edt_mobile to "1380000000a"), find.submit(f, R.id.edt_mobile to mobile),
                find.submit(f, R.id.edt_code to "123456")))
        val change = open<SetNewMobileActivity>()
        // "23800000000" fails because it does not start with 1.
        assertEquals(listOf("请输入手机号", "请输入正确的手机号", "请输入验证码"), listOf(change.submit(f),
                change.submit(f, R.id.edt_mobile to "23800000000"), change.submit(f, R.id.edt_mobile to mobile)))
    }

    @Test
    fun aCodeWorksOnceForItsOwnMobileAndOnlyUntilANewOneIsSent() {
        val login = open<LoginActivity>()
        login.tap(R.id.ll_registered)
        login.tap(R.id.send_SMS, R.id.edt_mobile to fresh)
        waitUntil("the code") { login.text(R.id.send_SMS) == "60" }
        val first = server.lastCode(fresh)!!
        val submit = R.id.tv_registered_submit
        // First the right code with a different mobile, then the fresh mobile with the code plus
        // one modulo 10^6, zero-padded to six digits (999999 becomes 000000); both are refused.
        for ((who, code) in listOf("13911112222" to first, fresh to "%06d".format((first.toInt() + 1) % 1000000))) {
            login.tap(submit, R.id.edt_mobile to who, R.id.edt_code to code, R.id.edt_password to "abc123")
            toast("验证码错误")
        }
        // Only the mobile changes, so code and password stay filled; the seeded number is refused
        // as already registered.
        login.tap(submit, R.id.edt_mobile to mobile)
        toast("该手机号已注册")

        // After the countdown the button shows its idle text again and can send a new code.
        advance(61_000)   // past the 60 s countdown
        assertEquals("获取验证码", login.text(R.id.send_SMS))
        login.tap(R.id.send_SMS, R.id.edt_mobile to fresh)
        waitUntil("a second code") { login.text(R.id.send_SMS) == "60" }
        // Once a new code was issued, the first one no longer works.
        login.tap(submit, R.id.edt_code to first)
        toast("验证码错误")
        login.tap(submit, R.id.edt_code to server.lastCode(fresh))
        waitUntil("register") { login.isFinishing }
    }

    @Test
    fun anUnknownTokenIsNotLoggedIn() {
        // The server does not know this token, so settings shows the log-in-first toast, finishes,
        // and the stored token is removed.
        prefs.putString(app, "token", "0123456789abcdef")
        val setting = open<SettingActivity>()
        toast("请先登录")
        assertTrue(setting.isFinishing)
        assertNull(stored("token"))
    }
}
