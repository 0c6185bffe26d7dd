/*
 * Notice detail page. initView looks up the views and, when an id extra is present, asks the
 * presenter for that notice. notice_details_data, the callback for that reply, fills the title,
 * the time and the web content, while notLogin and error only show a short toast. The presenter is
 * built with this activity as its view before initView runs, so mPresenter can be used there.
 */
package com.oblelor.allhy.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.NoticeActivityPresenter
import com.oblelor.allhy.activity.viewController.NoticeDetalisActivityViewController
import com.oblelor.allhy.bean.NoticeDetalisBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.HtmlUtil

/**
 * Shows one notice (extra "id" = notice_id): title, time and HTML content.
 */
class NoticeDetailsActivity : BaseActivity<NoticeActivityPresenter, NoticeDetalisActivityViewController>(), NoticeDetalisActivityViewController {
    var tv_title: TextView? = null
    var tv_time: TextView? = null
    var wb_content: WebView? = null

    override fun initPresenter(): NoticeActivityPresenter {
        return NoticeActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_notice_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        val headTitle = findViewById<TextView>(R.id.textHeadTitle)
        headTitle.text = "公告详情"
        val btnBack = findViewById<TextView>(R.id.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_title = findViewById<TextView>(R.id.tv_title)
        tv_time = findViewById<TextView>(R.id.tv_time)
        wb_content = findViewById<WebView>(R.id.wb_content)
        // These only hide the scroll bars; the content can still scroll.
        wb_content!!.isHorizontalScrollBarEnabled = false
        wb_content!!.isVerticalScrollBarEnabled = false
        // Without an id there is nothing to ask for, so the page stays empty.
        val id: String? = intent.getStringExtra("id")
        if (!TextUtils.isEmpty(id)) {
            // The !! holds because isEmpty has already rejected null.
            mPresenter.noticeDetail(id!!)
        }
    }

    override fun initEvent() {
    }

    override fun notice_details_data(bean: NoticeDetalisBean?) {
        val data = bean?.data
        // A null bean or null data leaves the views unchanged.
        if (data != null) {
            tv_title!!.text = data.notice_title
            tv_time!!.text = data.created_time
            // The content goes through HtmlUtil.getNewData first. With a null base URL the page
            // loads as about:blank, so relative links and images in the HTML have no base to
            // resolve against.
            wb_content!!.loadDataWithBaseURL(null, HtmlUtil.getNewData(this, data.notice_content), "text/html", "utf-8", null)
        }
    }

    override fun notLogin(msg: String?) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    override fun error(err: String?) {
        Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show()
    }
}
