/*
 * Full-screen viewer for one image given by URL. BaseActivity sets the layout from setLayoutId
 * before initView runs. initView then loads the image through ImageLoaderManager and wires one
 * close listener to both the back button and the image.
 */
package com.oblelor.allhy.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.ImageShowActivityPresenter
import com.oblelor.allhy.activity.viewController.ImageShowActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager

/**
 * Shows the image of the "url" extra; a tap on the image or on back closes it.
 */
class ImageShowActivity : BaseActivity<ImageShowActivityPresenter, ImageShowActivityViewController>(), ImageShowActivityViewController {
    var iv_image: ImageView? = null

    override fun initPresenter(): ImageShowActivityPresenter {
        return ImageShowActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_image_show
    }

    override fun initView(savedInstanceState: Bundle?) {
        val headTitle = findViewById<TextView>(R.id.textHeadTitle)
        headTitle.text = "图片"
        // One listener instance serves both views, so a tap on either finishes the activity.
        val close = object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener(close)
        iv_image = findViewById<ImageView>(R.id.iv_image)
        iv_image!!.setOnClickListener(close)
        val url: String? = intent.getStringExtra("url")
        // A missing url extra is passed on as null, and bg_tup is given for both drawable
        // arguments.
        ImageLoaderManager.getInstance(this).loadImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_image, url)
    }

    override fun initEvent() {
    }
}
