/*
 * Callbacks of the article screen: the parsed detail, a collect or like change coded as in
 * btnType, a not-logged-in message, errors and the share points.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.ArticleDetailBean;
import com.oblelor.allhy.bean.DetailsShareBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the article screen. btnType(type): 1 collected, 2 uncollected, 3 liked, 4 unliked.
 */
public interface DetalisActivityViewController extends BaseView {
    void error(String err);

    void article_detail_data(ArticleDetailBean articleDetail);

    void btnType(int type);

    void notLogin(String msg);

    void shareCredit(DetailsShareBean data);
}
