/*
 * Contract for loading departments into the given departments activity.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;

public interface DepartmentsPresenter {
    abstract void getDepartments(DepartmentsActivity activity);
}
