/*
 * Callbacks of the information tab: an article list, weather, an empty result through noData, or
 * an error message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.InformationBean;
import com.oblelor.allhy.bean.WeatherDataBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the information tab.
 */
public interface InformationCon extends BaseView {
    void list_data(InformationBean data);

    void error(String err);

    void weatherData(WeatherDataBean weatherBean);

    void noData(String err);
}
