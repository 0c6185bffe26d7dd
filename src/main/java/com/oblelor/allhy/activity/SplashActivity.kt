package com.oblelor.allhy.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.SplashActivityPresenter
import com.oblelor.allhy.activity.viewController.SplashActivityViewController
import com.oblelor.allhy.bean.AdvBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager

/**
 * Launcher. Asks for the splash adverts (type 1) and shows the first one. A tap on it opens
 * MainActivity with the advert's extras; the skip button, the 3 s timer, an empty list or an error
 * open MainActivity without extras. Only the first of these goes on.
 */
class SplashActivity : BaseActivity<SplashActivityPresenter, SplashActivityViewController>(), SplashActivityViewController {
    var iv_adv: ImageView? = null
    var tv_skip: TextView? = null
    /**
     * Set by the first goOn. It blocks a second start of MainActivity and any advert reply that
     * comes later.
     */
    private var gone = false
    /**
     * Main looper, so the timer runs on the UI thread like the click handlers.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val goOnTask = Runnable { goOn(null) }

    override fun initPresenter(): SplashActivityPresenter {
        return SplashActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_adv = findViewById<ImageView>(R.id.iv_adv)
        tv_skip = findViewById<TextView>(R.id.tv_skip)
        tv_skip!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goOn(null)
            }
        })
        // 3000 ms fallback, armed before the request, so a slow or lost reply cannot hold the
        // launch.
        handler.postDelayed(goOnTask, 3000)
        mPresenter.advList(1)
    }

    override fun initEvent() {
    }

    override fun advBean(bean: AdvBean?) {
        // A reply after skip or timeout must not rebind a screen that is already finishing.
        if (gone) {
            return
        }
        if (bean == null || bean.data == null || bean.data.isEmpty()) {
            goOn(null)
            return
        }
        val adv = bean.data[0]
        ImageLoaderManager.getInstance(this).loadImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_adv, "https://app-host.example" + adv.adv_pic)
        iv_adv!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "type" marks this screen as the source; the advert's own type travels as
                // "item_type".
                goOn(Intent(getContext(), MainActivity::class.java)
                        .putExtra("type", "SplashActivity")
                        .putExtra("url", adv.adv_url)
                        .putExtra("title", adv.adv_title)
                        .putExtra("item_type", adv.type)
                        .putExtra("to_id", adv.to_id))
            }
        })
    }

    override fun error(err: String?) {
        goOn(null)
    }

    override fun noData(msg: String?) {
        goOn(null)
    }

    /**
     * Starts MainActivity (with the given intent, or a plain one) and finishes; later calls do
     * nothing.
     */
    private fun goOn(intent: Intent?) {
        if (gone) {
            return
        }
        gone = true
        // gone already blocks a second start; removing the task just drops the pending call.
        handler.removeCallbacks(goOnTask)
        startActivity(intent ?: Intent(getContext(), MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Leaving before goOn would otherwise let the timer start MainActivity after this screen
        // is destroyed.
        handler.removeCallbacks(goOnTask)
        super.onDestroy()
    }
}
