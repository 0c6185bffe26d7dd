package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the main screen; it only needs the context.
 */
public interface MainActivityViewController extends BaseView {
}
