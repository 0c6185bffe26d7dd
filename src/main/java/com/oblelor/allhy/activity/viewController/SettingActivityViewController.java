/*
 * Callbacks of the settings screen: user info, a success message, a not-logged-in message, or an
 * error message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.UserBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the settings screen.
 */
public interface SettingActivityViewController extends BaseView {
    void notLogin(String msg);

    void user_data(UserBean userBean);

    void error(String err);

    void success(String msg);
}
