package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AboutBean;
import com.oblelor.allhy.bean.UserBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the login screen and its login fragment.
 */
public interface LoginActivityViewController extends BaseView {
    /**
     * The token has the TokenBean shape. This is shared by the screen and its login fragment.
     */
    void login(String token);

    void user_data(UserBean userBean);

    void about(AboutBean data);

    void error(String err);
}
