/*
 * Fetches one notice by id and passes the parsed NoticeDetalisBean to
 * NoticeDetalisActivityViewController. A not-logged-in response goes to notLogin and any other
 * failure goes to error, so the controller gets exactly one of the three callbacks for the
 * outcomes handled here.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.NoticeDetalisActivityViewController
import com.oblelor.allhy.bean.NoticeDetalisBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class NoticeActivityPresenter(model: NoticeDetalisActivityViewController) : BasePresenter<NoticeDetalisActivityViewController>(model) {
    override fun initData() {
    }

    fun noticeDetail(id: String) {
        val myHttpParams = MyHttpParams(model.context)
        // id is sent as given, with no empty check, so an empty id still produces a request.
        myHttpParams.put("id", id)


        MyRxVolleyUtil.post(
                "https://api.example/app_api/noticeDetail",
                myHttpParams,
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val noticeDetails = GsonUtils.toBean(t, NoticeDetalisBean::class.java)
                        model.notice_details_data(noticeDetails)
                    }

                    // super is not called, so this replaces the base handling for this case
                    // instead of adding to it.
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
