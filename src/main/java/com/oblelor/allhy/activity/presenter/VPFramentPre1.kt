/*
 * Requests a menu, an advList, an article list filtered by type_id, and notices, and hands each
 * parsed result to the VPFramentCon view. Each method fills MyHttpParams from the view's context
 * and posts them with MyRxVolleyUtil. ResponseSuccess parses the JSON through GsonUtils into the
 * bean that the matching model method expects, and otherError sends its message to model.error.
 * None of the methods depend on each other.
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

/**
 * Uses the same view contract as VPFramentPre, so a view can be driven by either presenter.
 */
class VPFramentPre1(model: VPFramentCon) : BasePresenter<VPFramentCon>(model) {
    public fun  menu(type:Int){
        val params = MyHttpParams(model.context)
        params.put("type",type)
        // Sends type unchecked, and a successful reply becomes a TabBean for model.tabData.
        MyRxVolleyUtil.post("https://api.example/app_api/Menu",params,object :MyHttpCallback(){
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

    public fun advList(type:Int){
        val params = MyHttpParams(model.context)
        params.put("type",type)
        // The reply is parsed as AdvBean and delivered through model.advBean.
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
     * 资讯列表
     */
    public fun article(p:Int,limit:Int,type_id:String){
        // Unlike articleIndexList in VPFramentPre, this sends type_id as well as p and limit and
        // does not override noData, so an empty result gets only the base MyHttpCallback handling.
        val params = MyHttpParams(model.context)
        params.put("p",p)
        params.put("limit",limit)
        params.put("type_id",type_id)
        MyRxVolleyUtil.post("https://api.example/app_api/article",params,object :MyHttpCallback(){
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
        })
    }

    /**
     * 通知公告
     */
    fun  notice(){
        // Unlike VPFramentPre.notice, no device_token is added, so the request carries only what
        // MyHttpParams builds from the context.
        val params = MyHttpParams(model.context)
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
     * initData does nothing, so requests start only when a caller invokes them.
     */
    override fun initData() {}
}
