/*
 * Shows a static page whose body text comes from the string extra "content" in the launching
 * intent. initView sets the title, makes the back button finish the activity, and puts that text
 * in tv_content. Nothing shown here calls the presenter. error only displays its message as a long
 * toast.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.PlatformIntroducedActivityPresenter
import com.oblelor.allhy.activity.viewController.PlatformIntroducedActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity

class PlatformIntroducedActivity : BaseActivity<PlatformIntroducedActivityPresenter, PlatformIntroducedActivityViewController>(), PlatformIntroducedActivityViewController {
    override fun setLayoutId(): Int {
        return R.layout.activity_platform_introduced
    }

    override fun initPresenter(): PlatformIntroducedActivityPresenter {
        return PlatformIntroducedActivityPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_title = findViewById<TextView>(R.id.textHeadTitle)
        tv_title.text = "平台介绍"

        val btnBack = findViewById<TextView>(R.id.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_content = findViewById<TextView>(R.id.tv_content)
        // If the extra is absent, getStringExtra returns null, and setText(null) leaves the text
        // view empty.
        val content: String? = intent.getStringExtra("content")
        tv_content!!.setText(content)
    }
    override fun initEvent() {
    }

    /**
     * This field is assigned in initView and dereferenced there with !!, so the layout must
     * contain tv_content.
     */
    var tv_content: TextView? = null
    override fun error(err: String?) {
        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show()
    }
}
