/*
 * Main-screen contract: load news into the activity and open its search edit text.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.view.activity.user.main.MainActivity;

public interface mainPresenter {
    void getNews(MainActivity mainActivity);

    void openSearchEditText(MainActivity mainActivity);
}
