/*
 * Callbacks of the reading history: a list of articles, an empty result, not logged in, errors,
 * and a message after delete_look_history.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.InformationBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the reading history list.
 */
public interface HistoryActivityViewController extends BaseView {
    void error(String err);

    void list_data(InformationBean data);

    void noData(String t);

    void notLogin(String msg);

    void delete_look_history(String msg);
}
