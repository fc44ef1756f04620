/*
 * Contract for a single start call made with the splash activity.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.view.activity.splash.SplashActivity;

public interface SplashPresenter {
    void GetStart(SplashActivity activity);
}
