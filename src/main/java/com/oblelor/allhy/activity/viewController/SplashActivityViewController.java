/*
 * Callbacks that SplashActivity implements. Each of them, except an advBean that carries adverts,
 * ends the splash through goOn.
 */
package com.oblelor.allhy.activity.viewController;

import com.oblelor.allhy.bean.AdvBean;
import com.oblelor.allhy.mvp.view.BaseView;

/**
 * View of the splash screen.
 */
public interface SplashActivityViewController extends BaseView {
    void advBean(AdvBean advBean);

    void error(String err);

    void noData(String msg);
}
