/*
 * Handles changing a bound phone number by requesting verification codes and submitting the
 * change. Every method sends the token with the mobile number to a logged-in endpoint and reports
 * to SetNewMobileActivityViewController. No response body is parsed, so the callback that fires is
 * the only result the view sees. The presenter keeps no state and enforces no order between
 * requesting a code and submitting it; the view decides the sequence.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.SetNewMobileActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class SetNewMobileActivityPresenter(model: SetNewMobileActivityViewController) : BasePresenter<SetNewMobileActivityViewController>(model) {

    override fun initData() {

    }

    /**
     * Requests a code for the number. Success gives codeSuccess with a fixed message; failure
     * gives error(msg) followed by codeError.
     */
    fun getCode(token: String, mobile: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("token", token)

        MyRxVolleyUtil.post("https://app.example/app_login_api/getCode", params, object : MyHttpCallback() {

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
     * Has the same callback handling as getCode and differs only in the endpoint, so the view
     * cannot tell the two results apart.
     */
    fun getNewCode(token: String, mobile: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("token", token)

        MyRxVolleyUtil.post("https://app.example/app_login_api/getNewCode", params, object : MyHttpCallback() {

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
     * Submits the number together with the verify code. Success calls success with no message
     * text, whereas bindMobile passes a fixed message.
     */
    fun reMobile(token: String, mobile: String, verify: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("token", token)
        params.put("verify", verify)

        MyRxVolleyUtil.post("https://app.example/app_login_api/reMobile", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.success("")
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Has the same parameters as reMobile, a different endpoint and a fixed success message. A
     * failure reports only error and has no codeError.
     */
    fun bindMobile(token: String, mobile: String, verify: String) {
        val params = MyHttpParams(model.context)
        params.put("mobile", mobile)
        params.put("token", token)
        params.put("verify", verify)

        MyRxVolleyUtil.post("https://app.example/app_login_api/bindMobile", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.success("新手机号码绑定成功")
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }
}
