/*
 * Callbacks of one home feed page: adverts, the article list, notices, menu tabs, an empty result
 * or an error, each arriving as its own call.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AdvBean;
import com.oblelor.allhy.bean.InformationBean;
import com.oblelor.allhy.bean.NoticeBean;
import com.oblelor.allhy.bean.TabBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of one page of the home feed.
 */
public interface VPFramentCon extends BaseView {
    void advBean(AdvBean advBean);

    void list_data(InformationBean data);

    void notice_data(NoticeBean notice_data);

    void tabData(TabBean tabBean);

    void error(String err);

    void noData(String err);
}
