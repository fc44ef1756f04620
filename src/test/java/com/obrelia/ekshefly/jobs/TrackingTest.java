/*
 * Robolectric tests for the end user's request list and the screen for each kind of request, each
 * starting from fresh() with a new token for the user account. Requests are created directly over
 * the app's RetrofitService client. The list is then reached by signing in and tapping the home's
 * my-requests tile, and rows are opened with open, which lays the RecyclerView out so that view
 * holders exist. A provider answers with its own account's token, the screen's own reload method
 * is run, and waitUntil polls until the status or the provider card changes. Each creation helper
 * ends in created, which pauses briefly so the newest-first order is fixed.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.AppointmentTime;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.view.activity.user.request.RequestsActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserDoctorReservationViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserHospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserLabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserMedicineRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserNurseRequestViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My requests, and tracking each kind of request until its provider answers. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Patient details sent with the created requests and later searched for in the screens' text;
     * ADDRESS is only sent, never checked.
     */
    private static final String PATIENT = "محمد علي حسن", PHONE = "01011111111", ADDRESS = "مدينة نصر - شارع عباس العقاد", DETAIL = "عمارة 12 الدور الثالث";
    /**
     * The user account's Bearer token, fetched in setUp; the reservation, hospital and lab
     * requests are sent under it, while the medicine and nurse requests pass a fixed Bearer string
     * instead.
     */
    private String user;

    @Before
    public void setUp() throws IOException {
        // The exact row counts asserted later (5, 3 and 1) depend on the account having no
        // requests after fresh().
        fresh();
        user = token("user");
    }

    @Test
    public void myRequestsListsEveryKindNewestFirstSearchesAndReloads() throws Exception {
        // Created oldest first in this order, so the list, newest first, shows them reversed with
        // the nurse request on top.
        hospitalRequest();
        labRequest();
        reservation();
        medicineRequest();
        nurseRequest();
        // myRequests returns only once exactly five rows are bound.
        RecyclerView list = myRequests(5);
        // Expected row titles, the creation order reversed.
        assertEquals(Arrays.asList("طلب ممرضة", "طلب دواء", "د. أحمد سامي", "معامل البرج", "مستشفى السلام الدولي"), names(list));
        List<Class<?>> screens = Arrays.asList(UserNurseRequestViewActivity.class, UserMedicineRequestViewActivity.class,
                UserDoctorReservationViewActivity.class, UserLabRequestViewActivity.class, UserHospitalRequestViewActivity.class);
        // Row i must open the view screen of its own kind; open clicks the row and returns
        // whatever activity that click started.
        for (int i = 0; i < screens.size(); i++) assertEquals(screens.get(i), open(list, i).getClass());

        View requests = list.getRootView();
        // editText2 is the list's search field; its filtering is applied asynchronously, hence the
        // polling.
        EditText search = requests.findViewById(R.id.editText2);
        search.setText("البرج");
        // Only the lab request's row matches the lab's name.
        waitUntil(() -> names(list).equals(Arrays.asList("معامل البرج")));
        // Clearing the query must bring back all five rows.
        search.setText("");
        waitUntil(() -> names(list).size() == 5);
        // A sixth request, created after the list loaded; it can only appear through a reload.
        labRequest();
        // Pull to refresh: the layout calls its listener once the spinner's animation ends, and
        // Robolectric runs no view animation; so the test calls the listener as the layout does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(requests.findViewById(R.id.refereshLayout))).onRefresh();
        // The reload fetches the list again and now shows six rows.
        waitUntil(() -> names(list).size() == 6);
    }

    @Test
    public void doctorHospitalLabRequestsShowTheAnswerAndCallSupport() throws Exception {
        // Created in the order reservation, hospital, lab, so newest first the lab is row 0, the
        // hospital row 1 and the reservation row 2.
        int reservation = reservation(), hospital = hospitalRequest(), lab = labRequest();
        RecyclerView list = myRequests(3);
        UserLabRequestViewActivity labView = open(list, 0);
        // Each provider answers with its own account's token; lab and hospital accept.
        assertAnswerShown(labView, "معامل البرج", service().saveLabRequestResponse(lab, true, token("lab")), R.string.status_accepted, labView::getRequest);
        UserHospitalRequestViewActivity hospitalView = open(list, 1);
        assertAnswerShown(hospitalView, "مستشفى السلام الدولي", service().saveHospitalRequestResponse(hospital, true, token("hospital")), R.string.status_accepted, hospitalView::getRequest);
        UserDoctorReservationViewActivity doctorView = open(list, 2);
        // The doctor rejects, so this screen must show the rejected status rather than accepted.
        assertAnswerShown(doctorView, "د. أحمد سامي", service().saveReservationResponse(reservation, false, token("doctor")), R.string.status_rejected, doctorView::getReservation);
    }

    @Test
    public void medicineOrderShowsTheAnsweringPharmacy() throws Exception {
        // The only request, so it is row 0.
        int id = medicineRequest();
        UserMedicineRequestViewActivity order = open(myRequests(1), 0);
        assertTrue(texts(order).contains(PHONE) && texts(order).contains(DETAIL));
        // Before any pharmacy answers, the price field shows a dash.
        assertEquals("-", ((TextView) order.findViewById(R.id.user_medicine_request_view_price)).getText().toString());
        // The pharmacy's acceptance is what makes its card visible; the card's call icon must dial
        // the pharmacy and its profile button must open the profile dialog.
        assertCardAfterAnswer(order, R.id.pharmacy_card, R.id.user_medicine_request_view_status, service().saveMedicineRequestResponse(id, true, token("pharmacy")),
                order::getMedicineRequest, R.id.pharmacy_phone_img, R.id.profile_btn, "صيدلية الشفاء", "tel:01033333333");

        // The map button must start a geo URI built from the coordinates sent at creation, 30.0561
        // and 31.3387, and labelled with PATIENT.
        order.findViewById(R.id.pharamcy_imageButton).performClick();
        assertEquals("geo:0,0?q=30.0561,31.3387(" + PATIENT + ")", nextIntent().getDataString());
        order.findViewById(R.id.medicine_req_img).performClick();
        // Tapping the prescription must pass the uploaded image's URL in the imageUrl extra.
        assertTrue(nextIntent().getStringExtra("imageUrl").endsWith("/media/uploads/1.png"));
    }

    @Test
    public void nurseRequestShowsTheAnsweringNurse() throws Exception {
        int id = nurseRequest();
        UserNurseRequestViewActivity request = open(myRequests(1), 0);
        // The screen shows the patient and the service text sent in nurseRequest.
        assertTrue(texts(request).contains(PATIENT) && texts(request).contains("قياس الضغط"));
        // The nurse's acceptance shows her card, whose icons dial her and open her profile.
        assertCardAfterAnswer(request, R.id.nurse_card, R.id.user_nurse_request_view_status, service().saveNurseRequestResponse(id, true, token("nurse")),
                request::getNurseRequest, R.id.nurse_phone_img, R.id.nurse_profile_btn, "سمية عبد الله", "tel:01044444444");
    }

    /** Waiting, then after the provider's answer the refresh shows it; "call now" dials support. */
    private static void assertAnswerShown(Activity screen, String provider, Call<?> answer, int answered, Runnable refresh) throws IOException {
        // The whole screen text is passed as the assertion message, so a failure shows what was
        // actually displayed.
        String shown = texts(screen);
        assertTrue(shown, shown.contains(provider) && shown.contains(PATIENT) && shown.contains(screen.getString(R.string.status_requesting)));
        // The answer is posted synchronously, so the reload that follows already sees it.
        answer.execute();
        // refresh is the screen's own reload method, passed in as a method reference.
        refresh.run();
        // The doctor, hospital and lab screens all use the medicine screen's status id.
        TextView status = screen.findViewById(R.id.user_medicine_request_view_status);
        waitUntil(() -> status.getText().toString().equals(screen.getString(answered)));

        // The floating button only shows a snackbar; it is the snackbar's action that starts the
        // dial.
        screen.findViewById(R.id.floatingActionButton).performClick();
        // The snackbar's views are added later, so its action view is polled for.
        waitUntil(() -> screen.findViewById(android.support.design.R.id.snackbar_action) != null);
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL to the support number, which opens the dialer without placing a call.
        assertEquals("tel:01000000000", dial.getDataString());
    }

    /** Waiting with no card; after the answer the refresh shows the provider's card, which dials the provider and opens its profile. */
    private static void assertCardAfterAnswer(AppCompatActivity screen, int card, int statusId, Call<?> answer, Runnable refresh,
                                              int call, int profile, String name, String phone) throws IOException {
        TextView status = screen.findViewById(statusId);
        // Before the answer, the status reads requesting and the provider card is gone.
        assertEquals(screen.getString(R.string.status_requesting), status.getText().toString());
        assertEquals(View.GONE, screen.findViewById(card).getVisibility());
        answer.execute();
        refresh.run();
        // The card turning visible is the sign that the reloaded data has been shown; only then is
        // the status checked.
        waitUntil(() -> screen.findViewById(card).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.status_accepted), status.getText().toString());
        assertTrue(texts(screen).contains(name));

        screen.findViewById(call).performClick();
        // The card's phone icon must start an intent whose data is the provider's tel: URI.
        assertEquals(phone, nextIntent().getDataString());
        screen.findViewById(profile).performClick();
        // The profile dialog is added under the tag "sometag" by a fragment transaction that
        // commits later, hence the polling.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("sometag") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sometag");
        // The dialog's name field must match the provider's name.
        assertEquals(name, ((TextView) dialog.getDialog().findViewById(R.id.profile_name_text)).getText().toString());
    }

    /**
     * Signs in again, taps the my-requests tile and waits for exactly count rows, so that a caller
     * can open rows by position.
     */
    private static RecyclerView myRequests(int count) {
        signIn("user").findViewById(R.id.main_my_requests).performClick();
        RecyclerView list = next().findViewById(R.id.requests_recycler_view);
        waitUntil(() -> names(list).size() == count);
        return list;
    }

    /**
     * The generic return lets a caller assign the started activity to its concrete type; a screen
     * of the wrong type fails with a ClassCastException there.
     */
    private static <T extends Activity> T open(RecyclerView list, int i) {
        row(list, i).performClick();
        return next();
    }

    /**
     * Measuring and laying out at a fixed 1080 by 1920 makes the list bind its view holders;
     * findViewHolderForAdapterPosition gives null for a position that has not been laid out.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The names of the list's rows, once it is shown. */
    private static List<String> names(RecyclerView list) {
        // Empty while no adapter is set, so callers can poll before the first answer arrives.
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(list, i).findViewById(R.id.request_recycler_element_name)).getText().toString());
        return names;
    }

    // The account's requests, sent through the app's own client as its forms send them.

    private static RetrofitService service() {
        // The app's own shared client, so requests go to the same server the screens read from.
        return RetrofitService.Fetcher.getInstance();
    }

    private static String token(String username) throws IOException {
        // Logs in with the given account name and the shared password, and prefixes the token with
        // Bearer, the form in which the calls here take it.
        return "Bearer " + service().getAccessToken(username, "123456").execute().body().getToken();
    }

    private int reservation() throws Exception {
        // Walks the returned dates in order and books the first available time, sending that
        // date's appointment id and the date and time as epoch milliseconds.
        for (AppointmentDate date : service().getAppointments(user, 1).execute().body())
            for (AppointmentTime time : date.getAppointmentTimes())
                if (time.isAvaliable())
                    return created(service().saveReservation(1, PATIENT, PHONE, 34, date.getAppointment().getId(),
                            date.getDate().getTime(), time.getTime().getTime(), "normal", user).execute().body().getId());
        // No free time on any date fails the test instead of returning an id.
        throw new AssertionError("no free slot");
    }

    private int hospitalRequest() throws Exception {
        // The hospital and lab requests differ only in the service call and the description text.
        return created(service().saveHospitalRequest(1, 1, PATIENT, PHONE, 34, "كشف عام", user).execute().body().getId());
    }

    private int labRequest() throws Exception {
        return created(service().saveLabRequest(1, 1, PATIENT, PHONE, 34, "تحليل دم", user).execute().body().getId());
    }

    private static int medicineRequest() throws Exception {
        MediaType text = MediaType.parse("text/plain");
        // A one-byte image/png part under the form field file; the phone, address and detail go as
        // text/plain parts.
        MultipartBody.Part picture = MultipartBody.Part.createFormData("file", "prescription.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1}));
        return created(service().saveMedicineRequest(1, RequestBody.create(text, PHONE), 30.0561, 31.3387, RequestBody.create(text, ADDRESS),
                RequestBody.create(text, DETAIL), picture, "Bearer 000").execute().body().getId());
    }

    private static int nurseRequest() throws Exception {
        // Twenty-four hours from now, passed as both the date and the time arguments.
        long tomorrow = System.currentTimeMillis() + 24 * 3600_000L;
        return created(service().saveNurseRequest(1, "female", PATIENT, PHONE, 34, tomorrow, tomorrow, 31.3387, 30.0561,
                ADDRESS, DETAIL, "male", "قياس الضغط", "Bearer 000").execute().body().getId());
    }

    /** Keeps the requests' creation times apart, so that "newest first" has one answer. */
    private static int created(int id) throws InterruptedException {
        // Without a pause, two requests could share a creation time, and the newest-first order
        // asserted by the tests could differ from the creation order.
        Thread.sleep(5);
        return id;
    }
}
