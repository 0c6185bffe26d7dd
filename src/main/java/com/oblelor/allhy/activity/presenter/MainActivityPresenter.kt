/*
 * Empty hooks for the main screen: initData, getUpdateInfo and loadMyInfo have no bodies, so
 * calling them sends no request.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.MainActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class MainActivityPresenter(model: MainActivityViewController) : BasePresenter<MainActivityViewController>(model) {
    override fun initData() {


    }


    fun getUpdateInfo() {

    }

    fun loadMyInfo() {
    }

}
