/*
 * Handles sign-in, profile lookup and the about page for the login screen. All three are form
 * POSTs through MyRxVolleyUtil whose results reach LoginActivityViewController through callbacks.
 * loginApi yields only a token string, and getUserData needs a token. A caller that wants the
 * profile after signing in must therefore wait for model.login and then pass that token on. about
 * takes no input.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.LoginActivityViewController
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.TokenBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class LoginActivityPresenter(model: LoginActivityViewController) : BasePresenter<LoginActivityViewController>(model) {
    override fun initData() {
    }

    /**
     * mobile, password and type are sent exactly as given; no trimming or validation is done here.
     */
    fun loginApi(mobile: String, passWord: String, type: Int) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("mobile", mobile)
        myHttpParams.put("password", passWord)
        myHttpParams.put("type", type)

        MyRxVolleyUtil.post(
                "https://api.example/app_api/login",
                myHttpParams,
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val tokenBean = GsonUtils.toBean(t, TokenBean::class.java)
                        // Only the token string inside the parsed TokenBean's data reaches the
                        // controller; the rest of the response is dropped.
                        model.login(tokenBean.data.token)
                    }

                    override fun otherError(msg: String?) {
                        super.otherError(msg)
                        model.error(msg)
                    }

                }
        )
    }

    /**
     * token is nullable and is put into the params even when null; how a null value is sent is
     * left to MyHttpParams.
     */
    fun getUserData(
            token: String?
    ) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("token", token)
        MyRxVolleyUtil.post(
                "https://api.example/app_login_api/myInfo",
                myHttpParams,
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val userBean = GsonUtils.toBean(t, UserBean::class.java)
                        model.user_data(userBean)
                    }

                    override fun otherError(msg: String?) {
                        super.otherError(msg)
                        model.error(msg)
                    }

                }
        )
    }

    /**
     * The request carries only what MyHttpParams builds from the context.
     */
    fun about() {
        val myHttpParams = MyHttpParams(model.context)
        MyRxVolleyUtil.post(
                "https://api.example/app_api/about",
                myHttpParams,
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val aboutBean = GsonUtils.toBean(t, AboutBean::class.java)
                        model.about(aboutBean)
                    }

                    override fun otherError(msg: String?) {
                        super.otherError(msg)
                        model.error(msg)
                    }

                }
        )
    }

}
