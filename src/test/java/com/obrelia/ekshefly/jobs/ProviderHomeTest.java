/*
 * Robolectric end-to-end tests. Requests are first filed through the app's Retrofit services as
 * the signed-in end user. A provider account then signs in and answers them from its home screen,
 * and the end user's own screens are checked for the result. setUp signs in as "user" and keeps
 * the session user, whose id files every request. send runs calls synchronously, list opens a home
 * tile and lays out its RecyclerView once the expected row count arrives, open taps the first row,
 * answer accepts or rejects a request, and tracked switches back to the end user to read the
 * latest request.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.AppointmentTime;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.MedicineRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.NurseRequestService;
import com.obrelia.ekshefly.retrofit.serviceImpl.ReservationService;
import com.obrelia.ekshefly.retrofit.serviceImpl.UserService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.view.activity.ImageViewActivity;
import com.obrelia.ekshefly.view.activity.doctor.main.MainActivityDoctor;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalsActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabsActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The doctor, hospital, lab, nurse and pharmacy homes answering the end user's requests. */
@RunWith(RobolectricTestRunner.class)
public class ProviderHomeTest {
    /**
     * These are the texts the screens are expected to show. ACCEPTED, REJECTED and WAITING are
     * matched against list and details texts to read a request's status.
     */
    private static final String PATIENT = "سعيد كامل", PHONE = "01098765432", NOTE = "تحليل صورة دم كاملة",
            ADDRESS = "مدينة نصر - شارع عباس العقاد", ACCEPTED = "تم القبول", REJECTED = "مرفوض", WAITING = "قيد الانتظار";
    /**
     * These tile ids come from the doctor home's layout. The hospital, lab and nurse homes are
     * driven with the same ids, while the pharmacy home has its own tile.
     */
    private static final int CURRENT = R.id.main_doctor_requests_button, PAST = R.id.main_doctor_order_requests_button;

    /**
     * The requester is the session user from setUp, replaced for each account in
     * reusedRowShowsNoEarlierPatientsPhoto.
     */
    private User user;

    @Before
    public void setUp() {
        fresh();
        signIn("user");
        // The user is read right after signIn, so later sign-ins as providers leave this field
        // pointing at the end user.
        user = UserSessionService.user;
    }

    // ------------------------------------------------ requests made as the end user, by the app's services

    private static <T> T send(Call<T> call) {
        try {
            // execute runs the call on the test thread, so the server already holds the request
            // before any screen is opened.
            Response<T> response = call.execute();
            // An empty body, such as on an error status, fails with the response's toString as the
            // message.
            assertNotNull(response.toString(), response.body());
            return response.body();
        } catch (IOException e) {
            // IOException is turned into an AssertionError, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /** A reservation at the first free slot of the doctor's first clinic. */
    private void bookDoctor() {
        // Days and their slots are walked in the order served. The first available slot is booked
        // and the method returns, so fail is reached only if no slot is free.
        for (AppointmentDate day : send(RetrofitService.Fetcher.getInstance().getAppointments("Bearer 000", 1)))
            for (AppointmentTime slot : day.getAppointmentTimes())
                if (slot.isAvaliable()) {
                    send(new ReservationService().addReservation(user.getId(), PATIENT, PHONE, 40,
                            day.getAppointment().getId(), day.getDate(), slot.getTime(), "normal"));
                    return;
                }
        fail("no free slot");
    }

    private MedicineRequest orderMedicine() throws IOException {
        // The prescription photo is read from a path relative to the working directory.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/server/media/user.png"));
        // The photo is sent as a multipart part named file, with the file name rx.png. The created
        // request is returned so that its image URL can be checked.
        return send(new MedicineRequestService().addMedicineRequest(user.getId(), PHONE, 30.0561, 31.3387, ADDRESS, "عمارة 12",
                MultipartBody.Part.createFormData("file", "rx.png", RequestBody.create(MediaType.parse("multipart/form-data"), photo))));
    }

    // ------------------------------------------------ screens

    /** Opens a home tile's list and waits until it holds {@code rows} requests. */
    private static Activity list(Activity home, int tile, int rows) {
        home.findViewById(tile).performClick();
        Activity list = next();
        RecyclerView recycler = recycler(list.getWindow().getDecorView());
        // The wait is for the adapter and an exact row count. With rows set to 0 it waits for an
        // empty list, which checks that a request has left it.
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its row
        // views, which getChildAt and findViewHolderForAdapterPosition need.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the list's first row and brings up the screen it opens. */
    private static <T extends Activity> T open(Activity list) {
        // After a layout from the top, child 0 is adapter position 0. click taps the first view
        // inside it that has a listener, and it must find one.
        assertTrue(click(recycler(list.getWindow().getDecorView()).getChildAt(0)));
        return next();
    }

    private static RecyclerView recycler(View view) {
        // The search is depth-first with children in order. The first RecyclerView met is
        // returned, or null if there is none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean click(View view) {
        // A view with its own listener is clicked and its result returned. Otherwise the first
        // child that takes a click wins, and false means nothing was clickable.
        if (view.hasOnClickListeners()) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (click(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** Accepts or rejects on a details screen; waits until the buttons go and returns the status shown. */
    private static String answer(Activity details, boolean accept) {
        // Every provider's details screen uses these same accept and reject ids.
        details.findViewById(accept ? R.id.doctor_request_view_accepted : R.id.doctor_request_view_reject).performClick();
        View buttons = details.findViewById(R.id.response_layout);
        // The answer goes through the server, and the response buttons disappearing marks that it
        // has arrived.
        waitUntil(() -> buttons.getVisibility() == View.GONE);
        String shown = texts(details);
        // Once the request is answered, the waiting status must be gone.
        assertFalse(shown.contains(WAITING));
        return shown;
    }

    /** The end user's tracking screen of the latest request, from the home's "my requests" tile. */
    private static String tracked() {
        // signIn switches the session back to the end user, whose list must hold exactly one
        // request.
        Activity requests = list(signIn("user"), R.id.main_my_requests, 1);
        return texts(open(requests));
    }

    // ------------------------------------------------ a row reused for another request

    @Test
    public void reusedRowShowsNoEarlierPatientsPhoto() throws IOException {
        // This second account has a name, username, password and phone, but no photo.
        User photoless = new User();
        photoless.setName(PATIENT);
        photoless.setUsername("saeed");
        photoless.setPassword("123456");
        photoless.setPhone(PHONE);
        send(new UserService().addUser(photoless));
        // The user has a photo; the newer requests, listed first, come from an account without one.
        for (String account : new String[]{"user", "saeed"}) {
            signIn(account);
            user = UserSessionService.user;
            bookDoctor();
            send(new HospitalRequestService().addHospitalRequest(user.getId(), 1, PATIENT, PHONE, 40, NOTE));
            send(new LabRequestService().addLabRequest(user.getId(), 1, PATIENT, PHONE, 40, NOTE));
            // 86400000 ms puts the time one day ahead.
            Date when = new Date(System.currentTimeMillis() + 86400000L);
            send(new NurseRequestService().addNurseRequest(user.getId(), "female", PATIENT, PHONE, 40, when, when,
                    31.3387, 30.0561, ADDRESS, "عمارة 12", "male", NOTE));
            orderMedicine();
        }
        for (String provider : new String[]{"doctor", "hospital", "lab", "nurse", "pharmacy"}) {
            // Each provider list must hold the requests from both accounts.
            RecyclerView rows = recycler(list(signIn(provider), provider.equals("pharmacy") ? R.id.main_pharamcy_requests_button : CURRENT, 2)
                    .getWindow().getDecorView());
            // Position 1 is the older request, from the account that has a photo.
            RecyclerView.ViewHolder older = rows.findViewHolderForAdapterPosition(1);
            ImageView photo = older.itemView.findViewById(R.id.doctor_requests_user_image);
            // The photo has loaded once Picasso's drawable is set, which is checked by its simple
            // class name.
            waitUntil(() -> photo.getDrawable() != null && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
            rows.getAdapter().bindViewHolder(older, 0); // reused for the newer request, as on a scroll
            // After the row is rebound to the photoless request, the Picasso drawable must be
            // gone. The provider name labels any failure.
            assertFalse(provider, photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        }
    }

    // ------------------------------------------------ doctor

    @Test
    public void doctorAcceptsReservationAndUserSeesIt() {
        bookDoctor();
        Activity current = list(signIn("doctor"), CURRENT, 1);
        // The list shows the account's name, not the patient name given in the booking.
        assertTrue(texts(current).contains(user.getName()));
        Activity details = open(current);
        // Before the request is answered, the details show the patient and the waiting status.
        assertTrue(texts(details).contains(PATIENT) && texts(details).contains(WAITING));
        assertTrue(answer(details, true).contains(ACCEPTED));
        assertTrue(tracked().contains(ACCEPTED));
    }

    @Test
    public void rejectedReservationLeavesCurrentForPast() {
        bookDoctor();
        MainActivityDoctor home = signIn("doctor");
        assertTrue(answer(open(list(home, CURRENT, 1)), false).contains(REJECTED));
        // Once rejected, the request must leave the current list, which is then expected to be
        // empty.
        list(home, CURRENT, 0);
        Activity past = list(home, PAST, 1);
        assertTrue(texts(past).contains(REJECTED));
        // Past requests open with the response buttons hidden.
        assertEquals(View.GONE, open(past).findViewById(R.id.response_layout).getVisibility());
    }

    @Test
    public void reservationTileOffersEveryBooking() {
        MainActivityDoctor home = signIn("doctor");
        int[] cards = {R.id.doctor_card, R.id.hospital_card, R.id.lab_card, R.id.x_ray_card};
        Class<?>[] screens = {DepartmentsActivity.class, HospitalsActivity.class, LabsActivity.class, LabsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            // Each round reopens the chooser, which is found by its fragment tag.
            home.findViewById(R.id.main_doctor_reservation).performClick();
            waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Confirmation Fragment") != null);
            DialogFragment chooser = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Confirmation Fragment");
            chooser.getView().findViewById(cards[i]).performClick();
            Intent intent = nextIntent();
            // Only the x-ray card sets xRayCenter. Lab and x-ray both open LabsActivity and differ
            // only by this flag.
            assertEquals(i == 3, intent.getBooleanExtra("xRayCenter", false));
            Activity screen = start(intent);
            assertEquals(screens[i], screen.getClass());
            // Its governorates' answer starts a search needing this session: let it come in this test.
            RecyclerView found = screen.findViewById(R.id.doctor_activity_doctor_recycler);
            if (found != null) waitUntil(() -> found.getAdapter() != null);
            // The chooser must be gone before the next round, or the lookup could return the old
            // one.
            waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Confirmation Fragment") == null);
        }
    }

    // ------------------------------------------------ hospital, lab

    @Test
    public void hospitalAcceptsRequestAndBooksDoctor() {
        send(new HospitalRequestService().addHospitalRequest(user.getId(), 1, PATIENT, PHONE, 40, NOTE));
        Activity home = signIn("hospital");
        Activity details = open(list(home, CURRENT, 1));
        assertTrue(texts(details).contains(NOTE));
        assertTrue(answer(details, true).contains(ACCEPTED));
        home.findViewById(R.id.main_doctor_reservation).performClick();
        // On the hospital home, the reservation tile opens departments directly, with no chooser.
        assertEquals(DepartmentsActivity.class, next().getClass());
        assertTrue(tracked().contains(ACCEPTED));
    }

    @Test
    public void labRejectsRequestOnLabScreens() {
        send(new LabRequestService().addLabRequest(user.getId(), 1, PATIENT, PHONE, 40, NOTE));
        Activity current = list(signIn("lab"), CURRENT, 1);
        Activity details = open(current);
        assertTrue(texts(details).contains(NOTE));
        // Neither the lab list nor its details may show the hospital label text.
        assertFalse(texts(current).contains("المستشفى") || texts(details).contains("المستشفى"));
        assertTrue(answer(details, false).contains(REJECTED));
        assertTrue(tracked().contains(REJECTED));
    }

    // ------------------------------------------------ nurse

    @Test
    public void nurseSeesVisitMapAndCallThenAnswers() {
        Calendar visit = Calendar.getInstance();
        // Two days ahead at 10:30 keeps the visit in the future with a fixed time of day.
        visit.add(Calendar.DAY_OF_MONTH, 2);
        visit.set(Calendar.HOUR_OF_DAY, 10);
        visit.set(Calendar.MINUTE, 30);
        Date when = visit.getTime();
        send(new NurseRequestService().addNurseRequest(user.getId(), "female", PATIENT, PHONE, 40, when, when,
                31.3387, 30.0561, ADDRESS, "عمارة 12", "male", NOTE));
        Activity home = signIn("nurse");
        Activity details = open(list(home, CURRENT, 1));
        // A DateUtil built on the details screen formats the expected day and time the same way
        // the screen does.
        DateUtil dates = new DateUtil(details);
        String shown = texts(details);
        for (String s : new String[]{dates.getDateByDay(when), dates.getTime(when), details.getString(R.string.female), ADDRESS})
            assertTrue(s, shown.contains(s));
        details.findViewById(R.id.nurse_map_button).performClick();
        // The geo URI puts latitude 30.0561 first and the patient name in the label.
        assertEquals("geo:0,0?q=30.0561,31.3387(" + PATIENT + ")", nextIntent().getData().toString());
        details.findViewById(R.id.nurse_request_nurse_phone_img).performClick();
        assertEquals("tel:" + PHONE, nextIntent().getData().toString());
        answer(details, true);
        // An accepted nurse request stays in the current list, now showing ACCEPTED.
        assertTrue(texts(list(home, CURRENT, 1)).contains(ACCEPTED));
    }

    // ------------------------------------------------ pharmacy

    @Test
    public void pharmacyOpensPrescriptionMapAndCallThenAnswers() throws IOException {
        MedicineRequest sent = orderMedicine();
        Activity details = open(list(signIn("pharmacy"), R.id.main_pharamcy_requests_button, 1));
        details.findViewById(R.id.medicine_req_img).performClick();
        Intent image = nextIntent();
        // The photo link is ApiService's media URL plus the image path the server returned for the
        // order.
        assertEquals(new ApiService().getMediaUrl() + sent.getImageUrl(), image.getStringExtra("imageUrl"));
        assertEquals(ImageViewActivity.class, start(image).getClass());
        details.findViewById(R.id.pharamcy_imageButton).performClick();
        // Unlike on the nurse screen, the label here is the account's name rather than the patient
        // name.
        assertEquals("geo:0,0?q=30.0561,31.3387(" + user.getName() + ")", nextIntent().getData().toString());
        details.findViewById(R.id.pharmacy_request_nurse_phone_img).performClick();
        assertEquals("tel:" + PHONE, nextIntent().getData().toString());
        assertTrue(answer(details, true).contains(ACCEPTED));
    }

    @Test
    public void answeringAnAnsweredMedicineRequestShowsWhy() throws IOException {
        orderMedicine();
        Activity list = list(signIn("pharmacy"), R.id.main_pharamcy_requests_button, 1);
        // Both screens open from the same unanswered row, so the second still offers the buttons
        // after the first one answers.
        Activity first = open(list), second = open(list);
        answer(first, false);
        second.findViewById(R.id.doctor_request_view_accepted).performClick();
        // The server refuses the second answer, and this toast is the only sign of it.
        waitUntil(() -> "تم الرد على هذا الطلب من قبل".equals(ShadowToast.getTextOfLatestToast()));
        // Rejected, the order names no pharmacy: my requests show its status.
        String mine = texts(list(signIn("user"), R.id.main_my_requests, 1));
        // The list must show the rejected status and must not show the pharmacy name string.
        assertTrue(mine, mine.contains(REJECTED) && !mine.contains("صيدلية الشفاء"));
    }

    @Test
    public void pharmacyListWarnsWithoutLocationAndShowsOffline() throws Exception {
        Activity home = signIn("pharmacy");
        // Clearing toasts first stops an earlier toast from passing or failing the checks below.
        ShadowToast.reset();
        list(home, R.id.main_pharamcy_requests_button, 0);
        String warning = home.getString(R.string.noLocation);
        // While the session user has a location, no warning is raised.
        assertNotEquals(warning, ShadowToast.getTextOfLatestToast());

        Field location = User.class.getDeclaredField("location");
        location.setAccessible(true);
        // Reflection clears the session user's location without touching the server.
        location.set(UserSessionService.user, null);
        Activity current = list(home, R.id.main_pharamcy_requests_button, 0);
        // Reopening the list now raises the no-location warning.
        assertEquals(warning, ShadowToast.getTextOfLatestToast());

        View offline = current.findViewById(R.id.no_connection_img);
        ConnectivityManager connectivity = current.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network plus a CONNECTIVITY_ACTION broadcast must show the offline image.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        current.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> offline.getVisibility() == View.VISIBLE);
        // Putting back the saved network info and broadcasting again must hide the offline image.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        current.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> offline.getVisibility() != View.VISIBLE);
    }

    @Test
    public void medicineAndNurseRequestsWithoutLocationOpen() throws Exception {
        orderMedicine();
        // This is two days ahead, in milliseconds.
        Date when = new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        send(new NurseRequestService().addNurseRequest(user.getId(), "female", PATIENT, PHONE, 40, when, when,
                31.3387, 30.0561, ADDRESS, "عمارة 12", "male", NOTE));
        // handOver names the static ActivitiesUtilities field that the row stores its request in.
        Activity medicine = openWithoutLocation(list(signIn("pharmacy"), R.id.main_pharamcy_requests_button, 1), "medicineRequest");
        // With no location, the phone number still shows and the address does not.
        assertTrue(texts(medicine).contains(PHONE) && !texts(medicine).contains(ADDRESS));
        Activity nurse = openWithoutLocation(list(signIn("nurse"), CURRENT, 1), "nurseRequest");
        assertTrue(texts(nurse).contains(PATIENT) && !texts(nurse).contains(ADDRESS));
    }

    /** As open, with the location taken off the request the row hands over. */
    private static Activity openWithoutLocation(Activity list, String handOver) throws Exception {
        // The tap comes first so that the row has stored its request in the static field.
        assertTrue(click(recycler(list.getWindow().getDecorView()).getChildAt(0)));
        Object request = ActivitiesUtilities.class.getField(handOver).get(null);
        Field location = request.getClass().getDeclaredField("location");
        location.setAccessible(true);
        // The location is cleared between the tap and next(), so the screen is expected to read
        // the request only when next() brings it up.
        location.set(request, null);
        return next();
    }
}
