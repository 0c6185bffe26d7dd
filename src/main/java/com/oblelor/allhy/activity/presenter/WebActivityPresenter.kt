/*
 * Gives the WebActivityViewController view a presenter whose initData does nothing, so it only
 * keeps the view reference.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.WebActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class WebActivityPresenter (model: WebActivityViewController): BasePresenter<WebActivityViewController>(model) {
    override fun initData() {

    }
}
