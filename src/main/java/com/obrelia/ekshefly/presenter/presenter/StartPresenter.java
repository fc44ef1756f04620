/*
 * Contract for replacing the shown fragment with a given one.
 */
package com.obrelia.ekshefly.presenter.presenter;

import android.support.v4.app.Fragment;

public interface StartPresenter {
    void replaceFragment(Fragment frag);
}
