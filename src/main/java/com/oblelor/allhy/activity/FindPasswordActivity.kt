/*
 * A screen for resetting or changing a password with an SMS code. The send button and the submit
 * button each call the presenter, and the presenter answers through the view-controller callbacks.
 * codeSuccess starts the on-screen countdown, codeError unlocks the send button, login handles a
 * successful change, and about supplies the logo. The countdown field is shared by the send click
 * handler, showTime and codeError, and onDestroy stops any ticks still pending on the handler.
 */
package com.oblelor.allhy.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.FindPassActivityPresenter
import com.oblelor.allhy.activity.viewController.FindPassActivityViewController
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.PhoneNumberUtils
import com.oblelor.allhy.utils.SharedPreferencesUtils

class FindPasswordActivity : BaseActivity<FindPassActivityPresenter?, FindPassActivityViewController?>(), FindPassActivityViewController {
    var logo: String? = null
    var type: Int? = null
    override fun initPresenter(): FindPassActivityPresenter? {
        return FindPassActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_find_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra gives 0, which shows the forgot-password title; any other value shows
        // the change-password title.
        type = intent.getIntExtra("type", 0)
        if (type == null || type != 0) {
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.text = "修改密码"
        } else {
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.text = "忘记密码"
        }
        val btnBack = findViewById<TextView>(R.id.btnBack)
        btnBack.setOnClickListener { finish() }
        edt_mobile = findViewById(R.id.edt_mobile)
        send_SMS = findViewById(R.id.send_SMS)
        edt_code = findViewById(R.id.edt_code)
        edt_new_password = findViewById(R.id.edt_new_password)
        iv_show_password_close = findViewById(R.id.iv_show_password_close)
        iv_show_password_open = findViewById(R.id.iv_show_password_open)
        iv_logo = findViewById(R.id.iv_logo)
        // The keyboard is hidden first, and an empty mobile field stops the request before the
        // presenter is called.
        send_SMS!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hideInput()
                if (TextUtils.isEmpty(edt_mobile!!.text.toString())) {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show()
                } else {
                    // countdown is 61 only while no code request is pending or counting down; decrementing
                    // before the request blocks repeat taps until codeSuccess starts the countdown
                    // or codeError resets countdown to 61.
                    if (countdown == 61) {
                        countdown--
                        mPresenter!!.sendSMS(edt_mobile!!.text.toString())
                    } else {
                        Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        val tv_submit = findViewById<TextView>(R.id.tv_submit)
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The presenter is called only after every field passes checkSubmit, and its
                // answer comes back through login or error.
                if (checkSubmit()) {
                    mPresenter!!.findpass(edt_mobile!!.text.toString(), edt_code!!.text.toString(), edt_new_password!!.text.toString());
                }
            }
        })
        // Of the two eye icons, one shows at a time: tapping the closed one reveals the password
        // text, and tapping the open one masks it again.
        iv_show_password_close!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                iv_show_password_close!!.visibility = View.GONE
                iv_show_password_open!!.visibility = View.VISIBLE
                edt_new_password!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        })
        iv_show_password_open!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                iv_show_password_close!!.visibility = View.VISIBLE
                iv_show_password_open!!.visibility = View.GONE
                edt_new_password!!.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        })
        // The logo is loaded asynchronously, because the presenter's answer arrives later in
        // about().
        mPresenter!!.about()
    }

    /**
     * The checks run in order and the first failure shows its toast and returns false. For
     * example, a valid mobile with an empty code field fails the third check and never reaches the
     * password check.
     */
    fun checkSubmit(): Boolean {
        if (TextUtils.isEmpty(edt_mobile!!.text.toString())) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show()
            return false
        }
        if (!PhoneNumberUtils.isMobileNumber(edt_mobile!!.text.toString())) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return false
        }
        if (TextUtils.isEmpty(edt_code!!.text.toString())) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show()
            return false
        }
        if (TextUtils.isEmpty(edt_new_password!!.text.toString())) {
            Toast.makeText(context, "请输入新密码", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    var send_SMS: TextView? = null
    var edt_mobile: EditText? = null
    var edt_code: EditText? = null
    var edt_new_password: EditText? = null
    var iv_show_password_close: ImageView? = null
    var iv_show_password_open: ImageView? = null
    var iv_logo: ImageView? = null

    //倒计时60s，这里用的handler
    var countdown = 61
    /**
     * The handler is built during construction on the constructing thread's looper, so each posted
     * tick runs on that thread and may update send_SMS.
     */
    var handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    /**
     * Counts down once per second from 60 by reposting itself on handler; at 0 it restores the
     * button text and sets countdown back to 61 so a new code can be requested.
     */
    fun showTime() {
        // Trace: a tap lowers countdown from 61 to 60 and codeSuccess shows "60". Each tick after
        // one second lowers it and calls showTime again, so after 60 ticks it reaches 0 and the
        // else branch restores the label.
        if (countdown > 0) {
            send_SMS!!.text = countdown.toString()
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    // handler自带方法实现定时器
                    countdown--
                    showTime()
                }
            }, 1000)
        } else {
            send_SMS!!.text = "发送验证码"
            countdown = 61
        }
    }

    override fun login(token: String?) {
        hideInput()
        // With any type other than 1, including the default 0, the mobile number goes back to the
        // caller as "result" with code 200 and this screen closes.
        if (type == null || type != 1) {
            ToastUtils.showLong("密码更改成功")
            val intent = Intent()
            intent.putExtra("result", edt_mobile!!.text.toString())
            setResult(200, intent)
            finish()
        } else {
            // With type 1 the stored user data and token are cleared before LoginActivity opens
            // with the mobile prefilled. This screen is not finished here.
            SharedPreferencesUtils().instance.remove(context, "user_data")
            SharedPreferencesUtils().instance.remove(context, "token")
            startActivity(Intent(this, LoginActivity::class.java).putExtra("mobile", edt_mobile!!.text.toString()).putExtra("type", type!!))
        }
    }

    override fun codeSuccess(msg: String?) {
        // By now the send click has already lowered countdown to 60, so the display starts at 60.
        showTime()
    }

    override fun error(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    override fun codeError() {
        // Resetting to 61 lets the next tap on the send button request a code again.
        countdown = 61
    }

    override fun user_data(userBean: UserBean?) {}
    override fun about(data: AboutBean?) {
        // The nested config lists are scanned fully, so the last entry coded "logo" sets the
        // value. When none matches, logo keeps its previous value, which starts as null.
        if (data != null && data.data != null && data.data.size > 0) {
            var i = 0
            val length = data.data.size
            while (i < length) {
                var j = 0
                val len = data.data[i].size
                while (j < len) {
                    if (data.data[i][j].config_code.equals("logo")) {
                        logo = data.data[i][j].config_value
                    }
                    j++
                }
                i++
            }
        }
        // This runs even when data is null or empty, so iv_logo is still handed to the loader with
        // the bg_tup drawable as both fallback images.
        ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_logo, logo, 10)
    }

    protected fun hideInput() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window's decor exists, and in that case the
        // keyboard call is skipped.
        val v = window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    override fun initEvent() {}

    override fun onDestroy() {
        // A countdown still running stops with the screen.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
