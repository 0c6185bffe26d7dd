package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * Menu click passed from the home and application tabs to the main screen.
 */
public interface MainSetOnClick extends BaseView {
    /**
     * For type 1, VPGridtAdapter.open passes the menu's article_type as id.
     */
    void OnClick(int type, String name, String id);
}
