package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * Click on one search history entry.
 */
public interface SearchHistoryOnClick extends BaseView {
    /**
     * keyword is the name of one SearchHistoryBean entry.
     */
    void OnClick(String keyword);
}
