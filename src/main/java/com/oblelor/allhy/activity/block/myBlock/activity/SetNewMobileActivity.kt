/*
 * A two-step phone number change screen. While type is 0 the user verifies the currently bound
 * number with an SMS code through reMobile. A success then clears the form and sets type to 1, so
 * the same fields bind a new number through bindMobile. Once that step succeeds, the stored user
 * data and token are removed and LoginActivity opens. countdown is shared by the send button, the
 * runnable, showTime and the presenter callbacks codeSuccess and codeError, and it carries the
 * send state from the tap, through the presenter reply, to the ticking label.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.presenter.SetNewMobileActivityPresenter
import com.oblelor.allhy.activity.viewController.SetNewMobileActivityViewController
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.PhoneNumberUtils
import com.oblelor.allhy.utils.SharedPreferencesUtils

class SetNewMobileActivity : BaseActivity<SetNewMobileActivityPresenter, SetNewMobileActivityViewController>(), SetNewMobileActivityViewController {
    var edt_mobile: EditText? = null
    var edt_code : EditText? = null
    var send_SMS: TextView? = null
    var tv_submit: TextView? = null
    var token : String? = null
    /**
     * Selects the step: 0 sends getCode and reMobile, and any other value sends getNewCode and
     * bindMobile. success moves it from 0 to 1.
     */
    var type : Int? = 0
    /**
     * 61 is the idle value. 60 down to 1 are the seconds shown on the send label.
     */
    var countdown = 61
    /**
     * Bound to the looper of the thread that creates the activity, so runnable posts run on that
     * thread and may update send_SMS. It is null if that thread has no looper.
     */
    var handler: Handler? = Looper.myLooper()?.let { Handler(it) }

    /**
     * Each run lowers countdown by one before showTime redraws, so the label goes 59, 58, ... 1 after the
     * first 60.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            countdown--
            showTime()
        }
    }
    override fun initPresenter(): SetNewMobileActivityPresenter {
        return SetNewMobileActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_new_mobile
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (type == 0){
            findViewById<TextView>(R.id.tv_title).text = "验证绑定手机"
        }else{
            findViewById<TextView>(R.id.tv_title).text = "绑定新手机"
        }
        findViewById<TextView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        edt_mobile = findViewById<EditText>(R.id.edt_mobile)
        send_SMS = findViewById<TextView>(R.id.send_SMS)
        edt_code = findViewById<EditText>(R.id.edt_code)
        token = SharedPreferencesUtils().getInstance().getString(context, "token", "")
        send_SMS!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideInput()
                if (TextUtils.isEmpty(edt_mobile!!.text.toString())){
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show()
                }else{
                    // 61 means no countdown is running
                    if (countdown == 61){
                        // Dropping to 60 before the request marks a send as pending. A second tap
                        // before the reply gets the already-sent toast instead of a second
                        // request. codeSuccess starts the ticks, and codeError restores 61.
                        countdown--
                        if (type == 0){
                            mPresenter.getCode(token!!, edt_mobile!!.text.toString())
                        }else{
                            mPresenter.getNewCode(token!!, edt_mobile!!.text.toString())
                        }
                    }else{
                        Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        tv_submit = findViewById<TextView>(R.id.tv_submit)
        tv_submit!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideInput()
                // Nothing is sent unless checkSubmit passes. The step chosen depends on type at
                // the moment of the tap.
                if (checkSubmit()){
                    if (type == 0){
                        mPresenter.reMobile(token!!, edt_mobile!!.text.toString(), edt_code!!.text.toString())
                    }else{
                        mPresenter.bindMobile(token!!, edt_mobile!!.text.toString(), edt_code!!.text.toString())
                    }
                }
            }
        })
    }

    /**
     * The checks run in a fixed order: empty number, then the PhoneNumberUtils format test, then
     * empty code. The first failure shows its own toast and returns false, so only one message
     * appears per tap.
     */
    fun checkSubmit():Boolean{
        if (TextUtils.isEmpty(edt_mobile!!.text.toString())){
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show()
            return false
        }
        if (!PhoneNumberUtils.isMobileNumber(edt_mobile!!.text.toString())){
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return false
        }
        if (TextUtils.isEmpty(edt_code!!.text.toString())){
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun initEvent() {
    }

    /**
     * Each tick shows the current value and posts the runnable again after one second. When countdown
     * reaches 0, the label returns to the send text and countdown resets to 61, which re-arms the send
     * button.
     */
    fun showTime(){
        if (countdown>0){
            send_SMS!!.text = "$countdown"
            handler!!.postDelayed(runnable, 1000)
        }else{
            send_SMS!!.text = "发送验证码"
            countdown=61
        }
    }

    fun setNull(){
        // Pending ticks are removed first, so a queued run cannot decrement countdown after the reset
        // below.
        handler!!.removeCallbacks(runnable);
        countdown = 61
        send_SMS!!.text = "发送验证码"
        // The field gets a new instance with the same body. Later posts from showTime and the
        // removeCallbacks in onDestroy act on this new instance.
        runnable = object : Runnable {
            override fun run() {
                countdown--
                showTime()
            }
        }
        // Both inputs are emptied so the second step starts with a blank number and code.
        edt_mobile!!.text = Editable.Factory.getInstance().newEditable("")
        edt_code!!.text = Editable.Factory.getInstance().newEditable("")
        tv_submit!!.text = "确定"
    }

    override fun codeSuccess(msg: String?) {
        // countdown is already 60 here, so the button shows 60 at once and then counts down once per
        // second.
        showTime()
    }

    /**
     * Only the message is shown. countdown and the labels keep whatever state they had.
     */
    override fun error(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Restores the idle value so the send button works again. The label needs no reset because
     * showTime has not run for this send.
     */
    override fun codeError() {
        countdown=61
    }

    override fun success(msg: String?) {
        // With type 0 the verified number clears the form and moves on to the next step, binding
        // the new number (type 1). Any other type ends the session.
        if (type == 0){
            setNull()
            type = 1
            findViewById<TextView>(R.id.tv_title).text = "绑定新手机"
        }else{
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            // Removing the token and user data signs the user out before the login screen opens.
            SharedPreferencesUtils().getInstance().remove(context, "user_data")
            SharedPreferencesUtils().getInstance().remove(context, "token")
            // edt_mobile still holds the number just bound, because setNull only runs in the type
            // 0 branch. It is passed to LoginActivity along with type 1.
            startActivity(Intent(this@SetNewMobileActivity,LoginActivity::class.java).putExtra("mobile", edt_mobile!!.text.toString()).putExtra("type", 1))
            finish()
        }

    }

    override fun onDestroy() {
        // A countdown still running stops with the screen.
        handler?.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Hides the keyboard using the decor view's window token. peekDecorView returns null when the
     * window has no decor view yet, and in that case nothing is done.
     */
    protected fun hideInput() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val v = window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}
