/*
 * Requests the tab menu of a given type and passes the parsed TabBean to
 * MoreActivityViewController's tabData, or the failure message to its error method.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.MoreActivityViewController
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class MoreActivityPresenter(model: MoreActivityViewController) : BasePresenter<MoreActivityViewController>(model) {
    override fun initData() {

    }


    fun menu(type: Int) {
        val myHttpParams = MyHttpParams(model.context)
        // This builds the same request as the index presenter's menu call. There is no noData
        // override, so an empty result is left to MyHttpCallback's base handling and the
        // controller is not told.
        myHttpParams.put("type", type)
        MyRxVolleyUtil.post("https://api.example/app_api/Menu", myHttpParams, object : MyHttpCallback() {
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val bean = GsonUtils.toBean(t, TabBean::class.java)
                model.tabData(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }


}
