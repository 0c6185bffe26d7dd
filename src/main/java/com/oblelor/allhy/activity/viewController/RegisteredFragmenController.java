/*
 * Callbacks of the register fragment: a token after registering, the user's info, code success or
 * failure, and error messages.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.UserBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the register fragment.
 */
public interface RegisteredFragmenController extends BaseView {
    void login(String token);

    void user_data(UserBean userBean);

    void codeSuccess(String msg);

    void error(String err);

    void codeError();
}
