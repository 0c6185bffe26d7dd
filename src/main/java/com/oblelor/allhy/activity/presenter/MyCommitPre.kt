/*
 * Loads the user's profile and the about page for a "my" screen and passes the parsed beans to
 * MyCommitCon. The profile call adds a not-logged-in path that is forwarded straight to
 * model.notLogin, so the controller can handle it apart from other errors. Both calls return
 * nothing, and the presenter keeps no state between them.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.MyCommitCon
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class MyCommitPre(model: MyCommitCon) : BasePresenter<MyCommitCon>(model) {


    override fun initData() {
    }
    /**
     * token is nullable and is put into the params even when null; how a null value is sent is
     * left to MyHttpParams.
     */
    fun getUserData(token: String?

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

                    // This override does not call super, so it replaces the base MyHttpCallback
                    // handling for this case rather than adding to it; the message goes only to
                    // the controller.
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

    fun about() {
        // The about request carries only the params MyHttpParams builds from the context.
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
