/*
 * Drives the article detail screen: it loads an article, toggles the collect and like states, and
 * requests share credit. Each call posts the id and login token along with default parameters
 * built from the view's context. Success and otherError call super first and then forward to the
 * view. The detail and share calls pass parsed beans, the four toggles pass a numeric code, a
 * rejected token goes to model.notLogin and other failures go to model.error.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.DetalisActivityViewController
import com.oblelor.allhy.bean.ArticleDetailBean
import com.oblelor.allhy.bean.DetailsShareBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

/**
 * Each action below reports success to btnType with its own code: 1 collect, 2 uncollect, 3 like,
 * 4 unlike, so the view tells them apart by that number alone.
 */
class DetailsActivityPresenter(model: DetalisActivityViewController) : BasePresenter<DetalisActivityViewController>(model) {
    override fun initData() {
    }

    /**
     * Loads the article into ArticleDetailBean for article_detail_data. The token is sent with the
     * id here as well, and a notLogin reply is passed on just as in the toggle calls.
     */
    fun articleDetail(id: String, token: String) {
        val params = MyHttpParams(model.context)
        params.put("id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_api/articleDetail", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            // super runs before parsing, so the base callback's handling of a successful reply
            // happens first.
            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var bean = GsonUtils.toBean(t, ArticleDetailBean::class.java)
                model.article_detail_data(bean)
            }

            // notLogin does not call super, so only the view's notLogin handling runs for a
            // rejected token.
            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Sends the article id under the key article_id, whereas the other calls here use id or
     * collect_id.
     */
    fun collect(id: String, token: String) {
        val params = MyHttpParams(model.context)
        params.put("article_id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/collect", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                // The reply body is not read, so the view gets only this number.
                model.btnType(1)
            }

            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            // otherError calls super before model.error, so the base callback sees the failure
            // before the view does.
            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Sends its value under collect_id, a different key from the article_id that collect sends, so
     * the caller decides which id belongs here.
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
                model.btnType(2)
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

    /**
     * Like and unlike both send the value under the same id key, and only the btnType code tells
     * their successes apart.
     */
    fun userLike(id: String, token: String) {
        val params = MyHttpParams(model.context)
        params.put("id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/userLike", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.btnType(3)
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

    fun deleteUserLike(id: String, token: String) {
        val params = MyHttpParams(model.context)
        params.put("id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/deleteUserLike", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                model.btnType(4)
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

    /**
     * Requests share credit for the article. The reply is parsed into DetailsShareBean and passed
     * whole to model.shareCredit, which leaves the view to read the result.
     */
    fun shareCredit(id: String, token: String){
        val params = MyHttpParams(model.context)
        params.put("id", id)
        params.put("token", token)
        MyRxVolleyUtil.post("https://backend.example/app_login_api/share_credit", params, object : MyHttpCallback() {
            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                var data = GsonUtils.toBean(t, DetailsShareBean::class.java)
                model.shareCredit(data)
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
