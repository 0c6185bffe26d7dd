package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.InformationBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the collection list. btnType is called after a delete succeeded.
 */
public interface CollectionActivityViewController extends BaseView {
    void error(String err);

    /**
     * Collected articles, in the same InformationBean shape as the feed.
     */
    void list_data(InformationBean data);

    void noData(String t);

    void notLogin(String msg);

    /**
     * No argument; it only reports that a delete succeeded.
     */
    void btnType();
}
