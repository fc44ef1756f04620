/*
 * Loads the session account into editable fields, lets the user pick a birthday and a map
 * location, checks the form and sends a multipart profile update with the bearer token. On success
 * it fetches the account again, stores it in the session and in shared preferences with the
 * password kept locally, sets the session reload flag and closes. The birthday Date and the
 * current Location are shared state: the date picker and onResume (through
 * ActivitiesUtilities.location) change them, and saveProfile reads them. init must run its
 * null-user check before initData, which reads currentUser throughout.
 */
package com.obrelia.ekshefly.view.activity.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.UserService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.user.location.LocationMapActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in account (UserSessionService.user); finishes at once when there is none.
 */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * Bound in init; both password fields start empty, and leaving the new password empty means
     * the password is not changed.
     */
    EditText nameEditText, phoneEditText, birthdayEditText, usernameEditText, oldPasswordEditText, passwordEditText;
    TextView addressTextView;
    Button changeLocationButton, saveButton;
    ImageView backImageView;
    /**
     * Built in initCalendar after the birthday is loaded, so it opens on the saved date; the
     * birthday field's click shows it.
     */
    DatePickerDialog datePickerDialog;
    ActivitiesUtilities activitiesUtilities;

    /**
     * The session account at start-up; its id drives the reload and its stored password is kept
     * when no new one is typed.
     */
    private User currentUser;
    /**
     * The location sent on save; it starts as the account's own and is replaced when a map pick
     * arrives in onResume.
     */
    private Location currentLocation;
    /**
     * Null until the account or the picker supplies one; it is sent as epoch milliseconds, or left
     * out when null.
     */
    private Date birthday;
    /**
     * Used only by reloadUser, to fetch the account after a successful update.
     */
    UserService userService = new UserService();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        init();
    }

    private void init() {
        nameEditText = findViewById(R.id.user_profile_name_et);
        phoneEditText = findViewById(R.id.user_profile_phone_et);
        birthdayEditText = findViewById(R.id.user_profile_birthday_et);
        usernameEditText = findViewById(R.id.user_profile_username_et);
        oldPasswordEditText = findViewById(R.id.user_profile_old_password_et);
        passwordEditText = findViewById(R.id.user_profile_password_et);
        addressTextView = findViewById(R.id.user_profile_address_txt);
        changeLocationButton = findViewById(R.id.user_profile_location_btn);
        saveButton = findViewById(R.id.user_profile_save_btn);
        backImageView = findViewById(R.id.user_profile_back_image);

        initIntentData();
        // finish() does not stop execution, so this return keeps initData off a null user.
        if (currentUser == null)
            return;
        initData();
        initAction();
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;
        if (currentUser == null)
            finish();
    }

    /**
     * Order matters: birthday is set before initCalendar so the picker opens on it, and
     * activitiesUtilities is created here, before any save can show its progress dialog.
     */
    private void initData() {
        activitiesUtilities = new ActivitiesUtilities(this);
        nameEditText.setText(currentUser.getName());
        phoneEditText.setText(currentUser.getPhone());
        usernameEditText.setText(currentUser.getUsername());
        birthday = currentUser.getBirthday();
        updateBirthdayText();
        currentLocation = currentUser.getLocation();
        fillLocation();
        initCalendar();
    }

    private void initAction() {
        backImageView.setOnClickListener(view -> finish());
        birthdayEditText.setOnClickListener(view -> {
            // isAdded keeps the same dialog fragment from being shown twice on quick repeated
            // taps.
            if (!datePickerDialog.isAdded())
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        });
        // The picked location comes back through ActivitiesUtilities.location, read in onResume,
        // not through an activity result.
        changeLocationButton.setOnClickListener(view -> startActivity(new Intent(this, LocationMapActivity.class)));
        saveButton.setOnClickListener(view -> saveProfile());
    }

    /**
     * With no birthday the picker opens on today. Calendar.MONTH is zero-based, as the picker's
     * month is, so values pass through unchanged; the maximum date is now, so a future birthday
     * cannot be picked.
     */
    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (birthday != null)
            calendar.setTime(birthday);
        datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            Calendar birthdayCalendar = Calendar.getInstance();
            // set(year, month, day) keeps the current time of day, so picking 3 March 1990 at
            // 14:05 stores 1990-03-03 14:05 local time.
            birthdayCalendar.set(year, monthOfYear, dayOfMonth);
            birthday = birthdayCalendar.getTime();
            updateBirthdayText();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.setMaxDate(Calendar.getInstance());
    }

    /**
     * Leaves the field as it is when there is no birthday. Locale.US keeps the digits Western
     * whatever the app language, e.g. 3 March 1990 shows as 03/03/1990.
     */
    private void updateBirthdayText() {
        if (birthday != null)
            birthdayEditText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(birthday));
    }

    /**
     * Falls back to the no_address string when no location is set; called at load and again after
     * each map pick.
     */
    public void fillLocation() {
        if (currentLocation != null)
            addressTextView.setText(currentLocation.getAdress());
        else
            addressTextView.setText(getResources().getString(R.string.no_address));
    }

    /**
     * Checks in order and stops at the first failure, toasting its message: name, phone and
     * username must not be blank after trimming; then, only when a new password is typed, the old
     * password must be given and the new one must have at least 6 characters. E.g. a 5-character
     * new password with the old one filled fails the last check. Passwords are not trimmed, so
     * spaces count.
     */
    private boolean checkRequiredData() {
        boolean isValid = false;
        String password = passwordEditText.getText().toString();
        if (nameEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "يجب ادخال الاسم ", Toast.LENGTH_SHORT).show();
        } else if (phoneEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "يجب ادخال رقم الهاتف ", Toast.LENGTH_SHORT).show();
        } else if (usernameEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this, "يجب ادخال اسم المستخدم بطريقة صحيحة ", Toast.LENGTH_SHORT).show();
        } else if (!password.isEmpty() && oldPasswordEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, "يجب ادخال كلمة المرور القديمة ", Toast.LENGTH_SHORT).show();
        } else if (!password.isEmpty() && password.length() < 6) {
            Toast.makeText(this, "كلمة المرور يجب الا تقل عن 6 حروف او ارقام ", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Null values omit their parts; the password parts go only when a new password was typed.
     */
    private void saveProfile() {
        if (!checkRequiredData())
            return;
        // Without a token no request is made; the user is asked to try again.
        AccessToken accessToken = new AccessTokenService().getAccessToken();
        if (accessToken == null) {
            Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = passwordEditText.getText().toString();
        boolean changePassword = !newPassword.isEmpty();
        // Handed to reloadUser: the new password when it is being changed, otherwise the one
        // already stored on the account.
        String password = changePassword ? newPassword : currentUser.getPassword();
        // A new Location stands in when none is set, so the getters below are never called on
        // null.
        Location location = currentLocation != null ? currentLocation : new Location();
        // Arguments follow the updateProfile signature position by position, and the literal nulls
        // are parts this screen does not send. Name and phone go untrimmed while the username is
        // trimmed; the old and new password parts are both null unless a new password was typed.
        Call<ResponseModel> call = RetrofitService.Fetcher.getInstance().updateProfile(
                textPart(nameEditText.getText().toString()), textPart(phoneEditText.getText().toString()),
                birthday != null ? birthday.getTime() : null, textPart(usernameEditText.getText().toString().trim()),
                changePassword ? textPart(oldPasswordEditText.getText().toString()) : null,
                changePassword ? textPart(newPassword) : null,
                location.getLangtude(), location.getLatitude(), null, textPart(location.getGovernate()), null, null,
                textPart(location.getAdress()), textPart(location.getAddressDetail()), null,
                "Bearer " + accessToken.getToken());
        // The progress dialog stays up through reloadUser on success and is dismissed here on
        // every other outcome.
        activitiesUtilities.showDialog();
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel responseModel = response.body();
                // A reply with a body counts as success; otherwise the server's message is shown
                // when there is one, else a generic retry.
                if (responseModel != null && responseModel.getBody() != null) {
                    reloadUser(accessToken, password);
                } else {
                    activitiesUtilities.dismissDialog();
                    if (responseModel != null && responseModel.getMessage() != null)
                        Toast.makeText(getBaseContext(), responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                activitiesUtilities.dismissDialog();
                Toast.makeText(getBaseContext(), R.string.check_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The saved account keeps the password automatic sign-in replays, so it is set from what the
     * user typed rather than taken from the reply.
     */
    private void reloadUser(AccessToken accessToken, String password) {
        userService.getUser(currentUser.getId(), accessToken).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                activitiesUtilities.dismissDialog();
                User user = response.body();
                if (user != null) {
                    user.setPassword(password);
                    // Session, saved preferences and the reload flag are all set before finish
                    // closes the screen.
                    UserSessionService.user = user;
                    new SharedPref(UserProfileActivity.this).SaveLoginUser(PrefsStringsKeys.SAVED_USER, user);
                    UserSessionService.reloadUser = true;
                    Toast.makeText(getBaseContext(), "تم حفظ البيانات ", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The dialog is already dismissed above, so an empty reply only leaves the
                    // screen open with a retry message.
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                activitiesUtilities.dismissDialog();
                Toast.makeText(getBaseContext(), R.string.check_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps a string as a text/plain part; null stays null, and Retrofit leaves a null part out of
     * the request.
     */
    private RequestBody textPart(String text) {
        return text == null ? null : RequestBody.create(MediaType.parse("text/plain"), text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A location picked on the map is taken once and then cleared.
        if (ActivitiesUtilities.location != null) {
            currentLocation = ActivitiesUtilities.location;
            ActivitiesUtilities.location = null;
            fillLocation();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this screen resolve through the context LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
