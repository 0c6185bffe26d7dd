/*
 * Callbacks of the my tab: user info from myInfo, the about config groups, a not-logged-in message
 * or an error.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AboutBean;
import com.oblelor.allhy.bean.UserBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the my tab.
 */
public interface MyCommitCon extends BaseView {
    void user_data(UserBean userBean);

    void about(AboutBean data);

    void error(String msg);

    void notLogin(String msg);
}
