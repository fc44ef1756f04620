/*
 * Sign-in contract: check a fragment's required fields, log in, and supply the login entity.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.entities.UserLogin;
import com.obrelia.ekshefly.view.fragment.SignIn.SignInFragment;

public interface SignInPresenter {
    boolean checkRequiredData(SignInFragment fragment);
    void login();
    UserLogin getUser();
}
