package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the app introduction screen; it only needs the context.
 */
public interface AppIntroduceActivityViewController extends BaseView {
}
