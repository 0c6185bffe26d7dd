/*
 * Callbacks of the more-menus screen: the Menu reply as a TabBean, or an error message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.TabBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the more-menus screen.
 */
public interface MoreActivityViewController extends BaseView {
    void tabData(TabBean tabBean);

    void error(String err);
}
