/*
 * Callbacks of the find-password screen: a token, user data, the about config, code success or
 * failure, and error messages.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AboutBean;
import com.oblelor.allhy.bean.UserBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the find-password screen.
 */
public interface FindPassActivityViewController extends BaseView {
    void login(String token);

    void codeSuccess(String msg);

    void error(String msg);

    void codeError();

    void user_data(UserBean userBean);

    void about(AboutBean data);
}
