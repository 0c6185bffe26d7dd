/*
 * Handles password recovery: it sends a verification code to a mobile number, resets the password
 * with that code, and loads the about information. Each call posts default parameters built from
 * the view's context plus its own fields, then forwards the outcome to the view controller. A
 * successful reset ends by calling model.login with the token returned in the reply.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.FindPassActivityViewController
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.TokenBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class FindPassActivityPresenter(model: FindPassActivityViewController) : BasePresenter<FindPassActivityViewController>(model) {
    override fun initData() {
    }

    /**
     * On success the view gets a fixed message text, not anything taken from the reply.
     */
    fun sendSMS(mobile: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        MyRxVolleyUtil.post("https://backend.example/app_api/getCode", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.codeSuccess("验证码发送成功")
            }

            // On failure the view first gets the error message and then codeError as a separate
            // signal. This keeps a failed code request distinct from the other errors.
            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
                model.codeError()
            }
        })
    }

    /**
     * Sends the mobile number, code and new password. The reply is parsed into TokenBean and its
     * data.token is handed to model.login, so the view receives a token straight from the reset.
     */
    fun findpass(mobile: String, verifyCode: String, password: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("verifyCode", verifyCode)
        params.put("password", password)
        MyRxVolleyUtil.post("https://backend.example/app_api/findpass", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val bean = GsonUtils.toBean(t, TokenBean::class.java)
                model.login(bean.data.token)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Fetches the about information into AboutBean for model.about, sending only the default
     * parameters.
     */
    fun about(){
        val params = MyHttpParams(model.context)
        MyRxVolleyUtil.post("https://backend.example/app_api/about", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var bean = GsonUtils.toBean(t, AboutBean::class.java)
                model.about(bean)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

}
