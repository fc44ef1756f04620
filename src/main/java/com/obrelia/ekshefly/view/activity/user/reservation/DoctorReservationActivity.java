/*
 * Lets a signed-in user book a clinic appointment. It loads the clinic named by the launching
 * intent, then fetches that clinic's appointment dates and the price list, fills the doctor and
 * price views, limits the date picker to the loaded dates, and posts the reservation. Data moves
 * getClinic → getAppointments → fetchData for the header and picker days, and getClinic → getPrice
 * → fetchPriceData for the price breakdown; the two branches are independent network calls.
 * Picking a date sets the shared calendar, finds the matching AppointmentDate and refills the time
 * spinner. Sending checks the form against those same fields. The date picker cannot open until
 * the appointment dates have arrived.
 */
package com.obrelia.ekshefly.view.activity.user.reservation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.AppointmentTime;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.entities.Prices;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AppointmentService;
import com.obrelia.ekshefly.retrofit.serviceImpl.ClinicService;
import com.obrelia.ekshefly.retrofit.serviceImpl.DoctorService;
import com.obrelia.ekshefly.retrofit.serviceImpl.PricesService;
import com.obrelia.ekshefly.retrofit.serviceImpl.ReservationService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.AppointmentTimeAdapter;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorReservationActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Set once the clinic fetch succeeds; sending is refused while it is null.
     */
    private Clinic currentClinic = null;
    /**
     * All appointment dates for the clinic, searched by getAppointment when a day is picked.
     */
    private List<AppointmentDate> currentAppointments = null;
    /**
     * The AppointmentDate matching the picked day, or null when none matches; it supplies the
     * appointment id and date sent with a reservation.
     */
    private AppointmentDate currentAppointment = null;
    private DatePickerDialog datePickerDialog = null;
    /**
     * One Calendar per loaded appointment date; while this is null, touching the date field does
     * nothing.
     */
    private Calendar[] avaliableCalendars = null;
    /**
     * Times for the picked day in spinner order, so a spinner position indexes straight into this
     * list.
     */
    List<AppointmentTime> currentAppointmentTimes = null;
    /**
     * Its showDialog and dismissDialog calls bracket the loading of the clinic data.
     */
    ActivitiesUtilities activitiesUtilities;

    DoctorService doctorService = new DoctorService();
    ReservationService reservationService = new ReservationService();
    ApiService apiService = new ApiService();
    ClinicService clinicService = new ClinicService();
    AppointmentService appointmentService = new AppointmentService();
    PricesService pricesService = new PricesService();
    private Prices currentPrices;
    private User currentUser;



    // UI
    private TextView doctorNameTextView = null;
    private TextView departmentTextView = null;
    private CircleImageView doctorImageView = null;
    private TextView clinicNameText ;
    private TextView clinicPriceTextView ;
    private TextView taxText ;
    private TextView discountText ;
    private TextView totalText ;
    private TextView dateTextView = null;
    private Spinner timeSpinner = null;
    private View sendRequestProgress;
    private Button sendReservatioButton = null;
    private TextView patientTextView = null;
    private TextView phoneTextView = null;
    private TextView ageTextView = null;
    CardView fillDataCardView;
    /**
     * Reservation type taken from the intent; it chooses which clinic price applies and is sent
     * with the reservation.
     */
    String reservationType ;


    String myFormat = "yyyy/MM/dd";
    /**
     * Used both to display the picked day and, in getAppointment, to compare dates by day only, so
     * the time of day never affects a match.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, new Locale("ar"));
    /**
     * True while the date picker is open. A single tap delivers several touch events, and this
     * flag stops the dialog being shown more than once.
     */
    boolean showDatePicker = false ;

    /**
     * Holds the day last chosen in the picker; onDateSet writes it and updateDateTextView reads
     * it.
     */
    final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before listeners are attached and before the network callbacks
        // started by initIntentData write into them.
        initComponents();
        initActions();
        initIntentData();
    }

    private void initComponents() {
        setContentView(R.layout.doctor_reservation_activity);
        doctorNameTextView = (TextView) findViewById(R.id.reservation_doctor_name_text) ;
        departmentTextView = (TextView) findViewById(R.id.reservation_department_name_text) ;
        doctorImageView = (CircleImageView) findViewById(R.id.reservation_doctor_image) ;
        dateTextView = (TextView) findViewById(R.id.reservation_date_text) ;
        timeSpinner = (Spinner) findViewById(R.id.reservation_time_spinner) ;
        sendReservatioButton = (Button) findViewById(R.id.reservation_send_button) ;
        patientTextView = (TextView) findViewById(R.id.nurse_pateint_name_text) ;
        phoneTextView = (TextView) findViewById(R.id.nurse_phone_text) ;
        ageTextView = (TextView) findViewById(R.id.reservation_age_text) ;
        sendRequestProgress = findViewById(R.id.doctor_progress_bar);
        clinicNameText = findViewById(R.id.reservation_clinic_name) ;
        clinicPriceTextView = findViewById(R.id.reservation_price_text) ;
        taxText = findViewById(R.id.reservation_service_text) ;
        discountText = findViewById(R.id.reservation_service_text2) ;
        totalText = findViewById(R.id.reservation_total_text) ;
        fillDataCardView = findViewById(R.id.fill_data_card) ;

        fillDataCardView.requestFocus() ;
        initCalendar();
    }

    private void initCalendar() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Created once with today's date; showCalendar later restricts it to the clinic's
        // appointment days.
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
    }

    private void initIntentData() {

        // finish() only schedules the close, so the lines below still run when there is no user.
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }

        activitiesUtilities = new ActivitiesUtilities(this) ;
        Intent inent = getIntent() ;
        // 0 is the default when the extra is absent; then no clinic is fetched and the date picker
        // never becomes usable.
        int currentClinicId = inent.getIntExtra("selectedClinicId", 0) ;
        reservationType = inent.getStringExtra("selectedClinicType") ;
        if (currentClinicId != 0) {
            getClinic(currentClinicId);
        }
    }

    /**
     * Counts whole years between the birthday and now from year and month only; the day of the
     * month is ignored. Example: a year gap of 24, birth month 7 and current month 3 give 3 − 7 =
     * −4, so the age drops to 23. Returns null for a null birthday.
     */
    public Integer calculateAge(Date birthday) {
        Integer age = null ;

        if (birthday != null) {
            Calendar today = Calendar.getInstance();
            Calendar birthdate = Calendar.getInstance();
            birthdate.setTime(birthday);
            age = today.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
            int months = today.get(Calendar.MONTH)+1 - (birthdate.get(Calendar.MONTH)+1);
            if (months<0) {
                age--;
                months = months + 12 ;
            }
        }

        return age ;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies LocaleHelper to the base context before the activity's resources are read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    private void initActions() {
        fillDataCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card copies the signed-in user's name and phone into the patient
                // fields.
                patientTextView.setText(currentUser.getName());
                phoneTextView.setText(currentUser.getPhone());
                // Without a birthday the age is left empty for the user to type.
                ageTextView.setText(currentUser.getBirthday() != null ? String.valueOf(calculateAge(currentUser.getBirthday())) : "");
            }
        });
        dateTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = dateTextView.getInputType(); // backup the input type
                dateTextView.setInputType(InputType.TYPE_NULL); // disable soft input
                dateTextView.onTouchEvent(event); // call native handler
                dateTextView.setInputType(inType); // restore input type
                // Runs on every touch event of a gesture; the showDatePicker flag inside
                // showCalendar keeps repeated calls from opening more dialogs.
                showCalendar();
                return true; // consume touch even
            }
        });
        sendReservatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReservation();
            }
        });
    }

    private void sendReservation() {
        // Progress is shown first and hidden again on every failing path, either here or in the
        // response callbacks.
        showProgress(true);
        boolean valid = true;
        // The currentAppointment check comes before currentAppointmentTimes because that list is
        // assigned only after a date is picked, in the same step that sets currentAppointment.
        // Sending also needs non-blank name, phone and age, at least one time and a loaded clinic.
        valid = (patientTextView.getText() != null &&
                !patientTextView.getText().toString().trim().isEmpty()) &&
                (phoneTextView.getText() != null &&
                        !phoneTextView.getText().toString().trim().isEmpty()) &&
                (ageTextView.getText() != null &&
                        !ageTextView.getText().toString().trim().isEmpty()) &&
                (currentAppointment != null && !currentAppointmentTimes.isEmpty()
                        && currentClinic != null);

        if (valid) {

            String name = patientTextView.getText().toString();
            String phone = phoneTextView.getText().toString();
            Integer age = Integer.parseInt(ageTextView.getText().toString());
            // The spinner position maps directly onto currentAppointmentTimes because the
            // spinner's adapter was built from that list.
            AppointmentTime selectedTime = currentAppointmentTimes.get(timeSpinner.getSelectedItemPosition());

            // Sends the appointment id and day from the matched AppointmentDate together with the
            // chosen time's value.
            sendReservationAction(
                    currentUser.getId(),
                    name, phone, age,
                    currentAppointment.getAppointment().getId(),
                    currentAppointment.getDate(), selectedTime.getTime(), reservationType
            );
        } else {
            showProgress(false);
            Toast.makeText(this, "ادخل البيانات كاملة", Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again when the fade ends, so the view finishes in
            // the right state after the alpha change.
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

    private void showCalendar() {
         // Opens only after the appointment dates have arrived and while no picker is already
         // open.
         if (avaliableCalendars != null && ! showDatePicker) {
         showDatePicker = true ;
         // Only the clinic's appointment days can be chosen.
         datePickerDialog.setSelectableDays(avaliableCalendars);
         // Cancelling clears the flag so the picker can be opened again.
         datePickerDialog.setOnCancelListener(dialog -> {
                Log.d("DatePickerDialog", "Dialog was cancelled");
                showDatePicker = false;
         });
         datePickerDialog.show(this.getFragmentManager(), "Datepickerdialog");
         }
    }


    /**
     * Falls back to an empty list so the spinner and the later validation never see null.
     */
    public void fillTimeSpinner() {
        if (currentAppointment != null && currentAppointment.getAppointmentTimes() != null)
            currentAppointmentTimes = currentAppointment.getAppointmentTimes();
        else
            currentAppointmentTimes = new ArrayList<>();

        AppointmentTimeAdapter appointmentTimeAdapter = new AppointmentTimeAdapter(getApplicationContext(), currentAppointmentTimes);
        timeSpinner.setAdapter(appointmentTimeAdapter);
        // Preselects the first available time; when no time is available the index is -1.
        timeSpinner.setSelection(getIndexFirstAvaliableAppointTime());
    }

    /**
     * index always equals i, so this returns the position of the first time whose isAvaliable() is
     * true, or -1 when none is or the list is null.
     */
    private Integer getIndexFirstAvaliableAppointTime() {
        int index = 0;
        if (currentAppointmentTimes != null) {
            for (int i = 0; i < currentAppointmentTimes.size(); i++) {
                if (currentAppointmentTimes.get(i).isAvaliable())
                    return index;
                index++;
            }
        }
        return -1;
    }

    private void sendReservationAction(Integer userId, String name, String phone, Integer age, Integer appointmentId, Date appDate, Date schedule, String type) {

        // Asynchronous; the progress view stays shown until one of the callbacks runs.
        Call<Reservation> call = reservationService.addReservation(userId, name, phone, age, appointmentId, appDate, schedule, type);
        call.enqueue(new Callback<Reservation>() {

            @Override
            public void onResponse(Call<Reservation> call, Response<Reservation> response) {
                // Any non-null body counts as success; a null body, as Retrofit gives for an error
                // status, shows the retry toast.
                if (response.body() != null) {
                    showProgress(false);
                    Reservation reservation = response.body();
                    if (reservation != null) {
                        openDoneActivity();
                    }
                } else {
                    showProgress(false);
                    Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Reservation> call, Throwable t) {
                Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });
    }

    public void openDoneActivity() {
        // Closing this screen before starting the confirmation keeps it out of the back stack.
        finish();
        Intent intent = new Intent(this, DoctorReservationDoneActivity.class);
        startActivity(intent);
    }

    private void updateDateTextView() {
        dateTextView.setText(dateFormat.format(calendar.getTime()));
        // The match may be null when the picked day has no entry, and the spinner then becomes
        // empty.
        currentAppointment = getAppointment(calendar.getTime());
        fillTimeSpinner();
    }

    public AppointmentDate getAppointment(Date date) {
        // Entries are compared as formatted yyyy/MM/dd strings, so they match by calendar day
        // whatever their time. Returns the first match, or null when nothing matches or no list is
        // loaded.
        String findDate = dateFormat.format(date);
        if (datePickerDialog != null && currentAppointments != null)
            for (AppointmentDate appointmentDate : currentAppointments) {
                String currentAppDate = dateFormat.format(appointmentDate.getDate());
                if (currentAppDate.equals(findDate)) return appointmentDate;
            }
        return null;
    }

    /**
     * Only the first Prices entry is used. A null or empty list closes the screen. A response
     * without a body only logs. A network failure retries up to five times.
     */
    private void getPrice(Clinic currentClinic) {

        // A one-element array lets the anonymous callback decrement the counter, since captured
        // locals must be effectively final.
        final int tries[] = {5};

        Call<List<Prices>> call = pricesService.getList();
        call.enqueue(new Callback<List<Prices>>() {

            @Override
            public void onResponse(Call<List<Prices>> call, Response<List<Prices>> response) {
                if (response.body() != null) {
                    List<Prices> prices = response.body();
                    if (prices != null) {
                        if (!prices.isEmpty()) {
                            currentPrices = prices.get(0);
                            fetchPriceData(currentPrices,currentClinic);
                        } else
                            finish();
                    } else
                        finish();
                } else {
                    Log.e(" Tables", "There is not Prices" + response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<Prices>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
                if (tries[0] > 0) {
                    tries[0] -= 1;
                    // A Retrofit Call can run only once, so each retry enqueues a clone with this
                    // same callback and shared counter, which allows five retries after the first
                    // failure.
                    call.clone().enqueue(this);
                }
            }
        });
    }

    private void getClinic(int clinicId) {
        // The dialog opened here is closed by fetchData on success or by any failure branch of
        // this fetch or the appointments fetch.
        activitiesUtilities.showDialog();
        Call<Clinic> call = clinicService.get(clinicId);
        if (call != null) {
            call.enqueue(new Callback<Clinic>() {

                @Override
                public void onResponse(Call<Clinic> call, Response<Clinic> response) {
                    if (response.body() != null) {
                        Clinic clinic = response.body();
                        if (clinic != null) {
                            currentClinic = clinic;
                            // The two requests run in parallel: appointments fill the header and
                            // date picker, and prices fill the price breakdown.
                            getAppointments(currentClinic);
                            getPrice(currentClinic);
                        } else {
                            activitiesUtilities.dismissDialog();
                            finish();
                        }
                    } else {
                        activitiesUtilities.dismissDialog();
                        Log.e(" Tables", "NO TAbles " + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<Clinic> call, Throwable t) {
                    activitiesUtilities.dismissDialog();
                    Log.e("Tables Get Error ", t.toString());
                }
            });
        }
    }

    /**
     * Builds one Calendar per appointment date, in the same order, for the picker's selectable
     * days. An empty list gives an empty array.
     */
    public Calendar[] getAvaliableDays(List<AppointmentDate> appointmentDates) {
        Calendar[] calendars = new Calendar[appointmentDates.size()];
        for (int i = 0; i < appointmentDates.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(appointmentDates.get(i).getDate());
            calendars[i] = calendar;
        }
        return calendars;
    }

    /**
     * Walks one day at a time from startDate to endDate inclusive and collects each day whose
     * DAY_OF_WEEK (Calendar.SUNDAY = 1 through Calendar.SATURDAY = 7) is in the list. Example: a
     * Monday start, the following Sunday as end and a list holding only 2 give just the Monday.
     * The comparison includes the time of day, so the end day counts only when its time is not
     * earlier than startDate's.
     */
    public List<Date> getDates(Date startDate,Date endDate, List<Integer> appointments) {
        List<Date> datesInRange = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        while (calendar.compareTo(endCalendar) <= 0) {

            if (appointments.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
                Date result = calendar.getTime();
                datesInRange.add(result);
            }
            calendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }



    private void getAppointments(Clinic currentClinic) {

        Call<List<AppointmentDate>> call = appointmentService.getList(currentClinic);
        call.enqueue(new Callback<List<AppointmentDate>>() {

            @Override
            public void onResponse(Call<List<AppointmentDate>> call, Response<List<AppointmentDate>> response) {
                if (response.body() != null) {
                    List<AppointmentDate> AppointmentDates = response.body();
                    if (AppointmentDates != null) {
                        currentAppointments = AppointmentDates;
                        // Deriving the picker's selectable days here is what lets showCalendar
                        // open.
                        avaliableCalendars = getAvaliableDays(currentAppointments);
                        // fetchData also closes the loading dialog.
                        fetchData(currentClinic);
                    }
                } else {
                    activitiesUtilities.dismissDialog();
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<AppointmentDate>> call, Throwable t) {
                activitiesUtilities.dismissDialog();
                Log.e("Tables Get Error ", t.toString());
            }
        });
    }

    /**
     * total = clientPrice + doctorPrice, reduced by discountRatio percent. Example: 100 + 20 with
     * a ratio of 10 gives 120 − 12 = 108. When the clinic has no price of its own, the doctor
     * price comes from the global Prices record, and is 0 when that has none either.
     */
    public void fetchPriceData(Prices currentPrices, Clinic clinic) {

        // A clinic without its own reservation price falls back to the global value below.
        Double doctorPrice=clinic.getReservationPrice();
        Double discountRatio = clinic.getReservationDiscountRatio() ;
        // Resolves to the private two-argument overload, which picks the clinic price for
        // reservationType, not to the network getPrice.
        Double clientPrice = getPrice(reservationType, clinic) ;

        if (doctorPrice==null)
        {
            if (currentPrices!=null && currentPrices.getDoctorReservation()!=null)
                doctorPrice=currentPrices.getDoctorReservation();
            else
                doctorPrice=0d;
        }

        Double totalPrice = clientPrice + doctorPrice ;

        if (discountRatio != null) totalPrice -= ((totalPrice * discountRatio) / 100.0) ;

        discountText.setText(discountRatio != null ? discountRatio.toString() + "%" : "0%");
        // The field named for tax shows the doctor price, and clinicPriceTextView shows the
        // type-dependent clinic price.
        taxText.setText(doctorPrice.toString());
        clinicPriceTextView.setText(clientPrice.toString());


        totalText.setText(totalPrice.toString());
    }

    public void fetchData(Clinic clinic) {
        // The label is the string resource followed directly by the clinic name, with no separator
        // added.
        clinicNameText.setText(getResources().getString(R.string.clinic) + clinic.getName());
        Doctor doctor = clinic.getDoctor() ;
        if (doctor != null)     {
            doctorNameTextView.setText((doctor.getName()));
            departmentTextView.setText((doctor.getJobTitle()));
            if (doctor.getImageUrl() != null) {
                // The thumbnail URL is the API media base plus the doctor's image path with
                // ?thumb=true appended. Picasso shows the person drawable if loading fails.
                String imagePath = new ApiService().getMediaUrl() + doctor.getImageUrl() + "?thumb=true";
                Picasso.get()
                        .load(imagePath)
                        .error(R.drawable.sign_person)
                        .into(doctorImageView);
            }
        }
        // Closing the dialog here ends the success path started in getClinic.
        activitiesUtilities.dismissDialog();

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set; the time of day stays as it was when the activity was
        // created, which getAppointment ignores.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateTextView();
        // Clearing the flag lets the picker open again for another choice.
        showDatePicker = false ;
    }

    /**
     * Normal uses the clinic price. Follow and fast use their own prices only when getFollow() or
     * getFast() is true. Any other case gives 0.
     */
    private double getPrice(String type, Clinic clinic) {
        if (type.equals(Reservation.types.normal.toString())) return clinic.getPrice();
        else if (type.equals(Reservation.types.follow.toString()) && clinic.getFollow()) return clinic.getFollowPrice();
        else if (type.equals(Reservation.types.fast.toString()) && clinic.getFast()) return clinic.getFastPrice();
        return 0 ;
    }
}
