/*
 * Lets the session user send a reservation request to one hospital. onCreate binds the views,
 * wires the fill-data card and the send button, then reads the hospital id from the intent; the
 * activity closes when there is no id. The hospital is fetched first. Once it is stored in
 * currentHospital, the price list is fetched so that fetchPriceData can combine the hospital's tax
 * and discount, or a default tax, into the displayed total. Sending checks the patient fields,
 * posts a HospitalRequest through HospitalRequestService while a progress spinner shows, and on a
 * non-empty reply replaces this screen with DoctorReservationDoneActivity.
 */
package com.obrelia.ekshefly.view.activity.user.hospital;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.entities.Prices;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalService;
import com.obrelia.ekshefly.retrofit.serviceImpl.PricesService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationDoneActivity;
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

public class HospitalReservationActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    ActivitiesUtilities activitiesUtilities;
    String reservationType;
    private Hospital currentHospital = null;
    private User currentUser;
    HospitalService hospitalService = new HospitalService();
    HospitalRequestService hospitalRequestService = new HospitalRequestService();
    PricesService pricesService = new PricesService();

    private TextView hospitalNameTextView = null;
    private TextView departmentTextView = null;
    private CircleImageView hospitalImageView = null;
    private TextView dateTextView = null;
    private TextView patientTextView = null;
    private TextView phoneTextView = null;
    private TextView ageTextView = null;
    private Spinner timeSpinner;
    private Button sendReservatioButton;
    private View sendRequestProgress;

    private TextView clinicPriceTextView;
    private TextView taxText;
    private TextView discountText;
    private TextView totalText;
    CardView fillDataCardView;
    private TextView noteText;

    String myFormat = "yyyy/MM/dd";
    SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, new Locale("ar"));
    /**
     * Cleared by onDateSet once a date has been picked.
     */
    boolean showDatePicker = false;

    private Prices currentPrices;
    /**
     * This field is the calendar that onDateSet updates; initCalendar works on its own local
     * instance instead.
     */
    final Calendar calendar = Calendar.getInstance();

    /**
     * initActions registers the listeners before initIntentData sets currentUser; the fill-data
     * click reads currentUser only when tapped, by which point it has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponents();
        initActions();
        initIntentData();
    }

    private void initComponents() {
        setContentView(R.layout.hospital_reservation_activity);
        hospitalNameTextView = findViewById(R.id.reservation_doctor_name_text);
        departmentTextView = findViewById(R.id.reservation_department_name_text);
        hospitalImageView = findViewById(R.id.reservation_doctor_image);
        dateTextView = findViewById(R.id.reservation_date_text);
        timeSpinner = findViewById(R.id.reservation_time_spinner);
        sendReservatioButton = findViewById(R.id.reservation_send_button);
        patientTextView = findViewById(R.id.nurse_pateint_name_text);
        phoneTextView = findViewById(R.id.nurse_phone_text);
        ageTextView = findViewById(R.id.reservation_age_text);

        sendRequestProgress = findViewById(R.id.doctor_progress_bar);
        clinicPriceTextView = findViewById(R.id.reservation_price_text);
        taxText = findViewById(R.id.reservation_service_text);
        discountText = findViewById(R.id.reservation_service_text2);
        totalText = findViewById(R.id.reservation_total_text);
        fillDataCardView = findViewById(R.id.fill_data_card);
        noteText = findViewById(R.id.request_details_text);


        // Moves the initial focus onto the fill-data card.
        fillDataCardView.requestFocus();

        initCalendar();
    }

    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            // finish() only marks the activity to close and does not return from this method, so
            // the id check below still runs.
            finish();
        }
        activitiesUtilities = new ActivitiesUtilities(this);
        // A missing id reads as 0 and closes the screen.
        final int id = getIntent().getIntExtra("selectedHospitalId", 0);

        if (id != 0) {
            getHospital(id);
        } else {
            finish();
        }
    }

    /**
     * Counts whole years from the year and month only; the day of the month is never compared. For
     * example, if the current month index is 3 and the birth month index is 7, ten calendar years
     * apart, then months is -4 and years drops to 9. Within the same month the full year
     * difference is returned. A null birthday gives null.
     */
    public Integer calculateAge(Date birthday) {
        if (birthday == null) {
            return null;
        } else {
            // Create a Calendar object with the current date
            Calendar today = Calendar.getInstance();

            // Create a Calendar object with the user's birthday.
            Calendar birthCal = Calendar.getInstance();
            birthCal.setTime(birthday);

            // Return the difference, in years, between today and birthCal.
            int years = today.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
            // The +1 on both sides cancels out; only the sign of months changes the returned
            // value.
            int months = today.get(Calendar.MONTH) + 1 - (birthCal.get(Calendar.MONTH) + 1);

            if (months < 0) {
                years = years - 1;
                months = 12 + months;
            }

            return years;
        }
    }

    private void initActions() {

        // Copies the name and phone from the session user into the form, and derives the age text
        // from the birthday.
        fillDataCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                patientTextView.setText(currentUser.getName());
                phoneTextView.setText(currentUser.getPhone());

                // Without a birthday the age is left empty for the user to type.
                ageTextView.setText(currentUser.getBirthday() != null ? String.valueOf(calculateAge(currentUser.getBirthday())) : "");
            }
        });
        sendReservatioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendReservation();
            }
        });
    }

    private void sendReservation() {
        showProgress(true);


        // The name, phone and age must be non-blank after trimming; the note only has to be
        // non-null, so an empty note passes.
        boolean patientData = patientTextView.getText() != null && noteText.getText() != null && !patientTextView.getText().toString().trim().isEmpty() &&
                phoneTextView.getText() != null && !phoneTextView.getText().toString().trim().isEmpty() &&
                ageTextView.getText() != null && !ageTextView.getText().toString().trim().isEmpty();

        // The hospital must already have loaded, since its id is sent with the request.
        boolean valid = patientData && currentHospital != null;

        if (valid) {
            String patientName = patientTextView.getText().toString();
            String phone = phoneTextView.getText().toString();
            // The age field is read with parseInt, so it is expected to hold an integer.
            Integer age = Integer.parseInt(ageTextView.getText().toString());
            String note = noteText.getText().toString();
            sendReservationAction(currentUser.getId(), currentHospital.getId(), patientName, phone, age, note);
        } else {
            // The spinner shown at the top of the method is hidden again before the toast, which
            // brings the button back.
            showProgress(false);
            Toast.makeText(HospitalReservationActivity.this, "ادخل البيانات كاملة", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress UI and hides the send button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set at once and set again when the fade ends, so the final state holds
            // while alpha is still animating. setListener replaces any listener left by an earlier
            // call.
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


    private void sendReservationAction(Integer userId, Integer hospitalId, String patientName, String phone, Integer patientAge, String note) {

        Call<HospitalRequest> call = hospitalRequestService.addHospitalRequest(userId, hospitalId, patientName, phone, patientAge, note);
        call.enqueue(new Callback<HospitalRequest>() {
            @Override
            public void onResponse(Call<HospitalRequest> call, Response<HospitalRequest> response) {
                // Any non-empty body counts as success. An empty body or a transport failure shows
                // the same fixed Arabic toast, and the spinner is hidden on every path.
                if (response.body() != null) {
                    showProgress(false);
                    HospitalRequest hospitalRequest = response.body();
                    if (hospitalRequest != null) {
                        openDoneActivity();
                    }
                } else {
                    showProgress(false);
                    Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<HospitalRequest> call, Throwable t) {
                Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });

    }

    /**
     * finish() runs before startActivity so this screen is not left on the back stack; the done
     * screen gets no extras.
     */
    public void openDoneActivity() {
        finish();
        Intent intent = new Intent(this, DoctorReservationDoneActivity.class);
        startActivity(intent);
    }

    private void getPrice() {

        // The one-element array lets the anonymous callback change the count. Up to 5 retries
        // follow the first failure, and each clones the call because a Retrofit Call can run only
        // once.
        final int[] errorCount = {5};
        Call<List<Prices>> call = pricesService.getList();
        call.enqueue(new Callback<List<Prices>>() {
            @Override
            public void onResponse(Call<List<Prices>> call, Response<List<Prices>> response) {
                // Only the first price row is used. A null or empty list closes the activity,
                // while an empty body only logs.
                if (response.body() != null) {
                    List<Prices> prices = response.body();
                    if (prices != null) {
                        if (!prices.isEmpty()) {
                            currentPrices = prices.get(0);
                            fetchPriceData(currentPrices);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    Log.e(" Tables", "There is not Prices" + response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<Prices>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
                if (errorCount[0] > 0) {
                    errorCount[0]--;
                    // Retry with the same callback so the retry counter is shared
                    call.clone().enqueue(this);
                }
            }
        });
    }

    private void getHospital(int id) {
        activitiesUtilities.showDialog();
        Call<Hospital> call = hospitalService.get(id);
        if (call != null) {
            call.enqueue(new Callback<Hospital>() {
                @Override
                public void onResponse(Call<Hospital> call, Response<Hospital> response) {
                    // currentHospital is set before getPrice because fetchPriceData reads the
                    // hospital's tax and discount from it.
                    if (response.body() != null) {
                        activitiesUtilities.dismissDialog();
                        Hospital hospital = response.body();
                        if (hospital != null) {
                            currentHospital = hospital;
                            fetchData(currentHospital);
                            getPrice();
                        } else {
                            finish();
                        }
                    } else {
                        activitiesUtilities.dismissDialog();
                        Log.e(" Tables", "NO TAbles " + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<Hospital> call, Throwable t) {
                    activitiesUtilities.dismissDialog();
                    Log.e("Tables Get Error ", t.toString());
                }
            });
        }
    }

    /**
     * Converts each appointment date to a Calendar in list order; an empty list gives an empty
     * array.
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
     * Walks day by day from date1 to date2 inclusive, keeping each day whose Calendar.DAY_OF_WEEK
     * (SUNDAY=1 to SATURDAY=7) is in appointments. Every result keeps date1's time of day, so the
     * last day is included only if date2's time is not earlier than date1's. For example, a range
     * from one Monday to the next with appointments [2] gives both Mondays. If date1 is after
     * date2, the list is empty.
     */
    public List<Date> getDates(Date date1, Date date2, List<Integer> appointments) {
        List<Date> dates = new ArrayList<Date>();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);


        while (cal1.compareTo(cal2) <= 0) {
            if (appointments.contains(cal1.get(Calendar.DAY_OF_WEEK))) {
                Date date = cal1.getTime();
                dates.add(date);
            }
            cal1.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dates;
    }


    /**
     * The hospital's own tax overrides the default. The discount is a percentage of price plus
     * tax. A hospital carries no price of its own, so the price is 0 and the total is the tax less
     * the discount. Example: tax 30, discount 5 gives discount 1.5, final 28.5.
     */
    public void fetchPriceData(Prices prices) {
        Double discount = 0d;
        Double price = 0d;
        Double total = null;
        Double tax = currentHospital.getTax();
        Double discountPersenatge = currentHospital.getDiscount();

        if (tax == null) {
            tax = getHospitalRequestDefaultTax(prices);
        }

        // price is fixed at 0d and so is never null; this branch always runs, and total starts as
        // the tax alone.
        if (price != null) {
            total = price + tax;
            if (discountPersenatge != null) {
                // The discount is taken on price plus tax: tax 10 with a discount of 20 gives
                // discount 2.0 and total 8.0.
                discount = (discountPersenatge * total) / 100;
                total = total - discount;
            }
        }
        // This shows the percentage with a % sign, not the computed discount amount.
        discountText.setText(discountPersenatge != null ? (discountPersenatge.toString() + "%") : "0%");
        taxText.setText(tax.toString());
        clinicPriceTextView.setText(price != null ? price.toString() : "0");
        totalText.setText(total != null ? total.toString() : "0");

    }

    /**
     * 5 is used only when prices is null or has no hospital-request value; otherwise that value is
     * returned unchanged.
     */
    private Double getHospitalRequestDefaultTax(Prices prices) {
        Double requestTax = 5d;
        if (prices != null && prices.getHospitalRequest() != null) {
            requestTax = prices.getHospitalRequest();
        }
        return requestTax;
    }


    /**
     * Fills the name and the thumbnail the same way the profile screen does, with sign_person
     * shown if loading fails.
     */
    public void fetchData(Hospital currentHospital) {
        hospitalNameTextView.setText(currentHospital.getName());
        if (currentHospital.getImageUrl() != null) {
            String url = (new ApiService().getMediaUrl() + currentHospital.getImageUrl() + "?thumb=true");
            Picasso.get().load(url).error(R.drawable.sign_person).into(hospitalImageView);
        }

        activitiesUtilities.dismissDialog();
    }

    /**
     * Stores the picked date in the field calendar; monthOfYear is zero-based, as Calendar.MONTH
     * expects. The time fields are left as they were.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showDatePicker = false;
    }

    /**
     * Picks the clinic price by reservation type. normal always uses getPrice, while follow and
     * fast use their own price only when the clinic's matching flag is true. Any other type, or a
     * disabled option, gives 0. type must be non-null because equals is called on it.
     */
    private double getPrice(String type, Clinic clinic) {
        return type.equals(Reservation.types.normal.toString()) ? clinic.getPrice() :
                type.equals(Reservation.types.follow.toString()) && clinic.getFollow() ? clinic.getFollowPrice() :
                        type.equals(Reservation.types.fast.toString()) && clinic.getFast() ? clinic.getFastPrice() : 0;
    }

    /**
     * Same LocaleHelper.onAttach wrapping as the profile screen, so both screens resolve resources
     * through the same helper.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
