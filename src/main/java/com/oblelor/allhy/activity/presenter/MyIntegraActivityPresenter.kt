/*
 * Fetches the credit records for a token and hands the parsed MyIntegtaBean to
 * MyIntegraActivityViewController's list_data. Not-logged-in responses and other errors go to
 * separate controller methods.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.MyIntegraActivityViewController
import com.oblelor.allhy.bean.MyIntegtaBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class MyIntegraActivityPresenter(model: MyIntegraActivityViewController) : BasePresenter<MyIntegraActivityViewController>(model) {
    override fun initData() {

    }

    fun credit(token: String) {
        val myHttpParams = MyHttpParams(model.context)
        // token is a non-null String and is sent with no empty check, so an empty token still
        // makes a request.
        myHttpParams.put("token", token)
        MyRxVolleyUtil.post(
                "https://api.example/app_login_api/credit",
                myHttpParams,
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val myIntegral = GsonUtils.toBean(t, MyIntegtaBean::class.java)
                        model.list_data(myIntegral)
                    }

                    // super is not called, so the base handling for this case is replaced and the
                    // message goes only to model.notLogin.
                    override fun notLogin(t: String?) {
                        model.notLogin(t)
                    }

                    override fun otherError(msg: String?) {
                        super.otherError(msg)
                        model.error(msg)
                    }

                }
        )
    }

}
