package com.oblelor.allhy.mvp.view;

import android.app.ProgressDialog;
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
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mPresenter = initPresenter();
        return initView(inflater, savedInstanceState);
    }

    protected abstract P initPresenter();

    protected abstract View initView(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Shows a loading dialog with msg; skipped when there is no context to show it in.
     */
    public void showloading(Context ctx, String msg) {
        Context c = ctx != null ? ctx : getActivity();
        if (c == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(c);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissloading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissloading();
        loadingDialog = null;
        super.onDestroyView();
    }
}
