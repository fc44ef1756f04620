/*
 * Shows one lab's request form, prefills it from the signed-in user on demand, shows the lab's
 * tax, discount and total, and posts the request to the server. onCreate inflates the views, wires
 * the clicks, then reads the session user and the "selectedLabId" extra, and closes the screen
 * when either is missing. Loading is chained: getLab fetches the lab, fetchData shows its name and
 * image, and getPrice then fetches the price list, so fetchPriceData always runs after currentLab
 * is set. Sending validates the form, calls sendReservationAction, and opens the done screen on a
 * reply with a body.
 */
package com.obrelia.ekshefly.view.activity.user.lab;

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
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.entities.Prices;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabService;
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

public class LabRequestActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    ActivitiesUtilities activitiesUtilities;

    private User currentUser;

    private TextView clinicPriceTextView;
    private TextView taxText;
    private TextView discountText;
    private TextView totalText;

    /**
     * Stays null until getLab's response arrives; sendReservation refuses to send while it is
     * null.
     */
    private Lab currentLab = null;
    /**
     * The first entry of the price list, kept once getPrice succeeds.
     */
    private Prices currentPrices;
    LabService labService = new LabService();
    LabRequestService labRequestService = new LabRequestService();
    PricesService pricesService = new PricesService();


    private TextView labNameTextView = null;
    private TextView departmentTextView = null;
    private CircleImageView labImageView = null;
    private TextView patientTextView = null;
    private TextView phoneTextView = null;
    private TextView ageTextView = null;


    private Button sendReservatioButton;
    private TextView noteText;
    private View sendRequestProgress;
    CardView fillDataCardView;

    String reservationType;


    String myFormat = "yyyy/MM/dd";
    /**
     * Formats as year/month/day with an Arabic locale, so digits and month text follow that
     * locale's rules.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, new Locale("ar"));
    boolean showDatePicker = false;
    /**
     * Holds the date chosen in the date picker; onDateSet writes into it.
     */
    final Calendar calendar = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initActions attaches listeners to them; the user and lab are
        // read last.
        initComponents();
        initActions();
        initIntentData();
    }

    private void initComponents() {
        setContentView(R.layout.lab_request_activity);
        labNameTextView = findViewById(R.id.reservation_doctor_name_text);
        departmentTextView = findViewById(R.id.reservation_department_name_text);
        labImageView = findViewById(R.id.reservation_doctor_image);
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
        fillDataCardView.requestFocus();
        initCalendar();
    }

    private void initCalendar() {
        Calendar myCal = Calendar.getInstance();
        Date toDate = new Date();
        myCal.setTime(toDate);

    }

    /**
     * Takes the user from the shared session and the lab id from the intent; a missing id arrives
     * as 0, which closes the screen instead of loading.
     */
    private void initIntentData() {
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }

        activitiesUtilities = new ActivitiesUtilities(this);
        int id = getIntent().getIntExtra("selectedLabId", 0);
        if (id != 0) {
            getLab(id);
        } else {
            finish();
        }

    }

    /**
     * Counts whole years from the year and month only, ignoring the day. For example, born in
     * month 5 of a year 24 years back and now in month 3: years is 24, months is -2, so years
     * drops to 23. Returns null for a null birth date.
     */
    public Integer calculateAge(Date birthDate) {
        if (birthDate != null) {
            //create calendar object for birth day
            Calendar now = Calendar.getInstance();
            Calendar birthDay = Calendar.getInstance();
            birthDay.setTime(birthDate);
            int years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
            int months = now.get(Calendar.MONTH) + 1 - (birthDay.get(Calendar.MONTH) + 1);
            //check if  current month is less than birth month
            if (months < 0) {
                //year passed by
                years--;
                months = 12 + months;
            }
            return years;
        } else {
            return null;
        }


    }

    /**
     * currentUser is read when the card is clicked, not here, so the listener works even though
     * the user is loaded after this method runs.
     */
    private void initActions() {
        fillDataCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientTextView.setText(currentUser.getName());
                phoneTextView.setText(currentUser.getPhone());
                // Without a birthday the age is left empty for the user to type.
                ageTextView.setText(currentUser.getBirthday() != null ? String.valueOf(calculateAge(currentUser.getBirthday())) : "");
            }
        });

        sendReservatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReservation();
            }
        });
    }

    /**
     * The progress spinner is shown first and hidden again on invalid input. The name, phone and
     * age must be non-blank and the lab loaded; the note only has to be non-null, so an empty note
     * is allowed.
     */
    private void sendReservation() {
        showProgress(true);
        boolean dataValid = patientTextView.getText() != null
                && noteText.getText() != null
                && !patientTextView.getText().toString().trim().isEmpty()
                && phoneTextView.getText() != null
                && !phoneTextView.getText().toString().trim().isEmpty()
                && ageTextView.getText() != null
                && !ageTextView.getText().toString().trim().isEmpty()
                && currentLab != null;

        if (dataValid) {
            // get input data
            String patientName = patientTextView.getText().toString();
            String phoneNumber = phoneTextView.getText().toString();
            // The age field is parsed as a decimal integer.
            Integer age = Integer.parseInt(ageTextView.getText().toString());
            String note = noteText.getText().toString();

            // send data
            sendReservationAction(
                    currentUser.getId(),
                    currentLab.getId(),
                    patientName,
                    phoneNumber,
                    age,
                    note
            );
        } else {
            showProgress(false);
            Toast.makeText(this, "ادخل البيانات كاملة", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the send button for the progress view, fading one out and the other in over the
     * system's short animation time. Visibility is set both before the fade and again when it
     * ends, so the final state is right even if another call overrides the animation.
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
     * Sends the request asynchronously through the lab request service; the callbacks run on the
     * main thread, so they may touch views directly.
     */
    private void sendReservationAction(
            Integer userId,
            Integer labId,
            String name,
            String phone,
            Integer age,
            String note
    ) {
        Call<LabRequest> call = labRequestService.addLabRequest(
                userId,
                labId,
                name,
                phone,
                age,
                note
        );
        call.enqueue(new Callback<LabRequest>() {
            @Override
            public void onResponse(Call<LabRequest> call, Response<LabRequest> response) {
                // Only a reply with a body counts as success; an error status or an empty body
                // shows the retry message.
                if (response.body() != null) {
                    showProgress(false);
                    LabRequest labRequest = response.body();
                    if (labRequest != null) {
                        openDoneActivity();
                    }
                } else {
                    showProgress(false);
                    Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LabRequest> call, Throwable t) {
                Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });
    }

    /**
     * Finishing before starting the done screen removes this form from the back stack, so Back
     * from the done screen does not return here.
     */
    public void openDoneActivity() {
        finish();
        Intent intent = new Intent(this, DoctorReservationDoneActivity.class);
        startActivity(intent);
    }


    /**
     * Retries a failed request up to five more times, six attempts in all. A one-element array is
     * used because the anonymous callback can only capture a final variable but must change the
     * count. A Retrofit call runs only once, so each retry enqueues a clone with this same
     * callback.
     */
    private void getPrice() {
        final int[] errorCount = {5};
        Call<List<Prices>> call = pricesService.getList();
        call.enqueue(new Callback<List<Prices>>() {
            @Override
            public void onResponse(Call<List<Prices>> call, Response<List<Prices>> response) {
                if (response.body() != null) {
                    // success
                    List<Prices> prices = response.body();
                    if (prices != null) {
                        if (!prices.isEmpty()) {
                            currentPrices = prices.get(0);
                            fetchPriceData(currentPrices);
                        } else {
                            // Without a price list no total can be shown, so the screen closes.
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    // A reply without a body is only logged; the price fields keep their layout
                    // values.
                    Log.e(" Tables", "There is not Prices" + response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<Prices>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
                if (errorCount[0] > 0) {
                    errorCount[0] -= 1;
                    call.clone().enqueue(this);
                }
            }
        });
    }


    /**
     * Shows the blocking dialog and dismisses it on every outcome; fetchData dismisses it again on
     * success.
     */
    private void getLab(int id) {
        activitiesUtilities.showDialog();
        Call<Lab> call = labService.get(id);
        if (call != null) {
            call.enqueue(new Callback<Lab>() {
                @Override
                public void onResponse(Call<Lab> call, Response<Lab> response) {
                    if (response.body() != null) {
                        activitiesUtilities.dismissDialog();
                        Lab lab = response.body();
                        if (lab != null) {
                            currentLab = lab;
                            fetchData(currentLab);
                            // Prices are fetched only after the lab is stored, because
                            // fetchPriceData reads the lab's tax and discount.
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
                public void onFailure(Call<Lab> call, Throwable t) {
                    activitiesUtilities.dismissDialog();
                    Log.e("Tables Get Error ", t.toString());
                }
            });
        }
    }

    /**
     * Turns each appointment date into its own Calendar, keeping the list order; an empty list
     * gives an empty array.
     */
    public Calendar[] getAvaliableDays(List<AppointmentDate> appointmentDateList) {
        Calendar calendars[] = new Calendar[appointmentDateList.size()];
        for (int i = 0; i < appointmentDateList.size(); i++) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(appointmentDateList.get(i).getDate());
            calendars[i] = calendar1;
        }
        return calendars;
    }

    /**
     * Walks one day at a time from dateFrom to dateTo and keeps the days whose
     * Calendar.DAY_OF_WEEK (Sunday is 1, Saturday is 7) is in daysInt; for example daysInt holding
     * only 1 gives every Sunday in the range. The walk keeps dateFrom's time of day, so the last
     * day is included only if that time is not after dateTo's.
     */
    public List<Date> getDates(Date dateFrom, Date dateTo, List<Integer> daysInt) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(dateTo);

        while (calendar.compareTo(calendar1) <= 0) {
            if (daysInt.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
                Date result = calendar.getTime();
                dates.add(result);
            }
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Worked example: lab tax null and the price list's lab-request value 20 give tax 20; with a
     * 10 percent discount the total is 0 + 20 = 20, then 20 - 20 * 10 / 100 = 18.
     */
    public void fetchPriceData(Prices prices) {
        // A lab carries no price of its own: the price is 0 and the total is the tax less the
        // discount.
        boolean isFollow = true;
        Double clinicPrice = 0d;
        Double tax = currentLab.getTax();
        Double discount = currentLab.getDiscount();

        // Priority: the lab's own tax comes first, then the price list's lab-request value. The
        // 5.0 default is used only when no Prices object or no lab-request value is there.
        if (tax == null) {
            tax = getLabRequestDefaultTax(prices);
        }

        Double total = null;
        if (isFollow) {
            total = clinicPrice + tax;
            if (discount != null) {
                // The discount is a percentage of the price plus tax, not a fixed amount.
                total = total - (total * discount / 100);
            }
        }

        discountText.setText(discount != null ? discount.toString() + "%" : "0%");
        taxText.setText(tax.toString());
        clinicPriceTextView.setText(isFollow ? clinicPrice.toString() : "0");
        totalText.setText(total != null ? total.toString() : "0");
    }

    /**
     * Falls back to 5.0 when prices is null or has no lab-request value.
     */
    private Double getLabRequestDefaultTax(Prices prices) {
        Double tax = 5.0;
        if (prices != null && prices.getLabRequest() != null) {
            tax = prices.getLabRequest();
        }
        return tax;
    }


    public void fetchData(Lab currentLab) {
        labNameTextView.setText(currentLab.getName());

        if (currentLab.getImageUrl() != null) {
            // Builds the image address from the media base URL plus the lab's relative path and
            // asks for the thumbnail; if loading fails, Picasso shows the placeholder person
            // image.
            String url = new ApiService().getMediaUrl() + currentLab.getImageUrl() + "?thumb=true";
            Picasso.get().load(url).error(R.drawable.sign_person).into(labImageView);
        }
        activitiesUtilities.dismissDialog();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showDatePicker = false;
    }

    /**
     * A follow-up or fast reservation uses its own price only when the clinic offers that type;
     * any other type or unsupported case gives 0.
     */
    private double getPrice(String type, Clinic clinic) {
        double result = 0;

        if (type.equals(Reservation.types.normal.toString())) {
            result = clinic.getPrice();
        } else if ((type.equals(Reservation.types.follow.toString()) && clinic.getFollow())) {
            result = clinic.getFollowPrice();
        } else if ((type.equals(Reservation.types.fast.toString()) && clinic.getFast())) {
            result = clinic.getFastPrice();
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
