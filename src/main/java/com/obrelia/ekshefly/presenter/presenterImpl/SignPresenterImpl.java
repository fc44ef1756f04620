/*
 * Drives sign-in. getUser validates the form into a reused UserLogin, and login sends it through
 * LoginService asynchronously. loginResutProcess then turns the returned User into a saved session
 * and opens a role-specific home screen. A second login overload replays a stored User's
 * credentials against a given activity, and on network failure sends that activity back to the
 * welcome screen. Both paths show a progress dialog before the request and dismiss it in their
 * callbacks. getUser and the form-based login read signInFragment, which only the fragment
 * constructor sets.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserLogin;
import com.obrelia.ekshefly.presenter.presenter.SignInPresenter;
import com.obrelia.ekshefly.retrofit.serviceImpl.LoginService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.doctor.main.MainActivityDoctor;
import com.obrelia.ekshefly.view.activity.hospital.main.MainActivityHospital;
import com.obrelia.ekshefly.view.activity.lab.main.MainActivityLab;
import com.obrelia.ekshefly.view.activity.nurse.main.MainActivityNurse;
import com.obrelia.ekshefly.view.activity.pharamcy.main.MainActivityPharamcy;
import com.obrelia.ekshefly.view.activity.shop.main.MainActivityShop;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.welcome.WelcomeActivity;
import com.obrelia.ekshefly.view.fragment.SignIn.SignInFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignPresenterImpl implements SignInPresenter {

    /**
     * Used for dialogs, toasts, preferences and intents; it is taken from the fragment or passed
     * in directly.
     */
    Context context;
    /**
     * One credentials object reused across attempts; each valid getUser call overwrites its two
     * fields and returns it.
     */
    UserLogin user;
    LoginService loginService;
    /**
     * Last User body received from the server; it is null when a response carries no body.
     */
    User resultUser;
    SignInFragment signInFragment;
    /**
     * Rebuilt on each login call so the dialog belongs to the current context; the callbacks
     * dismiss the dialog through this field.
     */
    ActivitiesUtilities utilities;

    /**
     * The context is read once here, so the fragment has to be attached already for it to be
     * non-null.
     */
    public SignPresenterImpl(SignInFragment signInFragment) {
        this.signInFragment = signInFragment;
        context = signInFragment.getContext();
        user = new UserLogin();
        loginService = new LoginService();

    }

    /**
     * For callers without a sign-in form, such as replaying stored credentials through login(User,
     * AppCompatActivity); signInFragment stays null.
     */
    public SignPresenterImpl(Context context) {
        this.context = context;
        user = new UserLogin();
        loginService = new LoginService();

    }

    /**
     * Returns the filled UserLogin, or null when either field is empty. Text made only of spaces
     * counts as filled, because TextUtils.isEmpty does not trim. The user-name check runs after
     * the password check, so when both are empty, focus lands on the user-name field.
     */
    @Override
    public UserLogin getUser() {
        // Reset errors.
        signInFragment.userNameET.setError(null);
        signInFragment.passwordET.setError(null);

        // Store values at the time of the login attempt.
        String userName = signInFragment.userNameET.getText().toString();
        String password = signInFragment.passwordET.getText().toString();

        // cancel records whether any check failed; each later failing check overwrites focusView.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            signInFragment.passwordET.setError(signInFragment.getString(R.string.error_invalid_password));
            focusView = signInFragment.passwordET;
            cancel = true;
        }

        // Check for a valid userName.
        if (TextUtils.isEmpty(userName)) {
            signInFragment.userNameET.setError(signInFragment.getString(R.string.error_field_required));
            focusView = signInFragment.userNameET;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            user.setUsername(userName);
            user.setPassword(password);

        }
        // Null tells login to skip the request.
        return cancel ? null : user;
    }

    /**
     * Validates the form and sends the credentials asynchronously. The server's answer goes to
     * loginResutProcess together with the fragment's activity.
     */
    @Override
    public void login() {
        utilities = new ActivitiesUtilities(context);
        // The dialog appears before validation, which is why the invalid-form branch at the end
        // must dismiss it.
        utilities.showDialog();
        UserLogin user = getUser();
        if (user != null) {
            Call<User> userCall = loginService.login(user);
            // A null Call from LoginService gets the same failure toast as a network error, and no
            // request is sent.
            if (userCall != null) {
                userCall.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        utilities.dismissDialog();
                        // Retrofit leaves body null for non-2xx responses, and loginResutProcess
                        // reports that as an invalid username or password.
                        resultUser = response.body();
                        loginResutProcess(resultUser, (AppCompatActivity) signInFragment.getActivity());
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        utilities.dismissDialog();
                        Toast.makeText(context, R.string.on_failure_message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(signInFragment.getContext(), R.string.on_failure_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            utilities.dismissDialog();
        }
    }

    /**
     * Logs in again from a stored User by copying its username and password into a fresh
     * UserLogin. The returned body is saved under SAVED_USER before routing, and routing works as
     * in the form login. On network failure, the given activity is closed and replaced by the
     * welcome screen.
     */
    public void login(User usr, final AppCompatActivity activity) {
        utilities = new ActivitiesUtilities(context);
        utilities.showDialog();
        if (usr != null) {
            UserLogin user = new UserLogin();
            user.setPassword(usr.getPassword());
            user.setUsername(usr.getUsername());
            Call<User> userCall = loginService.login(user);
            if (userCall != null) {
                userCall.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        utilities.dismissDialog();
                        resultUser = response.body();
                        SharedPref sharedPref = new com.obrelia.ekshefly.utilities.SharedPref(context);
                        sharedPref.SaveLoginUser(PrefsStringsKeys.SAVED_USER, resultUser);
                        loginResutProcess(resultUser, activity);
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        utilities.dismissDialog();
                        Toast.makeText(context, R.string.on_failure_message, Toast.LENGTH_SHORT).show();
                        activity.finish();
                        activity.startActivity(new Intent(activity, WelcomeActivity.class));
                        // The transition override has to follow startActivity to apply to that
                        // launch.
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else {
                Toast.makeText(signInFragment.getContext(), R.string.on_failure_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks, in order: password blank after trimming, password shorter than 6 characters, user
     * name blank after trimming. Only the first failure's toast is shown, and false is returned;
     * otherwise the result is true. The length check uses the untrimmed text, so a password of
     * "12345" fails there, while six spaces fail the blank check first.
     */
    @Override
    public boolean checkRequiredData(SignInFragment signInFragment) {
        boolean isValid = false;
        if (signInFragment.passwordET.getText().toString().trim().equals("")) {
            Toast.makeText(signInFragment.getActivity(), "يجب ادخال كلمة المرور ", Toast.LENGTH_SHORT).show();
        } else if (signInFragment.passwordET.getText().toString().length() < 6) {
            Toast.makeText(signInFragment.getActivity(), "يجب الا تقل كلمة المرور عن 6 حروف او ارقام ", Toast.LENGTH_SHORT).show();
        } else if (signInFragment.userNameET.getText().toString().trim().equals("")) {
            Toast.makeText(signInFragment.getActivity(), "يجب ادخال اسم المستخدم بطريقة صحيحة ", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * A null User means the server rejected the login, and the invalid-credentials toast is shown.
     * Otherwise the method starts the session notification service with the returned credentials,
     * saves the User, and stores it in UserSessionService.user. It then replaces the activity with
     * a main screen chosen by the first non-null role.
     */
    private void loginResutProcess(User resultUser, AppCompatActivity activity) {
        if (resultUser != null) {
            UserSessionService.startNotification(activity, resultUser.getUsername(), resultUser.getPassword(), 1); // start notification service

            SharedPref sharedPref = new SharedPref(context);
            sharedPref.SaveLoginUser(PrefsStringsKeys.SAVED_USER, resultUser);

            Intent intent;
            // Order decides ties: a User holding both a doctor and a pharmacy record goes to the
            // doctor screen. With no role set, the User gets the general user screen.
            if (resultUser.getDoctor() != null) {
                intent = new Intent(context, MainActivityDoctor.class);
            } else if (resultUser.getPharmacy() != null) {
                intent = new Intent(context, MainActivityPharamcy.class);
            } else if (resultUser.getNurse() != null) {
                intent = new Intent(context, MainActivityNurse.class);
            } else if (resultUser.getShop() != null) {
                intent = new Intent(context, MainActivityShop.class);
            } else if (resultUser.getHospital() != null) {
                intent = new Intent(context, MainActivityHospital.class);
            } else if (resultUser.getLab() != null) {
                intent = new Intent(context, MainActivityLab.class);
            } else {
                intent = new Intent(context, MainActivity.class);
            }
            UserSessionService.user = resultUser;
            activity.finish();
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.invalid_username_password), Toast.LENGTH_SHORT).show();
        }
    }
}
