/*
 * Callbacks that NoticeDetailsActivity implements: the notice reply fills the page, and notLogin
 * and error each get a message to show.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.NoticeDetalisBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of a notice's detail page.
 */
public interface NoticeDetalisActivityViewController extends BaseView {
    void notice_details_data(NoticeDetalisBean data);

    void notLogin(String msg);

    void error(String err);
}
