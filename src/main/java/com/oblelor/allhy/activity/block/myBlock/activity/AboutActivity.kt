/*
 * Shows an HTML page whose title and body come from the "title" and "content" intent extras, with
 * a back button that finishes the activity. The body goes through HtmlUtil.getNewData and is then
 * rendered in a WebView with both scrollbars turned off.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.AboutActivityPresenter
import com.oblelor.allhy.activity.viewController.AboutActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.HtmlUtil

class AboutActivity : BaseActivity<AboutActivityPresenter, AboutActivityViewController>(), AboutActivityViewController {
    /**
     * Assigned in initView from R.id.wb_content; the !! uses there depend on that view being in
     * the layout.
     */
    var wb_content: WebView? = null;
    override fun initPresenter(): AboutActivityPresenter {
        return AboutActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView(savedInstanceState: Bundle?) {
        val btnBack: TextView = findViewById(R.id.btnBack)

        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@AboutActivity.finish()
            }
        })
        wb_content = findViewById(R.id.wb_content)

        // A missing extra reads as null; a null title clears the header text, and a null content
        // is still passed to HtmlUtil.getNewData.
        var content: String? = this.intent.getStringExtra("content")
        var title: String? = this.intent.getStringExtra("title")
        val tv_title: TextView = findViewById(R.id.textHeadTitle)

        tv_title.text = title

        wb_content!!.isHorizontalScrollBarEnabled = false
        wb_content!!.isVerticalScrollBarEnabled = false

        // Base URL and history URL are both null; the data is declared as text/html encoded in
        // UTF-8.
        wb_content!!.loadDataWithBaseURL(null, HtmlUtil.getNewData(this, content), "text/html", "utf-8", null)

    }

    override fun initEvent() {
    }

    override fun error(err: String) {
    }
}
