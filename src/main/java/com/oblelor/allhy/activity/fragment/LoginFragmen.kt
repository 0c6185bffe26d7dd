/*
 * Runs a phone-number login. The submit button checks the mobile and password fields, then calls
 * the presenter's loginApi. The presenter answers through login, user_data or error. The
 * forgot-password link starts FindPasswordActivity with request code 201, and a returned "result"
 * extra is written into the mobile field. The mobile field is also pre-filled from the host
 * activity's intent when its "type" extra is 1. Two eye icons switch the password field between
 * masked and plain text.
 */
package com.oblelor.allhy.activity.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.FindPasswordActivity
import com.oblelor.allhy.activity.viewController.LoginActivityViewController
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.PhoneNumberUtils
import com.oblelor.allhy.utils.SharedPreferencesUtils

class LoginFragmen : BaseFragment<com.oblelor.allhy.activity.presenter.LoginActivityPresenter, LoginActivityViewController>(), com.oblelor.allhy.activity.viewController.LoginActivityViewController {
    var iv_show_password_open: ImageView? = null
    var iv_show_password_close : ImageView? = null

    var ll_forgot_password : LinearLayout? = null
    var edt_passWord : EditText? = null
    var et_mobile : EditText? = null
    var root: View? = null
    override fun initPresenter(): com.oblelor.allhy.activity.presenter.LoginActivityPresenter {
        return com.oblelor.allhy.activity.presenter.LoginActivityPresenter(this)
    }

    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        root =mInflater.inflate(R.layout.frament_login,null)
        initview(root!!)
        return root!!
    }
    var mobile:String? = null
    var type:Int? = null
    fun initview(v:View){
        et_mobile = v.findViewById(R.id.edt_login_mobile)
        edt_passWord = v.findViewById(R.id.edt_login_captcha)
        iv_show_password_close = v.findViewById(R.id.iv_show_password_close)
        iv_show_password_open = v.findViewById(R.id.iv_show_password_open)
        ll_forgot_password = v.findViewById(R.id.ll_forgot_password)
        // Request code 201 must match the check in onActivityResult, or the returned number is
        // ignored.
        ll_forgot_password!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
            startActivityForResult(Intent(context,FindPasswordActivity::class.java), 201)
            }

        })
        // The checks run in order, and the first one that fails shows its toast and stops. Only
        // when all pass is loginApi called, with the literal 2 as its third argument. hideInput
        // runs after every branch.
        v.findViewById<TextView>(R.id.tv_login_submit).setOnClickListener { view ->
            if (TextUtils.isEmpty(et_mobile!!.text.toString())) {
                Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show()
            } else if (!PhoneNumberUtils.isMobileNumber(et_mobile!!.text.toString())) {
                Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()
            }else if (!PhoneNumberUtils.isMobileNumber(et_mobile!!.text.toString())) {
                Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            }else if (TextUtils.isEmpty(edt_passWord!!.text.toString())) {
                Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show()
            } else {
                mPresenter.loginApi(et_mobile!!.text.toString(), edt_passWord!!.text.toString(), 2)
            }
            hideInput()
        }
        // Only one icon is visible at a time. Tapping the close icon shows the password as plain
        // text and swaps the icons, and the open icon's listener reverses this.
        iv_show_password_close!!.setOnClickListener {
            iv_show_password_close!!.visibility = View.GONE
            iv_show_password_open!!.visibility = View.VISIBLE
            edt_passWord!!.transformationMethod =HideReturnsTransformationMethod.getInstance();//显示密码
        }
        iv_show_password_open!!.setOnClickListener {
            iv_show_password_close!!.visibility = View.VISIBLE
            iv_show_password_open!!.visibility = View.GONE
            edt_passWord!!.transformationMethod = PasswordTransformationMethod.getInstance();
        }
        // A missing "type" extra yields 0, so the field is pre-filled only when the caller passes
        // type 1.
        type =activity!!.intent.getIntExtra("type",0)
        if (type==1){
           mobile =  activity!!.intent.getStringExtra("mobile")
            et_mobile!!.setText(mobile)
        }
        hideInput()
    }
    /**
     * 键盘收回去
     */
    protected fun hideInput() {
        val inputMethodManager = context!!
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The cast requires the fragment's context to be an Activity. peekDecorView returns null
        // before the window has a decor view, and then the keyboard is left as it is.
        val v = (context as Activity).window.peekDecorView()
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
    /**
     * Login is two steps: save the token, then fetch the user profile with it; the screen closes
     * only after user_data.
     */
    override fun login(token: String?) {
        SharedPreferencesUtils().getInstance().putString(context,"token",token)
        mPresenter.getUserData(token)
    }

    override fun user_data(userBean: UserBean?) {
        // The profile is stored under "user_data" before the host activity finishes with result
        // code 202.
        SharedPreferencesUtils().getInstance().putBean(context,"user_data",userBean)
        (context as Activity).setResult(202)
        (context as Activity).finish()
    }
    override fun error(err: String?) {
        Toast.makeText(context,err,Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any intent returned for request 201 replaces the mobile
        // field with its "result" extra.
        if (requestCode==201){
            if (data!=null){
                et_mobile!!.text = Editable.Factory.getInstance().newEditable(data.getStringExtra("result"))
            }
        }
    }
    /**
     * This callback is part of LoginActivityViewController, but this screen does nothing with the
     * data it receives.
     */
    override fun about(data: AboutBean?) {
    }
}
