/*
 * Sign-up contract: check a fragment's required fields, add a user, and read a User from the form.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.view.fragment.SignUp.SignUpFragment;

public interface SignUpPresenter {
    boolean checkRequiredData(SignUpFragment fragment);
    void addUser();
    User getUserFromForm();
}
