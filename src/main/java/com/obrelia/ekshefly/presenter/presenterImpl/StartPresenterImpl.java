/*
 * Swaps fragments in the start_container of the StartActivity it is given.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.support.v4.app.Fragment;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.presenter.presenter.StartPresenter;
import com.obrelia.ekshefly.view.activity.start.StartActivity;

public class StartPresenterImpl implements StartPresenter {

    StartActivity activity;

    public StartPresenterImpl(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void replaceFragment(Fragment frag) {
        // replace removes whatever fragment the container holds, and nothing goes on the back
        // stack, so Back leaves the activity. commit runs later and throws if the activity's state
        // is already saved.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.start_container, frag)
                .commit();
    }
}
