/*
 * Posts a request for the application list and passes the outcome to the view controller held as
 * model. ApplyList sends only the default parameters built from the view's context. On success the
 * reply is parsed into AppliactionBean and handed to model.data, and on failure the message goes
 * to model.error.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.ApplicationCommitCon
import com.oblelor.allhy.bean.AppliactionBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class ApplictionCommitPre(model: ApplicationCommitCon) : BasePresenter<ApplicationCommitCon>(model) {
    override fun initData() {
    }

    fun ApplyList() {
        val params = MyHttpParams(model.context)
        MyRxVolleyUtil.post("https://backend.example/app_api/ApplyList", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var bean = GsonUtils.toBean(t, AppliactionBean::class.java)
                model.data(bean)
            }

            // Apart from success, otherError is the only outcome this callback overrides.
            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }


}
