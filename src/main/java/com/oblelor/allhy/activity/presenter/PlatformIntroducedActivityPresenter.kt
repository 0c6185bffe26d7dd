/*
 * A presenter with an empty initData and no request methods, so the platform introduction screen
 * receives no data from it.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.PlatformIntroducedActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class PlatformIntroducedActivityPresenter(model: PlatformIntroducedActivityViewController) : BasePresenter<PlatformIntroducedActivityViewController>(model) {
    override fun initData() {

    }
}
