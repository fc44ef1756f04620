/*
 * Exercises the user's booking flows under Robolectric against StubServer: finding a doctor by
 * department, governorate and name and booking a clinic slot, hospital, lab and X-ray requests,
 * the checks that stop an incomplete form, price loading that fails, and a map point reaching a
 * nurse. Tests sign in through AppRun, follow each started screen with next(), and poll with
 * waitUntil while server answers arrive. Tests that stop the shared server restart it on the same
 * port in a finally block, so later tests find it where it was. The helpers act as taps would: row
 * waits for a laid-out list row, choose selects a spinner entry, pickDay and dialog work the
 * picker fragments, and failedLoads counts logged load failures.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.view.activity.nurse.main.MainActivityNurse;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalReservationActivity;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalsActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabRequestActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabsActivity;
import com.obrelia.ekshefly.view.activity.user.location.LocationMapActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.nurse.NurseRequestActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.server;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a doctor, hospitals, labs and X-ray centres; picking a location. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void bookDoctorThroughToMyRequests() {
        MainActivity home = signIn("user");
        home.findViewById(R.id.main_doctor_reservation).performClick();
        Activity departments = next();
        GridView grid = departments.findViewById(R.id.department_grid_view);
        // The department grid fills from the server; all four departments must be in before the
        // first is clicked.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        Activity doctors = next();
        RecyclerView list = doctors.findViewById(R.id.doctor_activity_doctor_recycler);
        // row returns null until the list has laid out its first row, so this waits for drawn
        // rows, not just an adapter.
        waitUntil(() -> list.getAdapter() != null && row(list, 0) != null);
        assertEquals("القاهرة", ((TextView) ((Spinner) doctors.findViewById(R.id.doctor_governmentSpiner)).getSelectedView()).getText());
        assertEquals(1, list.getAdapter().getItemCount());
        // The first adapter is kept so the wait below can tell a new search result from the list
        // already shown.
        RecyclerView.Adapter<?> cairo = list.getAdapter();
        ((TextView) doctors.findViewById(R.id.doctor_search_Text)).setText("ياسر");
        // The name search makes a new adapter, empty in the starting governorate.
        waitUntil(() -> list.getAdapter() != cairo && list.getAdapter().getItemCount() == 0);
        choose(doctors.findViewById(R.id.doctor_governmentSpiner), "الإسكندرية");
        // With the name still typed, switching governorate brings up exactly that doctor.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && texts(doctors).contains("د. ياسر حسن\n"));
        row(list, 0).findViewById(R.id.doctor_recycler_element_layout).performClick();

        AppCompatActivity profile = next();
        RecyclerView clinics = profile.findViewById(R.id.doctor_profile_clinic_recycler);
        waitUntil(() -> texts(profile).contains("عيادة محطة الرمل"));
        DoctorReservationActivity form = reserve(profile, clinics);
        // The total (130.0) is 10.0 above the price field (120.0); both figures come from the
        // server's data.
        waitUntil(() -> "130.0".equals(text(form, R.id.reservation_total_text)) && texts(form).contains("د. ياسر حسن"));
        assertEquals("120.0", text(form, R.id.reservation_price_text));
        // The fill-data card copies the signed-in account's details into the patient fields.
        form.findViewById(R.id.fill_data_card).performClick();
        assertEquals("محمد علي حسن", text(form, R.id.nurse_pateint_name_text));
        pickDay(form, 1);
        Spinner time = form.findViewById(R.id.reservation_time_spinner);
        // No slot on that day is taken yet, so the first time is selected.
        assertEquals(0, time.getSelectedItemPosition());
        form.findViewById(R.id.reservation_send_button).performClick();
        // Sending opens two screens in turn; the first is passed over and the second is the
        // requests list.
        next();
        Activity requests = next();
        RecyclerView mine = requests.findViewById(R.id.requests_recycler_view);
        waitUntil(() -> mine.getAdapter() != null && row(mine, 0) != null);
        assertTrue(texts(requests).contains("د. ياسر حسن\n") && texts(requests).contains("قيد الانتظار"));

        // A second booking for the same clinic and the same day.
        DoctorReservationActivity again = reserve(profile, clinics);
        waitUntil(() -> texts(again).contains("د. ياسر حسن"));
        Date day = again.getAppointment(pickDay(again, 1)).getDate();
        Spinner times = again.findViewById(R.id.reservation_time_spinner);
        // The slot just booked is now disabled, and the selection moves on to the next one,
        // position 1.
        assertFalse(((BaseAdapter) times.getAdapter()).isEnabled(0));
        assertEquals(1, times.getSelectedItemPosition());

        // The same slot a week earlier has passed: the server refuses it and the form says so.
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.setTime(day);
        lastWeek.add(Calendar.DATE, -7);
        // Worked example: a picked Thursday the 15th becomes Thursday the 8th; setTime writes the
        // result into the Date object the appointment returned.
        day.setTime(lastWeek.getTimeInMillis());
        again.findViewById(R.id.fill_data_card).performClick();
        again.findViewById(R.id.reservation_send_button).performClick();
        waitUntil(() -> "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingPatientDataOrPricesStopTheForm() throws Exception {
        signIn("user");
        // Opened directly on clinic 1 with the fast type, skipping the search and profile screens.
        DoctorReservationActivity form = start(new Intent(RuntimeEnvironment.getApplication(), DoctorReservationActivity.class)
                .putExtra("selectedClinicId", 1).putExtra("selectedClinicType", "fast"));
        waitUntil(() -> "288.0".equals(text(form, R.id.reservation_total_text)));
        // Send without the fill-data card: the form stops at its own check and starts no screen.
        form.findViewById(R.id.reservation_send_button).performClick();
        assertEquals("ادخل البيانات كاملة", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Prices unavailable: each screen retries five times, then stops asking.
        int port = server.port();
        // With the server stopped, every later load fails until failedLoads briefly answers one on
        // the same port.
        server.stop();
        try {
            // six price loads and the clinic's appointments
            assertEquals(7, failedLoads(new Intent(form, DoctorReservationActivity.class)
                    .putExtra("selectedClinicId", 1).putExtra("selectedClinicType", "normal"), "{\"id\":1,\"name\":\"x\",\"price\":200}", port, 7));
            assertEquals(6, failedLoads(new Intent(form, LabRequestActivity.class).putExtra("selectedLabId", 1), "{\"id\":1,\"name\":\"x\"}", port, 6));
        } finally {
            // Restarted on the old port in finally, so later tests still find the server even if
            // an assertion failed.
            server = StubServer.start(port);
        }
    }

    @Test
    public void withoutBirthdayTheAgeIsLeftToTheUser() {
        signIn("user");
        // An account the server keeps without a birthday.
        UserSessionService.user.setBirthday(null);
        DoctorReservationActivity doctor = start(new Intent(RuntimeEnvironment.getApplication(), DoctorReservationActivity.class)
                .putExtra("selectedClinicId", 1).putExtra("selectedClinicType", "normal"));
        waitUntil(() -> !text(doctor, R.id.reservation_doctor_name_text).isEmpty());
        // Only the doctor form gets a day, so at least there the refusal below rests on the empty
        // age rather than a missing date.
        pickDay(doctor, 1);
        // The three forms share the ids used below for the provider name, fill card, age and send
        // button.
        for (Activity form : new Activity[]{doctor,
                start(new Intent(doctor, HospitalReservationActivity.class).putExtra("selectedHospitalId", 3)),
                start(new Intent(doctor, LabRequestActivity.class).putExtra("selectedLabId", 1))}) {
            // The provider name loading marks the form as ready before it is filled.
            waitUntil(() -> !text(form, R.id.reservation_doctor_name_text).isEmpty());
            form.findViewById(R.id.fill_data_card).performClick();
            assertEquals("", text(form, R.id.reservation_age_text));
            form.findViewById(R.id.reservation_send_button).performClick();
            assertEquals("ادخل البيانات كاملة", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void priceListWithoutTheScreensPrice() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // Removes each `, "doctorReservation": n`-style entry (and the hospital and lab ones) from
        // the seed, leaving the screens without their own price.
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replaceAll(", \"(doctorReservation|hospitalRequest|labRequest)\": \\d+", "").getBytes(StandardCharsets.UTF_8));
        int port = server.port();
        server.stop();
        // Set before the restart so the new server starts from the edited seed.
        System.setProperty("stub.seed", seed.toString());
        try {
            server = StubServer.start(port);
            signIn("user");
            // Clinic 2, hospital 2 and lab 2 have no price of their own either.
            Activity doctor = start(new Intent(RuntimeEnvironment.getApplication(), DoctorReservationActivity.class)
                    .putExtra("selectedClinicId", 2).putExtra("selectedClinicType", "fast"));
            Activity hospital = start(new Intent(doctor, HospitalReservationActivity.class).putExtra("selectedHospitalId", 2));
            Activity lab = start(new Intent(doctor, LabRequestActivity.class).putExtra("selectedLabId", 2));
            // Each screen falls back to some other price: 350.0 for the doctor and 5.0 for
            // hospital and lab.
            waitUntil(() -> "350.0".equals(text(doctor, R.id.reservation_total_text))
                    && "5.0".equals(text(hospital, R.id.reservation_total_text)) && "5.0".equals(text(lab, R.id.reservation_total_text)));
        } finally {
            // Stopped, unset and restarted in that order, so the following tests start from the
            // normal seed.
            server.stop();
            System.clearProperty("stub.seed");
            server = StubServer.start(port);
        }
    }

    @Test
    public void hospitalSearchProfileRequest() {
        MainActivity home = signIn("user");
        home.findViewById(R.id.main_hospitals).performClick();
        HospitalsActivity hospitals = next();
        RecyclerView list = hospitals.findViewById(R.id.doctor_activity_doctor_recycler);
        // One hospital in the starting governorate; the name search below empties the list until
        // the governorate changes.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ((TextView) hospitals.findViewById(R.id.doctor_search_Text)).setText("الجامعي");
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        choose(hospitals.findViewById(R.id.doctor_governmentSpiner), "الإسكندرية");
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && texts(hospitals).contains("مستشفى الإسكندرية الجامعي\n"));
        row(list, 0).findViewById(R.id.hospital_recycler_element_layout).performClick();

        Activity profile = next();
        // The tax field filling in marks the profile as loaded; the discount and address are read
        // after it.
        waitUntil(() -> "30.0".equals(text(profile, R.id.doctots_element_tax_text)));
        assertEquals("5.0", text(profile, R.id.doctots_element_discount_text));
        assertEquals("الشاطبي - شارع بورسعيد", text(profile, R.id.address_text));
        profile.findViewById(R.id.clinic_map_button).performClick();
        // The map button hands the hospital's coordinates on in a geo URI.
        assertTrue(nextIntent().getData().toString().startsWith("geo:0,0?q=31.205,29.915"));
        // 28.5 is consistent with 30.0 less 5%.
        requestThrough(profile, "مستشفى الإسكندرية الجامعي", "28.5");
    }

    @Test
    public void labsAndXRayCentresListOnlyTheirKind() {
        MainActivity home = signIn("user");
        home.findViewById(R.id.main_labs).performClick();
        LabsActivity labs = next();
        RecyclerView labList = labs.findViewById(R.id.doctor_activity_doctor_recycler);
        // The first lab row being laid out is the sign that the list has loaded.
        waitUntil(() -> labList.getAdapter() != null && row(labList, 0) != null);
        assertEquals(1, labList.getAdapter().getItemCount());
        assertTrue(texts(labs).contains("معامل البرج"));

        home.findViewById(R.id.main_x_ray_centers).performClick();
        LabsActivity xRays = next();
        RecyclerView list = xRays.findViewById(R.id.doctor_activity_doctor_recycler);
        waitUntil(() -> list.getAdapter() != null && row(list, 0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The X-ray list holds only the X-ray centre, not the lab shown earlier.
        assertTrue(texts(xRays).contains("مركز الأشعة الحديث") && !texts(xRays).contains("معامل البرج"));
        row(list, 0).findViewById(R.id.hospital_recycler_element_layout).performClick();
        Activity profile = next();
        waitUntil(() -> "60.0".equals(text(profile, R.id.doctots_element_tax_text)));
        requestThrough(profile, "مركز الأشعة الحديث", "54.0");
    }

    @Test
    public void pickedLocationComesBackIntoTheNurseForm() {
        MainActivity home = signIn("user");
        home.findViewById(R.id.main_nurse_request).performClick();
        // Built from the intent the home fired, through a controller, so the form can be paused
        // and resumed later to take the picked location.
        ActivityController<NurseRequestActivity> controller = Robolectric.buildActivity(NurseRequestActivity.class, nextIntent()).setup();
        NurseRequestActivity form = controller.get();
        form.findViewById(R.id.nurse_request_location_btn).performClick();
        LocationMapActivity map = next();
        // Confirm is refused until a point, an address and a governorate are all given.
        map.findViewById(R.id.location_confirm_btn).performClick();
        assertEquals("يجب اختيار الموقع على الخريطة و ادخال العنوان و المحافظة", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        // A click on the map fragment's view is what sets the point here.
        map.getSupportFragmentManager().findFragmentById(R.id.location_map).getView().performClick();
        ((TextView) map.findViewById(R.id.location_address_et)).setText("وسط البلد - شارع طلعت حرب");
        ((TextView) map.findViewById(R.id.location_address_detail_et)).setText("عمارة 9");
        ((TextView) map.findViewById(R.id.location_governate_et)).setText("القاهرة");
        map.findViewById(R.id.location_confirm_btn).performClick();
        assertTrue(map.isFinishing());
        // Pause and resume let the form read back the location the map screen stored.
        controller.pause().resume();
        assertEquals("وسط البلد - شارع طلعت حرب", text(form, R.id.nurser_address_text));
        assertEquals("عمارة 9", text(form, R.id.nurse_address_details_text));

        // The point goes out with the request: the nurse's map shows it.
        form.findViewById(R.id.fill_data_card).performClick();
        form.findViewById(R.id.male_radio).performClick();
        ((TextView) form.findViewById(R.id.request_details_text)).setText("غيار على جرح");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The date field is opened with a touch-up event, not performClick.
        touch(form.findViewById(R.id.nurse_date_text));
        DatePickerDialog date = dialog(form, "Datepickerdialog");
        // The listener is called directly with tomorrow's date, as the picker's OK would.
        date.getOnDateSetListener().onDateSet(date, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        form.findViewById(R.id.nurse_time_edit).performClick();
        TimePickerDialog time = dialog(form, "Timepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, 10, 0, 0);
        form.findViewById(R.id.reservation_send_button).performClick();
        // Sending starts a screen and fires one more intent; both are taken so they don't reach
        // the later next() and nextIntent() calls.
        next();
        nextIntent();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        nextIntent();
        MainActivityNurse nurse = signIn("nurse");
        nurse.findViewById(R.id.main_doctor_requests_button).performClick();
        Activity requests = next();
        RecyclerView list = requests.findViewById(R.id.pharamcy_request_recycler);
        waitUntil(() -> list.getAdapter() != null && row(list, 0) != null);
        row(list, 0).findViewById(R.id.doctor_requests_element_layout).performClick();
        next().findViewById(R.id.nurse_map_button).performClick();
        // The nurse's map gets the same point the user picked, as a geo URI.
        assertTrue(nextIntent().getData().toString().startsWith("geo:0,0?q=30.0444,31.2357"));
    }

    /** From a hospital or lab profile: the request form with its total, filled from the profile, sent; my requests list it. */
    private static void requestThrough(Activity profile, String provider, String total) {
        // The profile's reservation card opens the request form.
        profile.findViewById(R.id.reservation_card).performClick();
        Activity form = next();
        // Waits for both the provider's name and the total, so the form is fully loaded before it
        // is filled.
        waitUntil(() -> provider.equals(text(form, R.id.reservation_doctor_name_text)) && total.equals(text(form, R.id.reservation_total_text)));
        form.findViewById(R.id.fill_data_card).performClick();
        ((TextView) form.findViewById(R.id.request_details_text)).setText("تحليل صورة دم كاملة");
        form.findViewById(R.id.reservation_send_button).performClick();
        next();
        // As in the doctor flow, the first screen after sending is passed over and the second is
        // the requests list.
        Activity requests = next();
        RecyclerView mine = requests.findViewById(R.id.requests_recycler_view);
        waitUntil(() -> mine.getAdapter() != null && row(mine, 0) != null);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertTrue(texts(requests).contains(provider + "\n") && texts(requests).contains("قيد الانتظار"));
    }

    /** The first clinic's booking card, then the normal type (the only one this clinic offers). */
    private static DoctorReservationActivity reserve(AppCompatActivity profile, RecyclerView clinics) {
        // The clinic row must be laid out before its card can be clicked.
        waitUntil(() -> row(clinics, 0) != null);
        row(clinics, 0).findViewById(R.id.reservation_card).performClick();
        FragmentManager fragments = profile.getSupportFragmentManager();
        // The type dialog is a support DialogFragment, added after the click, so it is awaited by
        // its tag.
        waitUntil(() -> fragments.findFragmentByTag("Confirmation Fragment") != null);
        View types = ((DialogFragment) fragments.findFragmentByTag("Confirmation Fragment")).getView();
        assertEquals(View.GONE, types.findViewById(R.id.follow_card).getVisibility());
        assertEquals(View.GONE, types.findViewById(R.id.fast_card).getVisibility());
        // Clicking the normal type opens the reservation form.
        types.findViewById(R.id.normal_card).performClick();
        return next();
    }

    /** Opens the date picker and picks its n-th selectable day, as a tap on the day and on OK do; returns that day. */
    private static Date pickDay(DoctorReservationActivity form, int n) {
        touch(form.findViewById(R.id.reservation_date_text));
        DatePickerDialog picker = dialog(form, "Datepickerdialog");
        // getSelectableDays lists only bookable days, so n counts among those, not calendar days;
        // n = 1 is the second one.
        Calendar day = picker.getSelectableDays()[n];
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The OK button is in the dialog's view; once it is clicked the date field fills, which
        // the wait below checks.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitUntil(() -> !text(form, R.id.reservation_date_text).isEmpty());
        return day.getTime();
    }

    private static void touch(View field) {
        // A bare ACTION_UP at 0,0 is enough for a field that opens its picker on touch release.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The picker dialog the screen shows, once shown. */
    @SuppressWarnings("unchecked")
    private static <T extends android.app.DialogFragment> T dialog(Activity activity, String tag) {
        // The picker is a framework DialogFragment, found through getFragmentManager, not the
        // support manager, and only once its transaction has run.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * With the stand-in down, brings up the screen, serves its first load (body) on the stand-in's port
     * and leaves the port closed; returns the loads that failed once the screen stopped asking.
     */
    private static int failedLoads(Intent screen, String body, int port, int expected) throws Exception {
        // Clearing the log first means only this screen's failures are counted.
        ShadowLog.clear();
        // A one-connection socket on the old port answers only the screen's first load; once it
        // closes, every later load finds the port closed.
        try (ServerSocket once = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            start(screen);
            try (Socket s = once.accept()) {
                InputStream in = s.getInputStream();
                // Reads the request until the blank line ending its headers: end counts matched
                // characters of CRLFCRLF and drops to 0 on any mismatch.
                for (int end = 0; end < 4; ) end = in.read() == "\r\n\r\n".charAt(end) ? end + 1 : 0;
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                // Connection close and an exact Content-Length let the client read the whole body
                // and end the connection.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\nContent-Length: "
                        + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
            }
        }
        // Waits for at least the expected number of logged failures.
        waitUntil(() -> ShadowLog.getLogsForTag("Tables Get Error ").size() >= expected);
        // A further 1.5 s lets any retries beyond the expected count be logged too, so the return
        // value can exceed expected.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        return ShadowLog.getLogsForTag("Tables Get Error ").size();
    }

    /** Selects the spinner entry showing text. */
    private static void choose(Spinner spinner, String text) {
        // Each entry's view is built with getView to read its displayed text; the first match is
        // selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        // An absent entry fails the test and names the text sought.
        throw new AssertionError("no " + text);
    }

    /** The row at pos once the list has laid it out, else null. */
    private static View row(RecyclerView list, int pos) {
        // Null until the list has laid out that position, which is why waits poll on it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; the text is returned as a plain String for equals checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
