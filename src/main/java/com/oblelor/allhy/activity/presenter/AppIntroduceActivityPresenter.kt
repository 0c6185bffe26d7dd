/*
 * Ties the app-introduction view controller to BasePresenter and adds nothing else, because its
 * empty initData loads no data.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.AppIntroduceActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class AppIntroduceActivityPresenter(model: AppIntroduceActivityViewController) :
    BasePresenter<AppIntroduceActivityViewController>(model) {
    override fun initData() {
    }
}
