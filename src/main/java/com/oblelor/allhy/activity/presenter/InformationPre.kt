/*
 * Loads a page of articles and the current weather for an information screen and delivers them to
 * InformationCon. Both methods post form values through MyRxVolleyUtil and report back only
 * through the controller. Success delivers a parsed bean and errors deliver a message. For
 * articles, an empty result also produces a separate notice. No paging state is kept here, so the
 * caller must track which page p it asks for next.
 */
package com.oblelor.allhy.activity.presenter

import android.text.TextUtils
import com.oblelor.allhy.activity.viewController.InformationCon
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.WeatherDataBean
import com.oblelor.allhy.gsonutil.GsonUtils
import com.oblelor.allhy.mvp.presenter.BasePresenter
import com.oblelor.allhy.utils.MyHttpCallback
import com.oblelor.allhy.utils.MyHttpParams
import com.oblelor.allhy.utils.MyRxVolleyUtil

class InformationPre(model: InformationCon) : BasePresenter<InformationCon>(model) {
    override fun initData() {
    }

    fun article(token: String, name: String, p: Int, limit: Int, type_id: String) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("name", name)
        myHttpParams.put("p", p)
        myHttpParams.put("limit", limit)
        // token and type_id are optional filters that are sent only when non-empty. For example,
        // article("", "news", 1, 10, "") posts just name, p and limit.
        if (!TextUtils.isEmpty(token)) {
            myHttpParams.put("token", token)
        }
        if (!TextUtils.isEmpty(type_id)) {
            myHttpParams.put("type_id", type_id)
        }
        MyRxVolleyUtil.post("https://api.example/app_api/article", myHttpParams, object : MyHttpCallback() {
            override fun onSuccess(t: String?) {
                super.onSuccess(t)
            }

            override fun ResponseSuccess(t: String?) {
                super.ResponseSuccess(t)
                val informationBean = GsonUtils.toBean(t, InformationBean::class.java)
                model.list_data(informationBean)
            }

            override fun otherError(msg: String?) {
                super.otherError(msg)
                model.error(msg)
            }

            // Unlike the weather call, an empty article result is forwarded to model.noData, which
            // lets the controller tell an empty page apart from a failure reported through error.
            override fun noData(t: String?) {
                super.noData(t)
                model.noData(t)
            }
        })
    }

    fun weather(longitude: String, latitude: String) {
        val myHttpParams = MyHttpParams(model.context)
        myHttpParams.put("lng", longitude)
        myHttpParams.put("lat", latitude)
        // The coordinates go out as the "lng" and "lat" strings unchanged, with no parsing or
        // range check here.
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
}
