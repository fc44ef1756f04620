/*
 * Sign-in form: the username and password fields are public, and on a tap the fragment itself goes
 * to SignPresenterImpl, which checks the input and logs in only when checkRequiredData passes. The
 * sign-up link asks StartPresenterImpl to swap this fragment for SignUpFragment in StartActivity.
 */
package com.obrelia.ekshefly.view.fragment.SignIn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.presenter.presenterImpl.SignPresenterImpl;
import com.obrelia.ekshefly.presenter.presenterImpl.StartPresenterImpl;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.fragment.SignUp.SignUpFragment;

public class SignInFragment extends Fragment {
    public EditText userNameET, passwordET;
    Button signInButton;
    TextView signUpTextView;
    SignPresenterImpl signPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        init(view);
        action();
        return view;
    }

    private void init(View view) {
        userNameET = view.findViewById(R.id.sign_in_username_text);
        passwordET = view.findViewById(R.id.sign_in_password_text);
        signInButton = view.findViewById(R.id.sign_in_button);
        signUpTextView = view.findViewById(R.id.sign_in_sign_up_link);
    }

    private void action() {
        // A new presenter is made on each tap, so nothing carries over between attempts.
        signInButton.setOnClickListener((View view) -> {
            // Built here: the presenter reads getContext(), which needs the fragment attached.
            signPresenter = new SignPresenterImpl(this);
            if (signPresenter.checkRequiredData(this)) {
                signPresenter.login();
            }
        });
        // Casts the host to StartActivity, so the link works only when this fragment sits in that
        // activity.
        signUpTextView.setOnClickListener((View view) ->
                new StartPresenterImpl((StartActivity) getActivity()).replaceFragment(new SignUpFragment()));
    }
}
