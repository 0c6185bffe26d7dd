/*
 * Fetches advertisement data for the splash screen. advList posts the type and routes the result
 * to SplashActivityViewController: a parsed AdvBean goes to advBean, an empty result to noData and
 * a failure to error. The presenter keeps no state, so each call starts a new independent request.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.SplashActivityViewController
import com.oblelor.allhy.bean.AdvBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class SplashActivityPresenter(model: SplashActivityViewController) : BasePresenter<SplashActivityViewController>(model) {


    override fun initData() {

    }

    fun advList(type: Int) {
        val params = MyHttpParams(model.context)
        // The type is sent unchanged as an int.
        params.put("type", type)
        MyRxVolleyUtil.post("https://app.example/app_api/advList", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val adv_bean = GsonUtils.toBean(t, AdvBean::class.java)
                model.advBean(adv_bean)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }

            // Kept apart from error so the view can tell "no ads" from a failed request.
            override fun noData(t: String) {
                super.noData(t)
                model.noData(t)
            }
        })

    }
}
