/*
 * Loads the user's collected items one page at a time and removes single collections, reporting
 * each outcome to the view controller. Both calls post the token along with default parameters
 * built from the view's context. The reply is routed to ResponseSuccess, notLogin, otherError or,
 * for the list only, noData, and each of these forwards to the matching view method.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.CollectionActivityViewController
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class CollectionActivityPresenter(model: CollectionActivityViewController) : BasePresenter<CollectionActivityViewController>(model) {
    override fun initData() {
    }

    /**
     * p is the page number and limit the page size, and both are passed through unchanged. The
     * list reply is parsed into the same InformationBean type that the history list uses.
     */
    fun collectList(token: String, p: Int, limit: Int) {
        val params = MyHttpParams(model.context)
        params.put("token", token)
        params.put("p", p)
        params.put("limit", limit)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/collectList", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var bean = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(bean)
            }

            // A token the server no longer knows opens the login, as for the other calls here.
            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }

            // Only the list call overrides noData, so an empty page reaches the view separately
            // from an error.
            override fun noData(t: String) {
                super.noData(t)
                model.noData(t)
            }
        })
    }

    /**
     * Deletes one collection by its collect_id. Success passes no data from the reply to the view,
     * only the argument-less btnType signal.
     */
    fun deleteCollect(id: String, token: String) {
        val params = MyHttpParams(model.context)
        params.put("collect_id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/deleteCollect", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.btnType()
            }

            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }
}
