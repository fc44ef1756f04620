package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharmacyRequestsActivity;

public interface pharmacyReuestReciverPresenter {
    /**
     * Loads requests into the given activity: the current ones when current is true, else the history.
     */
    void getRequests(PharmacyRequestsActivity activity, boolean current);
}
