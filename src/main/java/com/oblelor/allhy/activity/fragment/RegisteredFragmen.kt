/*
 * Runs the registration screen: the user enters a phone number, an SMS code and a password, which
 * are checked locally and handed to the presenter. The presenter answers through the controller
 * callbacks: codeSuccess or codeError for the code request, login with a token, user_data with the
 * fetched profile, and error with a message. The countdown field is shared by the send-code click,
 * showTime and codeError, and acts as both the timer value and the lock on new requests. Once
 * user_data arrives, the user is stored, MainActivity starts and the host activity finishes.
 */
package com.oblelor.allhy.activity.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.presenter.RegisteredFragmenPresenter
import com.oblelor.allhy.activity.viewController.RegisteredFragmenController
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.PhoneNumberUtils
import com.oblelor.allhy.utils.SharedPreferencesUtils

class RegisteredFragmen : BaseFragment<RegisteredFragmenPresenter, RegisteredFragmenController>(), RegisteredFragmenController{

    var root:View?=null
    // 61 means no countdown is running and a new code may be requested
    var countdown:Int=61
    var edt_mobile:EditText?=null
    var edt_passWord:EditText?=null
    var edt_code:EditText?=null
    var send_SMS:TextView?=null
    var iv_show_password_close:ImageView?=null
    var iv_show_password_open:ImageView?=null

    /**
     * Bound to the looper of the thread that builds the fragment, and null when that thread has
     * none; showTime posts every tick here.
     */
    var handler: Handler? = Looper.myLooper()?.let { Handler(it) }

    override fun initPresenter(): RegisteredFragmenPresenter {
        return RegisteredFragmenPresenter(this)
    }

    override fun initView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Inflated without a parent.
        root = mInflater.inflate(R.layout.frament_registered, null)
        // The views are looked up and listeners attached before the root is returned, so the
        // fields are set before any click or callback can use them.
        initview(root!!)
        return root!!
    }

    /**
     * Counts down once per second from 60 to 1 on the button, then restores the label and resets countdown
     * to 61 so a new code can be requested.
     */
    fun showTime(){
        // Example: the click sets 60, so "60" shows at once, then 59 and so on down to "1". One
        // second later countdown becomes 0, the label returns and the value goes back to 61: sixty
        // seconds in all.
        if(countdown>0){
            send_SMS!!.text=countdown.toString()
            // Each tick posts the next one, so only one chain runs at a time; the click guard on countdown
            // is what prevents a second chain from starting.
            handler!!.postDelayed(object :Runnable{
                override fun run() {
                    countdown-=1
                    showTime()
                }
            },1000)
        }else{
            send_SMS!!.text="获取验证码"
            countdown=61
        }
    }

    fun initview(v:View){
        edt_mobile= v.findViewById(R.id.edt_mobile)
        edt_passWord=v.findViewById(R.id.edt_password)
        edt_code=v.findViewById(R.id.edt_code)
        send_SMS=v.findViewById(R.id.send_SMS)
        iv_show_password_close=v.findViewById(R.id.iv_show_password_close)
        iv_show_password_open=v.findViewById(R.id.iv_show_password_open)

        send_SMS!!.setOnClickListener {
            if(TextUtils.isEmpty(edt_mobile!!.text.toString())){
                Toast.makeText(context,"请输入手机号码",Toast.LENGTH_LONG).show()
            }else{
                // Dropping to 60 before the reply arrives means a second tap while the request is
                // pending shows the already-sent toast instead of sending again. This button
                // checks only that the number is non-empty, not its format.
                if (countdown==61){
                    countdown-=1
                    mPresenter.sendSMS(
                            edt_mobile!!.text.toString()
                    )
                }else{
                    Toast.makeText(context,"验证码已发送",Toast.LENGTH_LONG).show()
                }

            }
            // The keyboard is hidden whether or not a request went out.
            hideInput()
        }

        // Checks run in this order: mobile present, mobile format, code present, password present.
        // The first failure shows a toast and nothing is sent.
        v.findViewById<TextView>(R.id.tv_registered_submit).setOnClickListener {
            if(TextUtils.isEmpty(edt_mobile!!.text.toString())) {
                Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show()
            }else{
                if(!PhoneNumberUtils.isMobileNumber(edt_mobile!!.text.toString())){
                    Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show()
                }else{
                    if(TextUtils.isEmpty(edt_code!!.text.toString())){
                        Toast.makeText(context,"请输入验证码",Toast.LENGTH_SHORT).show()
                    }else{
                        if(TextUtils.isEmpty(edt_passWord!!.text.toString())) {
                            Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show()
                        }else{
                            mPresenter.register(
                                    edt_mobile!!.text.toString(),
                                    edt_code!!.text.toString(),
                                    edt_passWord!!.text.toString()
                            )
                        }
                    }
                }
            }
            hideInput()
        }

        // Only one of the two icons is visible at a time. While the closed icon shows, the
        // password is masked, and tapping it reveals plain text.
        iv_show_password_close!!.setOnClickListener {
            iv_show_password_close!!.visibility = View.GONE
            iv_show_password_open!!.visibility = View.VISIBLE
            edt_passWord!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        iv_show_password_open!!.setOnClickListener {
            iv_show_password_close!!.visibility = View.VISIBLE
            iv_show_password_open!!.visibility = View.GONE
            edt_passWord!!.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        hideInput()
    }

    protected fun hideInput() {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Assumes the context is an Activity. peekDecorView gives null before the window's decor
        // exists, and then nothing is hidden.
        val v = (context as Activity).window!!.peekDecorView()
        if (v != null) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * The token is saved before the user data is fetched, and user_data runs when that fetch
     * returns.
     */
    override fun login(token: String) {

        // Stored under the key "token".
        SharedPreferencesUtils().getInstance().putString(context, "token", token)
        mPresenter.getUserData(token)
    }

    override fun user_data(userBean: UserBean) {
        ToastUtils.showLong("注册成功")
        SharedPreferencesUtils().getInstance().putBean(context, "user_data", userBean)
        (context as Activity).setResult(203)
        context!!.startActivity(Intent(context, MainActivity::class.java))
        (context as Activity).finish()
    }

    override fun codeSuccess(msg: String) {
        // The countdown starts only after the server accepts the request, and countdown is already 60 from
        // the click.
        showTime()
    }

    override fun error(err: String) {
        // Only shows the message and leaves the countdown untouched.
        Toast.makeText(context,err,Toast.LENGTH_LONG)
                .show()
    }

    override fun codeError() {
        // No countdown was started for a failed request, so resetting to 61 lets the user ask
        // again at once.
        countdown=61
    }

    override fun onDestroy() {
        // A countdown still running stops with the screen.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
