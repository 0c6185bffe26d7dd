/*
 * Ties the about screen's view controller to BasePresenter and adds no behaviour, since initData
 * is empty.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.AboutActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class AboutActivityPresenter(model: AboutActivityViewController) :
    BasePresenter<AboutActivityViewController>(model) {
    override fun initData() {

    }
}
