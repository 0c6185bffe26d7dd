/*
 * Callbacks of the search screen: a list of matching articles, an empty result through noData, or
 * an error message.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.InformationBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the search screen.
 */
public interface SearchActivityViewController extends BaseView {
    void list_data(InformationBean data);

    void error(String err);

    void noData(String err);
}
