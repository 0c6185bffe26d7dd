/*
 * Loads article lists for the search screen from two endpoints that both answer in the
 * InformationBean shape. Both methods page with p and limit and post through MyRxVolleyUtil. Each
 * routes a parsed list to list_data, an empty result to noData and a failure to error on
 * SearchActivityViewController. The view gets the same callbacks from either method, so a result
 * does not say which request produced it.
 */
package com.oblelor.allhy.activity.presenter

import android.text.TextUtils

import com.oblelor.allhy.activity.viewController.SearchActivityViewController
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class SearchActivityPresenter(model: SearchActivityViewController) : BasePresenter<SearchActivityViewController>(model) {

    override fun initData() {

    }

    /**
     * The search term is sent under the key title, while article sends its text under name. p and
     * limit go through unchecked.
     */
    fun articleIndexList(name: String, p: Int, limit: Int) {
        val params = MyHttpParams(model.context)
        params.put("title", name)
        params.put("p", p)
        params.put("limit", limit)

        MyRxVolleyUtil.post("https://app.example/app_api/articleIndexList", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val list_data = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(list_data)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }

            // noData is forwarded separately from error, so the view can tell an empty result
            // apart from a failure.
            override fun noData(t: String) {
                super.noData(t)
                model.noData(t)
            }
        })
    }

    /**
     * type_id, p and limit are always sent. The token is optional and is added only below.
     */
    fun article(token: String, name: String, p: Int, limit: Int, type_id: String) {
        val params = MyHttpParams(model.context)
        params.put("p", p)
        params.put("limit", limit)
        params.put("type_id", type_id)
        params.put("name", name)


        // If token is empty, for example "", the token key is left out entirely and the request is
        // still posted.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token)
        }


        MyRxVolleyUtil.post("https://app.example/app_api/article", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                val list_data = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(list_data)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }

            override fun noData(t: String) {
                super.noData(t)
                model.noData(t)
            }
        })
    }
}
