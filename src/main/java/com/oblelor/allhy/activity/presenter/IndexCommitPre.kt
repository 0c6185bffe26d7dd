/*
 * Fetches three kinds of data for an index screen (a tab menu, the weather for a coordinate pair
 * and app version data) and hands each result to the IndexCommitCon view controller. Each public
 * method builds MyHttpParams from the controller's context and posts through MyRxVolleyUtil. None
 * of them returns anything, so the parsed bean or error message reaches the controller only
 * through the callback overrides. The presenter keeps no state of its own, so the methods can be
 * called in any order and more than once.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.IndexCommitCon
import com.oblelor.allhy.bean.AppDataBean
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.bean.WeatherDataBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class IndexCommitPre(model: IndexCommitCon) : BasePresenter<IndexCommitCon>(model) {
    override fun initData() {

    }

    fun menu(type: Int) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("type", type)
        MyRxVolleyUtil.post("https://api.example/app_api/Menu", myHttpParams, object : MyHttpCallback() {
            // onSuccess only defers to the base class; parsing and delivery happen in
            // ResponseSuccess below.
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                // The raw response text is turned into a TabBean by GsonUtils, and the whole bean
                // is handed to tabData.
                val bean = GsonUtils.toBean(t, TabBean::class.java)
                model.tabData(bean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }

            // An empty result stops at the base handler here, and no controller method is called
            // for it.
            override fun noData(msg: String?) {
                super.noData(msg)

            }
        })
    }



    fun weather(longitude: String, latitude: String) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("lng", longitude)
        myHttpParams.put("lat", latitude)
        MyRxVolleyUtil.post("https://api.example/app_api/weather", myHttpParams, object : MyHttpCallback() {
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val weatherDataBean = GsonUtils.toBean(t, WeatherDataBean::class.java)
                model.weatherData(weatherDataBean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }
        })
    }

    fun updateApp() {
        // No request values are added beyond whatever MyHttpParams sets up from the context.
        MyRxVolleyUtil.post(
                "https://api.example/app_api/android_select",
                MyHttpParams(model.context),
                object : MyHttpCallback() {
                    override fun onSuccess(t: String?) {
                        super.onSuccess(t)
                    }

                    override fun ResponseSuccess(t: String?) {
                        super.ResponseSuccess(t)
                        val appbean = GsonUtils.toBean(t, AppDataBean::class.java)
                        model.appData(appbean)
                    }

                    override fun otherError(msg: String?) {
                        super.otherError(msg)
                        model.error(msg)
                    }

                }
        )
    }

}
