package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the image screen; it only needs the context.
 */
public interface ImageShowActivityViewController extends BaseView {
}
