package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the web page screen; it only needs the context.
 */
public interface WebActivityViewController extends BaseView {
}
