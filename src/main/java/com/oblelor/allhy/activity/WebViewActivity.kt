/*
 * Generic in-app browser. initView puts the title extra in the header and makes the back button
 * finish the screen. It then turns on JavaScript, keeps navigation inside the WebView and loads
 * the url extra.
 */
package com.oblelor.allhy.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.WebActivityPresenter
import com.oblelor.allhy.activity.viewController.WebActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity

/**
 * Shows the page of the "url" extra, with the "title" extra (empty when absent) in the header.
 */
class WebViewActivity : BaseActivity<WebActivityPresenter, WebActivityViewController>(), WebActivityViewController {
    var wb_content: WebView? = null

    override fun initPresenter(): WebActivityPresenter {
        return WebActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_title = findViewById<TextView>(R.id.textHeadTitle)
        tv_title.text = intent.getStringExtra("title") ?: ""
        val btnBack = findViewById<TextView>(R.id.btnBack)
        // The button finishes the screen at once; it does not step back through the page history.
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        wb_content = findViewById<WebView>(R.id.wb_content)
        // Scripts on loaded pages run only with this on, because the WebView default is off.
        wb_content!!.settings.javaScriptEnabled = true
        // With a client set, links open inside this WebView instead of an outside browser.
        wb_content!!.webViewClient = WebViewClient()
        val url: String? = intent.getStringExtra("url")
        // A null or empty url loads nothing, leaving a blank page under the title.
        if (!TextUtils.isEmpty(url)) {
            wb_content!!.loadUrl(url!!)
        }
    }

    override fun initEvent() {
    }
}
