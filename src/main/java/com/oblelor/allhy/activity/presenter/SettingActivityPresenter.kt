/*
 * Loads and edits the signed-in user's profile for the settings screen. Both requests carry the
 * token and report to SettingActivityViewController. Both override notLogin to pass a
 * not-logged-in result straight to the view rather than to error. editInfo sends only the fields
 * it is given.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.SettingActivityViewController
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

import java.io.File

class SettingActivityPresenter(model: SettingActivityViewController) : BasePresenter<SettingActivityViewController>(model) {

    override fun initData() {

    }

    fun getUserData(token: String?) {
        val params = MyHttpParams(model.context)
        params.put("token",token)
        MyRxVolleyUtil.post("https://app.example/app_login_api/myInfo", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                // The whole body is parsed into a UserBean and handed to the view unchanged.
                val user_bean = GsonUtils.toBean(t, UserBean::class.java)
                model.user_data(user_bean)
            }

            // super.notLogin is not called, so any base handling for this case is skipped and only
            // the view reacts.
            override fun notLogin(t: String) {
                model.notLogin(t)
            }

            override fun otherError(msg: String) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    @JvmOverloads
    fun editInfo(token: String?,nickname:String ?= null,headimg:File ?= null) {
        val params = MyHttpParams(model.context)
        params.put("token",token)
        // A null field is left out of the request rather than sent empty. For example,
        // editInfo(token, nickname = "a") posts only token and nickname.
        if (nickname != null){
            params.put("nickname",nickname)
        }
        if (headimg != null){
            // The avatar is put as a File object, not as a path string.
            params.put("headimg",headimg)
        }

        MyRxVolleyUtil.post("https://app.example/app_login_api/editInfo", params, object : MyHttpCallback() {

            override fun onSuccess(t: String) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String) {
                super.ResponseSuccess(t)
                // Success carries no parsed data; the view gets only a fixed message and must
                // reload the profile itself to see the change.
                model.success("修改成功")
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
