/*
 * Shows one article's details: it reads an "id" extra and a stored token, asks the presenter for
 * the article, and fills the header, cover icon, HTML body, like and collect buttons and a points
 * badge when article_detail_data is called back. Like and collect taps call the presenter, and its
 * reply reaches btnType, which updates is_like and is_collect and their icons. A successful share
 * asks the presenter for share credit, and shareCredit shows the result. Long-pressing an image in
 * the WebView opens a bottom popup for saving it. notLogin clears the stored login and opens
 * LoginActivity, and a result of 202 or 203 runs initdata again.
 */
package com.oblelor.allhy.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.DetailsActivityPresenter
import com.oblelor.allhy.activity.viewController.DetalisActivityViewController
import com.oblelor.allhy.bean.ArticleDetailBean
import com.oblelor.allhy.bean.DetailsShareBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.HtmlUtil
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.JavascriptInterface
import com.oblelor.allhy.utils.MyDialog
import com.oblelor.allhy.utils.MyWebViewClient
import com.oblelor.allhy.utils.ScreenUtils
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * The activity is its own view: it implements DetalisActivityViewController, and the presenter
 * reports results back through the overridden callbacks below.
 */
class DetailsActivity : BaseActivity<DetailsActivityPresenter, DetalisActivityViewController>(), DetalisActivityViewController {
    /**
     * Passes this activity as the presenter's view, so presenter results reach the overrides in
     * this class.
     */
    override fun initPresenter(): DetailsActivityPresenter {
        return DetailsActivityPresenter(this)
    }

    var btnRight: TextView? = null
    var wb_content: WebView? = null
    var iv_icon: ImageView? = null
    var iconPlaceholder: Drawable? = null
    /**
     * id comes from the launching intent, and token is read only when id is present, so token
     * stays null when the activity starts without an "id" extra.
     */
    var id: String? = null
    var token: String? = null

    var ll_jifen: LinearLayout? = null
    var tv_jifen: TextView? = null

    var ll_good: LinearLayout? = null
    var tv_good: TextView? = null
    var iv_good: ImageView? = null

    var ll_collection: LinearLayout? = null
    var tv_collection: TextView? = null
    var iv_collection: ImageView? = null

    /**
     * 1 means liked or collected, and any other value means not. The click handlers use these
     * flags to choose between the delete and the add request.
     */
    var is_like = 0
    var is_collect = 0

    /**
     * Used only to hide the points badge 3000 ms after it is shown.
     */
    var handler = Handler()
    var widthPixels: Int? = null
    var heightPixels: Int? = null
    /**
     * Created by MyDialog on each long-press of an image. bottom_view is inflated once and then
     * reused.
     */
    var popupBottomWindow: PopupWindow? = null
    var bottom_view: View? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.textHeadTitle).text = "详情"
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }
        btnRight = findViewById(R.id.btnRight)
        btnRight!!.visibility = View.VISIBLE
        btnRight!!.setBackgroundResource(R.drawable.icon_share)
        // The cast holds only while btnRight's parent in the header layout is a RelativeLayout.
        // Any other parent throws ClassCastException here.
        val params = btnRight!!.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = ScreenUtils.dip2px(this, 20f)
        btnRight!!.layoutParams = params

        initdata()
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        widthPixels = metric.widthPixels  // 屏幕宽度（像素）
        heightPixels = metric.heightPixels  // 屏幕高度（像素）

        iv_icon = findViewById(R.id.iv_icon)

        // The same drawable is the icon shown before loading and both drawables passed to
        // loadCircularImage.
        iconPlaceholder = ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher1, null)
        iv_icon!!.setImageDrawable(iconPlaceholder)
    }

    /**
     * Without an "id" extra nothing is requested and no loading dialog opens. Otherwise the token
     * defaults to "", so an empty token still passes the later non-null checks. onActivityResult
     * calls this again after login.
     */
    private fun initdata() {
        id = intent.getStringExtra("id")
        if (id != null) {
            token = SharedPreferencesUtils().getInstance().getString(context, "token", "")

            showloading(this, "加载中...")
            mPresenter.articleDetail(id!!, token!!)
        }
    }

    /**
     * Closes the loading dialog opened by initdata before showing the message.
     */
    override fun error(err: String?) {
        dismissloading()
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }

    override fun initEvent() {
    }

    override fun setLayoutId(): Int = R.layout.activity_details

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled", "NewApi")
    override fun article_detail_data(articleDetail: ArticleDetailBean?) {
        // A null bean or null data leaves the screen unfilled, and only the loading dialog is
        // closed below.
        if (articleDetail != null && articleDetail.data != null) {
            findViewById<TextView>(R.id.tv_title).text = articleDetail.data.title
            findViewById<TextView>(R.id.tv_name).text = articleDetail.data.author
            findViewById<TextView>(R.id.tv_time).text = articleDetail.data.created_time
            ll_jifen = findViewById(R.id.ll_jifen)
            tv_jifen = findViewById(R.id.tv_jifen)

            ll_good = findViewById(R.id.ll_good)
            tv_good = findViewById(R.id.tv_good)
            iv_good = findViewById(R.id.iv_good)

            ll_collection = findViewById(R.id.ll_collection)
            tv_collection = findViewById(R.id.tv_collection)
            iv_collection = findViewById(R.id.iv_collection)

            wb_content = findViewById(R.id.wb_content)

            ImageLoaderManager.getInstance(this).loadCircularImage(iconPlaceholder, iconPlaceholder, iv_icon, articleDetail.data.cover_pic)

            // The share payload is built at click time from the loaded article. The thumbnail is
            // added only when url_pic is non-empty, and an empty descr is replaced by two spaces
            // so a description is always set.
            btnRight!!.setOnClickListener {
                val web = UMWeb(articleDetail.data.url)
                if (!TextUtils.isEmpty(articleDetail.data.url_pic)) {
                    web.setThumb(UMImage(this, articleDetail.data.url_pic))
                }
                web.setTitle(articleDetail.data.title)

                if (!TextUtils.isEmpty(articleDetail.data.descr)) {
                    web.setDescription(articleDetail.data.descr)
                } else {
                    web.setDescription("  ")
                }
                // The share panel lists only WeChat and WeChat Moments, and results go to
                // shareListener.
                ShareAction(this).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .open()
            }

            // permitAll turns off all StrictMode thread checks for the current thread from here
            // on, so disk and network work on it is no longer flagged.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
            // The WebView is set up only when content is non-null; otherwise the body stays blank.
            if (articleDetail != null && articleDetail.data != null) {
                if (articleDetail.data.content != null) {
                    wb_content!!.isHorizontalScrollBarEnabled = false//不显示水平滚动条
                    wb_content!!.isVerticalScrollBarEnabled = false//不显示垂直滚动条
                    val webSettings = wb_content!!.settings
                    webSettings.javaScriptEnabled = true//是否允许执行java script脚本，默认不执行
                    // Pages loaded here can call methods of the JavascriptInterface object under
                    // the name "imagelistner".
                    wb_content!!.addJavascriptInterface(JavascriptInterface(this), "imagelistner")
                    wb_content!!.webViewClient = MyWebViewClient(this.wb_content)

                    // The content is rewritten by HtmlUtil.getNewData and loaded as UTF-8 HTML
                    // with no base URL.
                    wb_content!!.loadDataWithBaseURL(null, HtmlUtil.getNewData(this, articleDetail.data.content), "text/html", "utf-8", null)
                    //针对LinearLayout中WebView,设置长按事件得到图片地址,WebView必须设置长按屏蔽,否则长按图片可能弹出框框
                    wb_content!!.setOnLongClickListener { v ->
                        val result = wb_content!!.hitTestResult
                        // Only a plain image or an image inside a link consumes the long press,
                        // returning true so no default handling follows. Any other hit returns
                        // false.
                        if (result.type == WebView.HitTestResult.IMAGE_TYPE
                                || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            val imgUrl = result.extra!!
                            if (!TextUtils.isEmpty(imgUrl)) {
                                setBottomDialog(imgUrl)
                            }
                            return@setOnLongClickListener true
                        }
                        false
                    }
                }
            }
            // The like and collect flags take the server values only with a token. Otherwise they
            // keep their current values, 0 at start.
            if (token != null) {
                is_like = articleDetail.data.is_like
                is_collect = articleDetail.data.is_collect
            }

            // A tap sends a request but does not flip is_like itself. The flag changes only when
            // btnType is called, so taps before that send the same request again.
            ll_good!!.setOnClickListener {
                if (token != null) {
                    if (is_like == 1) {
                        mPresenter.deleteUserLike(articleDetail.data.article_id!!, token!!)
                    } else {
                        mPresenter.userLike(articleDetail.data.article_id!!, token!!)
                    }
                } else {
                    notLogin("请先登入")
                }
            }
            ll_collection!!.setOnClickListener {
                if (token != null) {
                    if (is_collect == 1) {
                        mPresenter.deleteCollect(articleDetail.data.article_id!!, token!!)
                    } else {
                        mPresenter.collect(articleDetail.data.article_id!!, token!!)
                    }
                } else {
                    notLogin("请先登入")
                }
            }
            // For example, is_credit 1 with credit 5 shows "积分+5", while is_credit 2 or credit 0
            // hides the badge. In every case the badge is hidden after 3000 ms.
            if (token != null) {
                setCollectionBG(articleDetail.data.is_collect)
                setGoodBG(articleDetail.data.is_like)

                if (articleDetail.data.is_credit == 2 || articleDetail.data.credit == 0) {
                    ll_jifen!!.visibility = View.GONE
                } else {
                    ll_jifen!!.visibility = View.VISIBLE
                    tv_jifen!!.text = "积分+" + articleDetail.data.credit
                }
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        ll_jifen!!.visibility = View.GONE
                    }
                }, 3000)
            }
        }
        dismissloading()
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap, using RGB_565 only for opaque
     * drawables and ARGB_8888 otherwise. A drawable with no intrinsic size reports -1,
     * createBitmap throws, and the catch returns null.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // 获取 drawable 长宽
        try {
            val drawableWidth = drawable.intrinsicWidth
            val drawableHeight = drawable.intrinsicHeight
            // 获取drawable的颜色格式
            val bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, if (drawable.opacity!= PixelFormat.OPAQUE)  Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            // 建立对应bitmap的画布
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawableWidth, drawableHeight)
            drawable.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The popup view is inflated only while popupBottomWindow is null. Later calls reuse it and
     * set the listeners again, so they capture the newest imgUrl, and each call makes and stores a
     * new popup.
     */
    private fun setBottomDialog(imgUrl: String) {
        if (popupBottomWindow == null) {
            bottom_view = View.inflate(context, R.layout.dialog_details_bottom, null)
        }
        bottom_view!!.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Saves the long-pressed image, then closes the popup if it is showing.
            ImageLoaderManager.getInstance(this@DetailsActivity).saveImgToSD(this@DetailsActivity, imgUrl)
            if (popupBottomWindow != null && popupBottomWindow!!.isShowing) {
                popupBottomWindow!!.dismiss()
            }
        }

        bottom_view!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (popupBottomWindow != null && popupBottomWindow!!.isShowing) {
                popupBottomWindow!!.dismiss()
            }
        }
        popupBottomWindow = MyDialog().showSettingDialog(this, bottom_view)
    }

    /**
     * Codes: 1 collected, 2 uncollected, 3 liked, 4 unliked. Any other code changes nothing but
     * still closes the loading dialog.
     */
    override fun btnType(type: Int) {
        when (type) {
            1 -> {
                this.is_collect = 1
                setCollectionBG(1)
            }
            2 -> {
                this.is_collect = 0
                setCollectionBG(0)
            }
            3 -> {
                this.is_like = 1
                setGoodBG(1)
            }
            4 -> {
                this.is_like = 0
                setGoodBG(0)
            }
        }
        dismissloading()
    }

    /**
     * 1 shows "已点赞" with icon_good1, and any other value shows "点赞" with icon_good.
     */
    fun setGoodBG(isLike: Int) {
        if (isLike == 1) {
            tv_good!!.text = "已点赞"
            iv_good!!.setImageDrawable(context.getDrawable(R.drawable.icon_good1))
        } else {
            tv_good!!.text = "点赞"
            iv_good!!.setImageDrawable(context.getDrawable(R.drawable.icon_good))
        }
    }

    /**
     * 1 shows "已收藏" with icon_collection1, and any other value shows "收藏" with icon_collection.
     */
    fun setCollectionBG(isCollect: Int) {
        if (isCollect == 1) {
            tv_collection!!.text = "已收藏"
            iv_collection!!.setImageDrawable(context.getDrawable(R.drawable.icon_collection1))
        } else {
            tv_collection!!.text = "收藏"
            iv_collection!!.setImageDrawable(context.getDrawable(R.drawable.icon_collection))
        }
    }

    /**
     * Removes the saved "user_data" and "token", then opens LoginActivity with request code 201.
     * Its result is handled in onActivityResult.
     */
    override fun notLogin(msg: String?) {
        dismissloading()
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(context, "user_data")
        SharedPreferencesUtils().getInstance().remove(context, "token")
        startActivityForResult(Intent(context, LoginActivity::class.java), 201)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A login (202) or registration (203) from the prompt reloads the article with the new token.
        if (resultCode == 202 || resultCode == 203) {
            initdata()
        }
    }


    /**
     * Only onResult does anything. Start, error and cancel are ignored.
     */
    private var shareListener: UMShareListener = object : UMShareListener {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        override fun onStart(platform: SHARE_MEDIA) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        override fun onResult(platform: SHARE_MEDIA) {
            // Credit is requested for the intent's article id only when a token exists. The
            // success toast shows either way.
            if (token != null) {
                mPresenter.shareCredit(id!!, token!!)
            }
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        override fun onCancel(platform: SHARE_MEDIA) {

        }
    }

    /**
     * Null data does nothing. A get_credit of 0 hides the badge, and 3 shows "积分+3".
     */
    override fun shareCredit(data: DetailsShareBean?) {
        if (data != null) {
            if (data.data.get_credit == 0) {
                ll_jifen!!.visibility = View.GONE
            } else {
                ll_jifen!!.visibility = View.VISIBLE
                tv_jifen!!.text = "积分+" + data.data.get_credit
            }
            // Runnables posted earlier are not removed. A badge shown at 2000 ms by a share can be
            // hidden at 3000 ms by the runnable from article_detail_data.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    ll_jifen!!.visibility = View.GONE
                }
            }, 3000)
        }
    }

    /**
     * Clears the presenter after super.onDestroy and releases this activity from UMShareAPI.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter = null
        UMShareAPI.get(this).release(); //解绑
    }

}
