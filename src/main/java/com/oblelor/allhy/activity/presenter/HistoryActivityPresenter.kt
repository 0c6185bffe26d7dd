/*
 * Loads the user's viewing history one page at a time and deletes history entries, reporting
 * results to the view controller. Both calls post the token along with default parameters built
 * from the view's context. The list reply becomes an InformationBean for list_data, an empty
 * result goes to noData, a rejected token goes to notLogin and other failures go to error.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.HistoryActivityViewController
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class HistoryActivityPresenter(model: HistoryActivityViewController) : BasePresenter<HistoryActivityViewController>(model) {
    override fun initData() {
    }

    /**
     * p and limit pass straight through as the page number and page size, so paging is left to the
     * caller.
     */
    fun lookHistory(token: String, p: Int, limit: Int) {
        val params = MyHttpParams(model.context)
        params.put("token", token)
        params.put("p", p)
        params.put("limit", limit)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/lookHistory", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var bean = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(bean)

            }

            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }

            // Only the list call overrides noData, which keeps an empty history apart from an
            // error.
            override fun noData(t: String) {
                super.noData(t)
                model.noData(t)
            }
        })
    }

    /**
     * ids is sent as one string value, unchanged. On success the view gets a fixed message text
     * rather than anything from the reply.
     */
    fun deleteLookHistory(token: String, ids: String) {
        val params = MyHttpParams(model.context)
        params.put("token", token)
        params.put("ids", ids)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/deleteLookHistory", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.delete_look_history("删除成功")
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
