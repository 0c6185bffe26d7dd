/*
 * Callbacks of the points list: the credit reply with its total and entries, a not-logged-in
 * message, or an error.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.MyIntegtaBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the points list.
 */
public interface MyIntegraActivityViewController extends BaseView {
    void error(String err);

    void notLogin(String msg);

    void list_data(MyIntegtaBean data);
}
