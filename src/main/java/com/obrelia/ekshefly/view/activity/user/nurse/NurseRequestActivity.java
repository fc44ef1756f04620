/*
 * Collects a home-nurse request from the signed-in user and sends it to the server. The user comes
 * from the static UserSessionService.user, and without one the screen finishes. Otherwise the
 * user's saved location fills the address fields, and a location found in
 * ActivitiesUtilities.location when the screen resumes replaces it. Two picker dialogs write into
 * datecalendar and timeCalendar, and the time can only be picked after a date. sendRequest checks
 * that every field is filled and passes the values to NurseRequestService as one Retrofit call; a
 * non-null reply closes this screen and opens the done screen.
 */
package com.obrelia.ekshefly.view.activity.user.nurse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.NurseRequestService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.activity.user.location.LocationMapActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationDoneActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The view fields are found once in initComponent, so none of them may be read before onCreate has
 * called init.
 */
public class NurseRequestActivity extends AppCompatActivity {
    private TextView addressTextView, addressDetailTextView, dateTextView, timeTextView, ageTextView, phoneTextView, patientTextView;
    private RadioButton maleRadioButton, femaleRadioButton;
    private RadioButton userMaleRadioButton, userfemaleRadioButton;
    private EditText userRequestDetails;
    private Button sendReservatioButton, changeLocationButton;
    private DatePickerDialog datePickerDialog;

    private TimePickerDialog timePickerDialog;
    /**
     * Holds the picked day. Only year, month and day are set by the date dialog, so its time of
     * day stays the moment this activity was created.
     */
    final Calendar datecalendar = Calendar.getInstance();
    /**
     * Holds the picked clock time. Its year, month and day stay those of the moment this activity
     * was created.
     */
    final Calendar timeCalendar = Calendar.getInstance();
    /**
     * Shared by both dialogs. It is true while either picker is open, so further touches or clicks
     * do not show a dialog again, and it is cleared on a pick or a cancel.
     */
    boolean showDatePicker = false;
    private View sendRequestProgress;
    CardView fillDataCardView;

    private User currentUser;
    /**
     * The location sent with the request. It starts as the user's own location and is replaced by
     * one handed over in onResume; while it is null, sendRequest refuses to send.
     */
    private Location currentLocation;

    NurseRequestService nurseRequestService = new NurseRequestService();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nurse_request_activity);
        init();
    }

    /**
     * The order matters: views must be found before listeners are set, and the user must be read
     * before initData uses it. When there is no user, finish only marks the activity to close, so
     * initData checks for null again and returns early.
     */
    public void init() {
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    private void initComponent() {
        maleRadioButton = findViewById(R.id.male_radio);
        femaleRadioButton = findViewById(R.id.female_radio);

        userMaleRadioButton = findViewById(R.id.user_male_radio);
        userfemaleRadioButton = findViewById(R.id.user_female_radio);

        patientTextView = findViewById(R.id.nurse_pateint_name_text);
        phoneTextView = findViewById(R.id.nurse_phone_text);
        ageTextView = findViewById(R.id.nurse_age_text);
        userRequestDetails = findViewById(R.id.request_details_text);

        addressTextView = findViewById(R.id.nurser_address_text);
        addressDetailTextView = findViewById(R.id.nurse_address_details_text);
        dateTextView = findViewById(R.id.nurse_date_text);
        timeTextView = findViewById(R.id.nurse_time_edit);

        sendReservatioButton = findViewById(R.id.reservation_send_button);
        sendRequestProgress = findViewById(R.id.doctor_progress_bar);
        changeLocationButton = findViewById(R.id.nurse_request_location_btn);
        fillDataCardView = findViewById(R.id.fill_data_card);

        // Moves the first focus to the card rather than to one of the text fields.
        fillDataCardView.requestFocus();

        // The patient gender starts as male. Unlike the nurse gender it has no listener, and
        // sendRequest does not require it to be set.
        userMaleRadioButton.setChecked(true);

        initCalendar();
    }

    private void initActions() {
        // Tapping the card copies the session user's name, phone and age into the patient fields,
        // replacing whatever was typed there.
        fillDataCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientTextView.setText(currentUser.getName());
                phoneTextView.setText(currentUser.getPhone());
                // Age is the difference of calendar years only; the month and day of the birthday
                // are not considered. Without a birthday the age is left empty for the user to type.
                ageTextView.setText(currentUser.getBirthday() != null ? String.valueOf(new Date().getYear() - currentUser.getBirthday().getYear()) : "");
            }
        });
        // The two nurse gender listeners keep exactly one button checked. Checking male unchecks
        // female. Female's listener then sees itself unchecked and calls setChecked(true) on male,
        // which is already checked, so no further change fires and the chain ends.
        maleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                maleRadioButtonAction();
            }
        });
        femaleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                femaleRadioButtonAction();
            }
        });
        sendReservatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        // Set after the listeners so that female is unchecked through maleRadioButtonAction, which
        // makes male the default nurse gender.
        maleRadioButton.setChecked(true);
        // Every touch event the view receives calls showDateDialog, not only a finished tap, so
        // the down, move and up events of one tap all reach it. The showDatePicker guard keeps
        // that to a single dialog, and returning true consumes the event.
        dateTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = dateTextView.getInputType(); // backup the input type
                dateTextView.setInputType(InputType.TYPE_NULL); // disable soft input
                dateTextView.onTouchEvent(event); // call the view's own handler
                dateTextView.setInputType(inType); // restore input type
                showDateDialog();
                return true;
            }
        });
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        // Only starts the map screen. Any location left in ActivitiesUtilities.location is read
        // back in onResume.
        changeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NurseRequestActivity.this, LocationMapActivity.class));
            }
        });
    }

    private void initIntentData() {
        // Reads the static session user rather than data from the launching intent.
        currentUser = UserSessionService.user;
        if (currentUser == null)
            finish();
    }

    private void initData() {
        if (currentUser == null)
            return;
        currentLocation = currentUser.getLocation();
        fillLocation();
    }

    /**
     * With no location, the address shows the no_address text and the detail field is left as it
     * was. That text is not empty, so sendRequest still rejects the form only because
     * currentLocation is null.
     */
    public void fillLocation() {
        if (currentLocation != null) {
            addressTextView.setText(currentLocation.getAdress());
            addressDetailTextView.setText(currentLocation.getAddressDetail());
            addressDetailTextView.clearFocus();
        } else {
            addressTextView.setText(getResources().getString(R.string.no_address));
        }
    }

    private void maleRadioButtonAction() {
        if (maleRadioButton.isChecked()) {
            femaleRadioButton.setChecked(false);
        } else
            femaleRadioButton.setChecked(true);
    }

    private void femaleRadioButtonAction() {
        if (femaleRadioButton.isChecked()) {
            maleRadioButton.setChecked(false);
        } else
            maleRadioButton.setChecked(true);
    }

    /**
     * Both dialogs are built once here, starting at the current moment, and every later show call
     * reuses them.
     */
    private void initCalendar() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                datecalendar.set(Calendar.YEAR, year);
                datecalendar.set(Calendar.MONTH, monthOfYear);
                datecalendar.set(Calendar.DATE, dayOfMonth);
                updateDateTextView();
                showDatePicker = false;
            }

        }, now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DATE) // Inital day selection
        );
        // Days before today cannot be chosen. The minimum time for today is set later in
        // showTimeDialog, because it depends on which day was picked.
        datePickerDialog.setMinDate(now);
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeCalendar.set(Calendar.MINUTE, minute);
                timeCalendar.set(Calendar.SECOND, second);
                updateTimeTextView();
                showDatePicker = false;

            }
        }, now.get(Calendar.HOUR_OF_DAY), // Initial hour selection
                now.get(Calendar.MINUTE), // Initial minute selection
                now.get(Calendar.SECOND), false // Initial second selection, 12-hour mode
        );
    }

    private void updateDateTextView() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps Latin digits whatever the app locale is; day and month are zero-padded
        // to two digits.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateTextView.setText(sdf.format(datecalendar.getTime()));
    }

    private void updateTimeTextView() {
        // Twelve-hour clock with an AM/PM marker, for example 14:05 formats as 02:05 PM.
        String myFormat = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        timeTextView.setText(sdf.format(timeCalendar.getTime()));
    }

    /**
     * Returns the value sent as the nurse gender. The null branch is reached only if neither
     * button is checked, and sendRequest treats that as invalid.
     */
    private String getSelectedNurseGender() {
        if (maleRadioButton.isChecked())
            return "male";
        else if (femaleRadioButton.isChecked())
            return "female";
        else
            return null;
    }

    /**
     * The patient gender may come back null; sendRequest passes it on without checking it.
     */
    private String getSelectedUserGender() {
        if (userMaleRadioButton.isChecked())
            return "male";
        else if (userfemaleRadioButton.isChecked())
            return "female";
        else
            return null;
    }


    private void sendRequest() {
        // Progress is shown before validation, so the invalid branch has to hide it again.
        showProgress(true);
        // Every field must hold text, a nurse gender must be chosen and a location must be set.
        final boolean valid = !userRequestDetails.getText().toString().isEmpty() && !patientTextView.getText().toString().trim().isEmpty() && !phoneTextView.getText().toString().trim().isEmpty()
                && !ageTextView.getText().toString().trim().isEmpty() && !dateTextView.getText().toString().isEmpty() && !timeTextView.getText().toString().isEmpty() && getSelectedNurseGender()
                != null && !addressTextView.getText().toString().isEmpty() && !addressDetailTextView.getText().toString().trim().isEmpty() && currentLocation != null;
        if (valid) {
            String patientName = patientTextView.getText().toString();
            String phone = phoneTextView.getText().toString();
            // The age text must hold digits only, because Integer.parseInt throws on anything else
            // and nothing here catches it.
            Integer age = Integer.parseInt(ageTextView.getText().toString());
            // Day and clock time are sent as two separate Date values, one built from each
            // calendar.
            Date date = datecalendar.getTime();
            Date time = timeCalendar.getTime();
            Double langtude = currentLocation.getLangtude();
            Double latitude = currentLocation.getLatitude();
            String address = addressTextView.getText().toString();
            String addressDetails = addressDetailTextView.getText().toString();
            String requestDetails = userRequestDetails.getText().toString();
            String nurseGender = getSelectedNurseGender();
            String userGender = getSelectedUserGender();

            // The user id comes from the session user. The reply is handled asynchronously in
            // sendNurseRequestAction, which also hides the progress again.
            sendNurseRequestAction(currentUser.getId(), nurseGender, patientName, phone, age, date, time, langtude, latitude, address, addressDetails, userGender, requestDetails);
        } else {
            showProgress(false);
            Toast.makeText(this, "ادخل البيانات كاملة", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Enqueues the call so it runs in the background. On Android, Retrofit delivers the callbacks
     * on the main thread, so they may update views and show toasts.
     */
    private void sendNurseRequestAction(Integer userId, String nurseGender, String name, String phone, Integer age, Date date, Date time, Double langtude, Double latitude, String address, String addressDetail, String userGender, String requestDetails) {
        Call<NurseRequest> call = nurseRequestService.addNurseRequest(userId, nurseGender, name, phone, age, date, time, langtude, latitude, address, addressDetail, userGender, requestDetails);
        call.enqueue(new retrofit2.Callback<NurseRequest>() {
            @Override
            public void onResponse(Call<NurseRequest> call, Response<NurseRequest> response) {
                // Retrofit leaves the body null for a non-2xx status. A server error therefore
                // lands in the else branch and shows the same message as a network failure.
                if (response.body() != null) {
                    showProgress(false);

                    NurseRequest nurseRequest = response.body();
                    if (nurseRequest != null) {
                        openDoneActivity();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<NurseRequest> call, Throwable t) {
                showProgress(false);
                Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Takes a location left in the shared ActivitiesUtilities.location once. Clearing it after
     * copying means a later resume keeps the current location instead of applying the handed-over
     * one again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ActivitiesUtilities.location != null) {
            currentLocation = ActivitiesUtilities.location;
            ActivitiesUtilities.location = null;
            fillLocation();
        }
    }

    /**
     * finish is called before the new screen starts, so going back from the done screen does not
     * return to this form.
     */
    public void openDoneActivity() {
        finish();
        Intent intent = new Intent(this, DoctorReservationDoneActivity.class);
        this.startActivity(intent);
    }

    /**
     * The cancel listener is set on each show, so closing the dialog without a pick clears the
     * flag; a pick clears it in onDateSet.
     */
    private void showDateDialog() {
        if (!showDatePicker) {
            showDatePicker = true;
            datePickerDialog.setOnCancelListener(dialog -> {
                Log.d("DatePickerDialog", "Dialog was cancelled");
                showDatePicker = false;
            });
            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }
    }

    private void showTimeDialog() {
        if (!showDatePicker) {
            // A date must be picked first, because the minimum time depends on whether that date
            // is today.
            if (dateTextView.getText() != null && dateTextView.getText().length() > 0) {
                showDatePicker = true;
                Calendar now = Calendar.getInstance();
                // For today the earliest time is now plus 30 minutes, so at 14:45 the minimum
                // becomes 15:15.
                if (isToday(datecalendar.getTime())) {
                    now.add(Calendar.MINUTE, 30);
                    Timepoint point = new Timepoint(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                    timePickerDialog.setMinTime(point);

                } else {
                    // Another day has no minimum, also after today was picked before.
                    timePickerDialog.setMinTime(0, 0, 0);
                }
                timePickerDialog.setOnCancelListener(dialog -> {
                    Log.d("DatePickerDialog", "Dialog was cancelled");
                    showDatePicker = false;
                });
                timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
            } else {
                Toast.makeText(this, "اختر اليوم اولا", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compares year, month and day in the default time zone, ignoring the time of day; date2 is
     * the current moment.
     */
    private boolean isToday(Date date1) {
        Date date2 = new Date();
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);

        boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2
                .get(Calendar.MONTH);

        boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
                .get(Calendar.DAY_OF_MONTH);

        return (sameDay && sameMonth && sameYear);
    }

    /**
     * While a request is pending the progress view replaces the send button, so the button cannot
     * be tapped again. Each view's visibility is set at once and set again when its fade ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            sendReservatioButton.setVisibility(show ? View.GONE : View.VISIBLE);
            sendReservatioButton.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sendReservatioButton.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            sendRequestProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            sendRequestProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sendRequestProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            sendRequestProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            sendReservatioButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Passes the base context through LocaleHelper.onAttach before anything else uses it, so
     * resources are read through the context that call returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
