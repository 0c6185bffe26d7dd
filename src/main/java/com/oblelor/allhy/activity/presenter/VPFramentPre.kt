/*
 * Posts form requests for a menu, an advList, notices, an article list and a notice-read mark, and
 * passes parsed results to the VPFramentCon view. Each method builds fresh MyHttpParams from the
 * view's context and sends it with MyRxVolleyUtil.post. An anonymous MyHttpCallback then handles
 * the reply: ResponseSuccess turns the JSON text into a bean through GsonUtils and gives it to the
 * matching model method, and otherError forwards its message to model.error. The calls share no
 * state and can be made in any order.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.VPFramentCon
import com.oblelor.allhy.bean.AdvBean
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.NoticeBean
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class VPFramentPre(model: VPFramentCon) : BasePresenter<VPFramentCon>(model) {
    /**
     * Sends type as given, with no range check, and a parsed TabBean reaches the view through
     * model.tabData.
     */
    public fun  menu(type:Int){
        val params = MyHttpParams(model.context)
        params.put("type",type)
        MyRxVolleyUtil.post("https://api.example/app_api/Menu",params,object :MyHttpCallback(){
            // Adds nothing to the base behaviour; the bean is only built in ResponseSuccess.
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                // GsonUtils.toBean maps the raw response text onto TabBean before the view sees
                // it.
                val bean = GsonUtils.toBean(t, TabBean::class.java)
                model.tabData(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Same flow as menu, but the reply is parsed as AdvBean and delivered through model.advBean.
     */
    public fun advList(type:Int){
        val params = MyHttpParams(model.context)
        params.put("type",type)
        MyRxVolleyUtil.post("https://api.example/app_api/advList",params,object :MyHttpCallback(){
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val bean = GsonUtils.toBean(t, AdvBean::class.java)
                model.advBean(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Marks a notice as read for this device token; ResponseSuccess hands nothing to the view, so
     * only otherError reaches it.
     */
    public fun  notice_read(notice_id:String,device_token:String){
        val params = MyHttpParams(model.context)
        params.put("notice_id",notice_id)
        params.put("device_token",device_token)
        MyRxVolleyUtil.post("https://api.example/app_api/notice_read",params,object :MyHttpCallback(){
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * Sends p and limit unchanged, so paging is left to the caller; for example, p=2 with limit=10
     * is posted exactly as those two numbers.
     */
    public fun  articleIndexList(p:Int,limit:Int){
        val params = MyHttpParams(model.context)
        params.put("p",p)
        params.put("limit",limit)
        MyRxVolleyUtil.post("https://api.example/app_api/articleIndexList",params,object :MyHttpCallback(){
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val bean = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }

            // Of the methods here, only this one overrides noData, passing its message on to
            // model.noData.
            override fun noData(msg: String?) {
                super.noData(msg)
                model.noData(msg)
            }
        })
    }

    /**
     * Sends device_token with the request, and the reply is parsed as NoticeBean for
     * model.notice_data.
     */
    fun  notice(device_token:String){
        val params = MyHttpParams(model.context)
        params.put("device_token",device_token)
        MyRxVolleyUtil.post("https://api.example/app_api/notice",params,object :MyHttpCallback(){
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val bean = GsonUtils.toBean(t, NoticeBean::class.java)
                model.notice_data(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    /**
     * initData is empty, so no request runs until a caller invokes one of the methods above.
     */
    override fun initData() {}
}
