package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the about screen.
 */
public interface AboutActivityViewController extends BaseView {
    /**
     * The only callback; err is text for the user.
     */
    void error(String err);
}
