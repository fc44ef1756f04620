/*
 * Runs sign-up in asynchronous steps. getUserFromForm validates the form into a new User, and
 * addUser posts it through UserService. getUser then fetches the created account with an access
 * token built from the echoed credentials, and startActivity opens the general user main screen.
 * The add response body is read as an untyped map, so the new id arrives as a Double and is
 * narrowed to int. A single ActivitiesUtilities, created in addUser, carries the progress dialog
 * across both requests, so getUser depends on addUser having run first.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.presenter.presenter.SignUpPresenter;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.UserService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.fragment.SignUp.SignUpFragment;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpPresenterImpl implements SignUpPresenter {

    UserService userService;
    SignUpFragment signUpFragment;
    /**
     * Created in addUser and reused by getUser's callbacks; it is null until addUser runs.
     */
    ActivitiesUtilities utilities;

    public SignUpPresenterImpl(SignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
        userService = new UserService();
    }

    /**
     * Does nothing when the form is invalid. A response whose body has a payload leads to getUser.
     * A body without a payload shows the server's message, and no body at all shows a retry toast.
     */
    @Override
    public void addUser() {
        utilities = new ActivitiesUtilities(signUpFragment.getContext());
        final User user = getUserFromForm();
        if (user != null) {
            Call<ResponseModel> call = userService.addUser(user);
            // Shown only once the form has passed, so the null-form path has no dialog to dismiss.
            utilities.showDialog();
            call.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    ResponseModel responseModel = response.body();
                    utilities.dismissDialog();
                    if (responseModel != null) {
                        if (responseModel.getBody() != null) {
                            // Gson turns an untyped JSON object into a LinkedTreeMap and every
                            // JSON number into a Double. So an id of 42 arrives as 42.0, is cast
                            // to Double, and intValue gives 42. The toString calls require the
                            // username and password keys to be present.
                            LinkedTreeMap<String, Object> userObj = (LinkedTreeMap<String, Object>) responseModel.getBody();
                            Double idDouble = (Double) userObj.get("id");
                            String userName = userObj.get("username").toString();
                            String password = userObj.get("password").toString();
                            if (idDouble != null) {
                                getUser(idDouble.intValue(), userName, password);
                            }
                        } else {
                            // A body without a payload is shown as a refusal, using the server's
                            // own message text.
                            Toast.makeText(signUpFragment.getContext(), responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(signUpFragment.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(signUpFragment.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Exchanges the credentials echoed by the add response for an AccessToken, then fetches the
     * user by id and opens the main screen. A null id does nothing. A null token shows a retry
     * toast and sends no request.
     */
    public void getUser(Integer id, String userName, String password) {
        if (id != null) {
            // Built from the values returned by the server, not from the form fields.
            AccessTokenService accessTokenService = new AccessTokenService(userName, password);
            AccessToken accessToken = accessTokenService.getAccessToken();
            if (accessToken != null) {
                Call<User> call = userService.getUser(id, accessToken);
                // Shown again because addUser's callback has already dismissed it before calling
                // here.
                utilities.showDialog();
                call.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        utilities.dismissDialog();
                        User user = response.body();
                        if (user != null) {
                            startActivity(user);
                        } else {
                            Toast.makeText(signUpFragment.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        utilities.dismissDialog();
                        Toast.makeText(signUpFragment.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(signUpFragment.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks, in order: full name blank after trimming, password shorter than 6 characters,
     * birthday text blank, phone blank. Only the first failure's toast is shown, and false is
     * returned. The user name is not checked here. Because the length check uses untrimmed text, a
     * password of six spaces passes.
     */
    @Override
    public boolean checkRequiredData(SignUpFragment signUpFragment) {
        boolean isValid = false;
        if (signUpFragment.fullNameET.getText().toString().trim().equals("")) {
            Toast.makeText(signUpFragment.getContext(), "يجب ادخال اسم المستخدم بطريقة صحيحة ", Toast.LENGTH_SHORT).show();
        } else if (signUpFragment.passwordET.getText().toString().length() < 6) {
            Toast.makeText(signUpFragment.getContext(), "كلمة المرور يجب الا تقل عن 6 حروف او ارقام ", Toast.LENGTH_SHORT).show();
        } else if (signUpFragment.birthdayEditText.getText().toString().trim().equals("")) {
            Toast.makeText(signUpFragment.getContext(), "يجب ادخال تاريخ الميلاد ", Toast.LENGTH_SHORT).show();
        } else if (signUpFragment.phoneET.getText().toString().trim().equals("")) {
            Toast.makeText(signUpFragment.getContext(), "يجب ادخال رقم الهاتف ", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Stores the fetched user as the session user and replaces the sign-up activity with the
     * general main screen. Every new account goes there, whatever its role.
     */
    private void startActivity(User user) {
        if (user != null) {
            UserSessionService.user = user;
            signUpFragment.getActivity().finish();
            signUpFragment.getActivity().startActivity(new Intent(signUpFragment.getContext(), MainActivity.class));
        } else {
            Toast.makeText(signUpFragment.getContext(), "Try agin", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new User built from the form, or null after marking every empty field. Checks run
     * over full name, password, user name, birthday and phone, in that order. Each failure
     * overwrites focusView, so focus goes to the last failing field: with only full name and phone
     * empty, phone gets focus. The birthday is read from birthdayCalendar, not from the birthday
     * text field.
     */
    @Override
    public User getUserFromForm() {
        // Reset errors.
        signUpFragment.userNameET.setError(null);
        signUpFragment.passwordET.setError(null);
        signUpFragment.phoneET.setError(null);
        signUpFragment.birthdayEditText.setError(null);

        // Store values at the time of the sign-up attempt.
        String fullName = signUpFragment.fullNameET.getText().toString();
        String userName = signUpFragment.userNameET.getText().toString();
        String password = signUpFragment.passwordET.getText().toString();
        String phone = signUpFragment.phoneET.getText().toString();
        Date birthday = signUpFragment.birthdayCalendar.getTime();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid full name.
        if (TextUtils.isEmpty(fullName)) {
            signUpFragment.fullNameET.setError(signUpFragment.getString(R.string.error_field_required));
            focusView = signUpFragment.fullNameET;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            signUpFragment.passwordET.setError(signUpFragment.getString(R.string.error_invalid_password));
            focusView = signUpFragment.passwordET;
            cancel = true;
        }

        // Check for a valid userName.
        if (TextUtils.isEmpty(userName)) {
            signUpFragment.userNameET.setError(signUpFragment.getString(R.string.error_field_required));
            focusView = signUpFragment.userNameET;
            cancel = true;
        }

        if (birthday == null) {
            signUpFragment.birthdayEditText.setError(signUpFragment.getString(R.string.error_field_required));
            focusView = signUpFragment.birthdayEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(phone)) {
            signUpFragment.phoneET.setError(signUpFragment.getString(R.string.error_field_required));
            focusView = signUpFragment.phoneET;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with an error.
            focusView.requestFocus();
        } else {
            User user = new User();
            user.setName(fullName);
            user.setUsername(userName);
            user.setPassword(password);
            user.setPhone(phone);
            user.setBirthday(birthday);
            return user;
        }
        return null;
    }
}
