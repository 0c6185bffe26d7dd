/*
 * Ties the image-viewing screen's controller to BasePresenter. It makes no requests, and its
 * initData is empty.
 */
package com.oblelor.allhy.activity.presenter

import com.oblelor.allhy.activity.viewController.ImageShowActivityViewController
import com.oblelor.allhy.mvp.presenter.BasePresenter

class ImageShowActivityPresenter(model: ImageShowActivityViewController) : BasePresenter<ImageShowActivityViewController>(model) {
    override fun initData() {
    }
}
