/*
 * Drives the registration screen over HTTP: it sends an SMS code, registers an account and fetches
 * a profile. Each method builds MyHttpParams from the view's context and posts it with
 * MyRxVolleyUtil. Results come back to the RegisteredFragmenController held as model, through
 * MyHttpCallback overrides. Replies arrive asynchronously, so the view methods run later rather
 * than when the call returns. register passes only a token to the view, and getUserData needs a
 * token as its input.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.RegisteredFragmenController
import com.oblelor.allhy.bean.TokenBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class RegisteredFragmenPresenter(model: RegisteredFragmenController) : BasePresenter<RegisteredFragmenController>(model) {

    override fun initData() {

    }

    /**
     * Asks for an SMS code for this number. On success the view gets codeSuccess with a fixed
     * message. On failure it gets error(msg) and then codeError, so it receives both the text and
     * a separate failure signal.
     */
    fun sendSMS(mobile: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)

        MyRxVolleyUtil.post("https://app.example/app_api/getCode", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.codeSuccess("验证码发送成功")
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
                model.codeError()
            }
        })
    }

    /**
     * Sends the mobile number, code and password in one request. The reply is parsed as TokenBean,
     * and only data.token reaches the view, through login.
     */
    fun register(mobile: String, verify: String, password: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("verify", verify)
        params.put("password", password)

        MyRxVolleyUtil.post("https://app.example/app_api/register", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val tokenbean = GsonUtils.toBean(t, TokenBean::class.java)
                model.login(tokenbean.data.token)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * The token is nullable and is put as given. The reply is parsed into a UserBean, which is
     * handed whole to user_data.
     */
    fun getUserData(token: String?) {
        val params = MyHttpParams(model.context)
        params.put("token", token)
        MyRxVolleyUtil.post("https://app.example/app_login_api/myInfo", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val user_bean = GsonUtils.toBean(t, UserBean::class.java)
                model.user_data(user_bean)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }
}
