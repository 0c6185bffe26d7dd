/*
 * Two callbacks of the application tab's view: error takes a message, and data takes the parsed
 * app list.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AppliactionBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the application tab.
 */
public interface ApplicationCommitCon extends BaseView {
    void error(String err);

    void data(AppliactionBean data);
}
