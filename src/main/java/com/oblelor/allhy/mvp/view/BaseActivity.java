package com.oblelor.allhy.mvp.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblelor.allhy.mvp.presenter.BasePresenter;

/**
 * Base activity: binds the layout, then creates the presenter, then calls initView and initEvent.
 * The presenter already exists inside initView.
 */
public abstract class BaseActivity<P extends BasePresenter, V extends BaseView> extends AppCompatActivity {
    protected P mPresenter;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, so findViewById inside initView finds the views.
        setContentView(setLayoutId());
        // The presenter is created before initView, since views call mPresenter there, e.g.
        // SplashActivity's advList.
        mPresenter = initPresenter();
        initView(savedInstanceState);
        initEvent();
    }

    protected abstract P initPresenter();

    protected abstract int setLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initEvent();

    public Context getContext() {
        return this;
    }

    /**
     * Shows a loading dialog with msg; a dialog already showing only gets the new message.
     */
    public void showloading(Context ctx, String msg) {
        // A dialog shown on a finishing activity can fail for lack of a valid window.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // ctx is used only when the dialog is first built; later calls reuse that dialog.
            loadingDialog = new ProgressDialog(ctx != null ? ctx : this);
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
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes, so its window does not outlive the
        // activity.
        dismissloading();
        super.onDestroy();
    }
}
