/*
 * Callbacks of the change-mobile screen: code success or failure, a success message, or an error
 * message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the change-mobile screen.
 */
public interface SetNewMobileActivityViewController extends BaseView {
    void codeSuccess(String msg);

    void error(String msg);

    void codeError();

    void success(String msg);
}
