/*
 * Sign-up form: the fields and birthdayCalendar are public, and on a tap the fragment goes to
 * SignUpPresenterImpl, which checks the input and adds the user only when the check passes. A date
 * picker fills birthdayCalendar and writes the date into the birthday field. The sign-in link
 * swaps back to SignInFragment through StartPresenterImpl in StartActivity.
 */
package com.obrelia.ekshefly.view.fragment.SignUp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.presenter.presenterImpl.SignUpPresenterImpl;
import com.obrelia.ekshefly.presenter.presenterImpl.StartPresenterImpl;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.fragment.SignIn.SignInFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SignUpFragment extends Fragment {
    public EditText fullNameET, userNameET, passwordET, phoneET, birthdayEditText;
    /**
     * Starts as the current time; the picker replaces only year, month and day, so the time of day
     * stays from when the fragment was made, and with no date picked it still holds today.
     */
    public Calendar birthdayCalendar = Calendar.getInstance();
    Button signUpButton;
    TextView signInTextView;
    private DatePickerDialog datePickerDialog;
    SignUpPresenterImpl signUpPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        init(view);
        action();
        return view;
    }

    private void init(View view) {
        fullNameET = view.findViewById(R.id.sign_up_full_name_text);
        userNameET = view.findViewById(R.id.sign_up_username_text);
        passwordET = view.findViewById(R.id.sign_up_password_text);
        phoneET = view.findViewById(R.id.sign_up_phone_text);
        birthdayEditText = view.findViewById(R.id.sign_up_birthday_text);
        signUpButton = view.findViewById(R.id.sign_up_button);
        signInTextView = view.findViewById(R.id.sign_up_sign_in_link);
        initCalendar();
    }

    /**
     * The picker opens on today; no minimum or maximum date is set.
     */
    private void initCalendar() {
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH and is stored unchanged, e.g.
                // picking 3 March 2000 sets month 2 and the field reads 03/03/2000.
                birthdayCalendar.set(Calendar.YEAR, year);
                birthdayCalendar.set(Calendar.MONTH, monthOfYear);
                birthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthdayEditText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(birthdayCalendar.getTime()));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    private void action() {
        // The picker is shown through the activity's getFragmentManager(), not through this
        // fragment's own manager.
        birthdayEditText.setOnClickListener((View view) ->
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog"));
        signUpButton.setOnClickListener((View view) -> {
            // As in sign-in, a new presenter is built on each tap.
            signUpPresenter = new SignUpPresenterImpl(this);
            if (signUpPresenter.checkRequiredData(this)) {
                signUpPresenter.addUser();
            }
        });
        signInTextView.setOnClickListener((View view) ->
                new StartPresenterImpl((StartActivity) getActivity()).replaceFragment(new SignInFragment()));
    }
}
