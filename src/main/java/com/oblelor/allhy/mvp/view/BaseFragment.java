package com.oblelor.allhy.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.oblelor.allhy.mvp.presenter.BasePresenter;

/**
 * Base fragment: keeps the inflater, creates the presenter, then builds the view with initView.
 * The presenter already exists inside initView.
 */
public abstract class BaseFragment<P extends BasePresenter, V extends BaseView> extends Fragment {
    protected LayoutInflater mInflater;
    protected P mPresenter;

    /**
     * Runs again each time the view is rebuilt, so every new view gets a new presenter from
     * initPresenter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mPresenter = initPresenter();
        return initView(inflater, savedInstanceState);
    }

    protected abstract P initPresenter();

    protected abstract View initView(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Shows the loading dialog of the hosting BaseActivity.
     */
    public void showloading(Context ctx, String msg) {
        // getActivity() is null while detached, and instanceof is then false, so nothing happens;
        // a host that is not a BaseActivity is skipped the same way.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?, ?>) getActivity()).showloading(ctx, msg);
        }
    }

    public void dismissloading() {
        // Same guard as showloading.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?, ?>) getActivity()).dismissloading();
        }
    }
}
