package com.oblelor.allhy.mvp.presenter;

import com.oblelor.allhy.mvp.view.BaseView;

/**
 * Base presenter: holds the view it reports to.
 */
public abstract class BasePresenter<V extends BaseView> {
    /**
     * The view this presenter reports to, set once in the constructor.
     */
    protected V model;

    public BasePresenter(V model) {
        this.model = model;
    }

    public abstract void initData();
}
