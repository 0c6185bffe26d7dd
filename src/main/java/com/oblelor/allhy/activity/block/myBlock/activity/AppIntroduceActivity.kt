/*
 * Shows an app information screen: a fixed header title, the installed version name after a fixed
 * prefix, a rounded logo, and a bottom text. The logo source, the bottom text and two HTML bodies
 * all arrive as intent extras and are only passed on, not fetched here. Two text links each open
 * AboutActivity with one of those bodies and its own title, so the HTML is finally rendered by
 * AboutActivity's WebView.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.AppIntroduceActivityPresenter
import com.oblelor.allhy.activity.viewController.AppIntroduceActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager

class AppIntroduceActivity : BaseActivity<AppIntroduceActivityPresenter, AppIntroduceActivityViewController>(), AppIntroduceActivityViewController {
    /**
     * Returns the activity itself; it is the Context used for the intents, the image loader and
     * the version lookup.
     */
    override fun getContext(): Context {
        return this;
    }

    var iv_log: ImageView? = null;
    override fun initPresenter(): AppIntroduceActivityPresenter {
        return AppIntroduceActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_app_introduce
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_title: TextView = findViewById(R.id.textHeadTitle)
        tv_title.text = "版本介绍"

        val btnBack: TextView = findViewById(R.id.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@AppIntroduceActivity.finish()
            }
        })


        val tv_name: TextView = findViewById(R.id.vt_version_name)
        // If the package lookup fails, getAppVersionName returns an empty string and only the
        // prefix is shown.
        tv_name.text = "阿拉六横 " + getAppVersionName(getContext())

        // Each extra is read once and captured by the click listeners below, so every tap forwards
        // the same value. A missing extra is null and is passed on unchanged.
        var fwtl_content: String? = this.intent.getStringExtra("fwtl_content")
        var ystl_content: String? = this.intent.getStringExtra("ystl_content")
        var bqxx_content: String? = this.intent.getStringExtra("bqxx_content")
        var logo: String? = this.intent.getStringExtra("logo")

        val tv_fwtl: TextView = findViewById(R.id.tv_fwtl)
        tv_fwtl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the two extras AboutActivity reads, "content" and "title".
                this@AppIntroduceActivity.startActivity(
                    Intent(getContext(), AboutActivity::class.java)
                        .putExtra("content", fwtl_content)
                        .putExtra("title", "服务条款")
                )
            }
        })
        val tv_ystl: TextView = findViewById(R.id.tv_ystl)
        tv_ystl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@AppIntroduceActivity.startActivity(
                    Intent(getContext(), AboutActivity::class.java)
                        .putExtra("content", ystl_content)
                        .putExtra("title", "隐私政策")
                )
            }
        })


        iv_log = findViewById(R.id.iv_log)
        // R.drawable.bg_tup is given for both drawable arguments, with iv_log as the target, the
        // logo extra as the source and 10 as the last argument.
        ImageLoaderManager.getInstance(getContext()).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_log, logo, 10);


        val tv_buttom: TextView = findViewById(R.id.tv_buttom)
        // A missing bqxx_content extra leaves this text empty.
        tv_buttom.text = bqxx_content

    }

    override fun initEvent() {

    }

    /**
     * Reads this app's package info through the application context with flags 0. A
     * NameNotFoundException is caught and turned into an empty string, so the caller never sees
     * the exception.
     */
    fun getAppVersionName(context: Context): String {
        return try {
            context.applicationContext.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

    }


}
