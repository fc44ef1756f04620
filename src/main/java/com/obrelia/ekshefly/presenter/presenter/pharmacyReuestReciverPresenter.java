package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharmacyRequestsActivity;

public interface pharmacyReuestReciverPresenter {
    /**
     * Loads requests into the given activity. The boolean's meaning is set by the implementation.
     */
    void getRequests(PharmacyRequestsActivity activity, boolean b);
}
