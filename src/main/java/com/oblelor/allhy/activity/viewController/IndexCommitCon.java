/*
 * Callbacks of the home tab, each taking one parsed reply: menu tabs, weather or app version data,
 * or else an error message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AppDataBean;
import com.oblelor.allhy.bean.TabBean;
import com.oblelor.allhy.bean.WeatherDataBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the home tab.
 */
public interface IndexCommitCon extends BaseView {
    void tabData(TabBean tabBean);

    void error(String err);

    void weatherData(WeatherDataBean weatherBean);

    void appData(AppDataBean appDataBean);
}
