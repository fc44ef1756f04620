/*
 * Drives the user's medicine-order and home-nurse forms end to end under Robolectric. Every test
 * enters its form through open. Most tests then either follow the done screen into the requests
 * list, or check the toast that refuses a send and that the requests list stays empty. setUp
 * grants camera and storage permissions and registers pretend camera and gallery handlers plus a
 * media-store provider, so the medicine form can build its picture chooser and pick can feed a
 * result back to it. pickDayAndTime works the material date and time dialogs through their
 * fragment tags, and openFirstRequest lays out the requests list so its first row exists to be
 * checked and clicked.
 */
package com.obrelia.ekshefly.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.view.activity.user.medicine.MedicineRequestActivity;
import com.obrelia.ekshefly.view.activity.user.nurse.NurseRequestActivity;
import com.obrelia.ekshefly.view.activity.user.request.RequestsActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationDoneActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering medicine with a prescription picture, and asking for a home nurse. */
@RunWith(RobolectricTestRunner.class)
public class MedicineNurseTest {

    @Before
    public void setUp() {
        fresh();
        // A phone with a camera and a gallery, where the user let the app use them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers one pretend handler for the capture intent and one for an image GET_CONTENT,
        // so the package manager resolves both when the form builds its picture chooser.
        handles(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        handles(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery");
        // Puts MediaScanner below on the media store authority, so the call described on it gets a
        // bundle back instead of finding no provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Test
    public void medicineOrderIsUploadedWithItsPicture() throws IOException {
        MedicineRequestActivity form = open(R.id.main_medicine_request);
        // The form starts filled from the signed-in account; the whole shown text is passed as the
        // assertion message, so a failure prints what was on screen.
        String shown = texts(form);
        assertTrue(shown, shown.contains("01011111111") && shown.contains("مدينة نصر - شارع عباس العقاد"));
        // false takes the gallery route, so the returned file is the cache file whose path the
        // faked gallery cursor reports.
        File picture = pick(form, false);
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_layout).getVisibility());
        form.findViewById(R.id.img_uploaded).performClick();
        // The viewer must receive the exact path of the picked file, which the form can only know
        // by reading the DATA column of the gallery URI's cursor.
        assertEquals(picture.getPath(), nextIntent().getStringExtra("imagePath"));

        form.findViewById(R.id.request_sent_btn).performClick();
        assertEquals(DoctorReservationDoneActivity.class, next().getClass());
        // Checks that the newest row is a medicine order and opens its detail screen.
        Activity order = openFirstRequest("طلب دواء");
        assertTrue(texts(order).contains("عمارة 12 الدور الثالث"));
        order.findViewById(R.id.medicine_req_img).performClick();
        // The detail's picture carries a full URL; matching its bytes with the local file's bytes
        // shows the picture reached the server unchanged.
        try (InputStream in = new URL(nextIntent().getStringExtra("imageUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void pictureFromTheDocumentsPickerIsTaken() throws IOException {
        MedicineRequestActivity form = open(R.id.main_medicine_request);
        form.findViewById(R.id.edit_upload_img).performClick();
        File file = new File(form.getCacheDir(), "scan.png");
        // Writes a real 120 by 90 PNG, so there are bytes to stream and compare.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        // A document's provider gives its content but no file path.
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // From here on, the content resolver returns this file's stream for the document URI.
        shadowOf(form.getContentResolver()).registerInputStream(document, new FileInputStream(file));
        // Answers the chooser the form just launched with only a content URI, so the form has to
        // copy the stream into a file of its own to have an imagePath to pass on.
        shadowOf(form).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(document));
        form.findViewById(R.id.img_uploaded).performClick();
        // The file at the passed path must hold the same bytes as the source, whatever its name or
        // place.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(Paths.get(nextIntent().getStringExtra("imagePath"))));
    }

    @Test
    public void medicineOrderRefusesShortPhoneMissingPictureOrDetail() throws IOException {
        MedicineRequestActivity form = open(R.id.main_medicine_request);
        // Camera route: the picture is written at the form's own EXTRA_OUTPUT path, and the result
        // carries no data.
        pick(form, true);
        form.findViewById(R.id.remove_upload_img).performClick();
        // Removing the picture must bring back the no-picture placeholder.
        assertEquals(View.VISIBLE, form.findViewById(R.id.no_image_text).getVisibility());
        assertRefused(form, R.id.request_sent_btn, "يجب اختيار صورة الروشتة ");

        // A new picture clears the first rule, so the next click reaches the address rule.
        pick(form, true);
        set(form, R.id.pharamcy_address_details_text, "");
        // With a picture present and empty address details, the address message is the one
        // expected.
        assertRefused(form, R.id.request_sent_btn, "يجب اعادة اختيار العنوان و ادخال تفاصيل العنوان ");
        set(form, R.id.pharamcy_address_details_text, "عمارة 3");
        set(form, R.id.phone_et, "0101234567");
        // Ten digits are refused with the app's length string, while the account's stored number
        // has eleven.
        assertRefused(form, R.id.request_sent_btn, form.getString(R.string.phone_number_length));
        // None of the three refused clicks may have stored a request.
        assertNothingStored();
    }

    @Test
    public void nurseRequestIsStoredWithDefaultGendersAndProfileData() {
        NurseRequestActivity form = open(R.id.main_nurse_request);
        // Both gender groups, the nurse's and the user's, start on the male button with nothing
        // clicked.
        assertTrue(((RadioButton) form.findViewById(R.id.male_radio)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.user_male_radio)).isChecked());
        // The card copies the signed-in profile into the form; its name and address show up later
        // on the stored request.
        form.findViewById(R.id.fill_data_card).performClick();
        // One day ahead, with the time left at the picker's preset.
        pickDayAndTime(form, 1);
        set(form, R.id.request_details_text, "قياس الضغط يوميا");
        form.findViewById(R.id.reservation_send_button).performClick();
        assertEquals(DoctorReservationDoneActivity.class, next().getClass());

        Activity request = openFirstRequest("طلب ممرض");
        String shown = texts(request);
        // The stored row must show the profile name, the typed details, the profile address and
        // the app's requesting-status string.
        assertTrue(shown, shown.contains("محمد علي حسن") && shown.contains("قياس الضغط يوميا")
                && shown.contains("عمارة 12 الدور الثالث") && shown.contains(request.getString(R.string.status_requesting)));
    }

    @Test
    public void nurseRequestNeedsEveryFieldAndTheDayBeforeTheTime() {
        NurseRequestActivity form = open(R.id.main_nurse_request);
        form.findViewById(R.id.nurse_time_edit).performClick();
        // Asking for a time before any day is chosen gives this toast.
        assertEquals("اختر اليوم اولا", ShadowToast.getTextOfLatestToast());

        set(form, R.id.request_details_text, "قياس الضغط يوميا");
        // Details alone are not enough to send.
        assertRefused(form, R.id.reservation_send_button, "ادخل البيانات كاملة");
        // An account the server keeps without a birthday: the card leaves the age to the user.
        UserSessionService.user.setBirthday(null);
        form.findViewById(R.id.fill_data_card).performClick();
        // With a null birthday, the card leaves the age field empty instead of computing an age.
        assertEquals("", ((TextView) form.findViewById(R.id.nurse_age_text)).getText().toString());
        // Still refused, with no day or time and no age.
        assertRefused(form, R.id.reservation_send_button, "ادخل البيانات كاملة");
        // Today, then a later day: that day's early times are open again.
        pickDayAndTime(form, 0);
        // isOutOfRange on the returned picker tests 00:00 against the limits the form set for
        // tomorrow.
        assertFalse(pickDayAndTime(form, 1).isOutOfRange(new Timepoint(0, 0)));
        set(form, R.id.nurse_age_text, " ");
        // An age of one space still counts as missing.
        assertRefused(form, R.id.reservation_send_button, "ادخل البيانات كاملة");
        assertNothingStored();
    }

    private static <T extends Activity> T open(int tile) {
        signIn("user").findViewById(tile).performClick();
        // The caller's variable type fixes T; nothing here checks that the tile opened that
        // activity.
        return next();
    }

    private static void set(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void assertRefused(Activity form, int button, String message) {
        // The reset stops an earlier toast from passing the check; a click that shows no toast
        // leaves no latest text to match.
        ShadowToast.reset();
        form.findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void assertNothingStored() {
        RequestsActivity requests = start(RequestsActivity.class);
        // Passes only once the requests screen shows its empty-state image.
        waitUntil(() -> requests.findViewById(R.id.ic_empty_img).getVisibility() == View.VISIBLE);
    }

    /** After the done screen: my requests, whose newest row is opened. */
    private static <T extends Activity> T openFirstRequest(String name) {
        RequestsActivity requests = next();
        RecyclerView list = requests.findViewById(R.id.requests_recycler_view);
        // The adapter must be set and hold at least one item before a layout can produce rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates view holders only during layout; measuring and laying out at 1080
        // by 1920 binds position 0, so findViewHolderForAdapterPosition does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row's name text decides which kind of request was stored, so a wrong kind fails here
        // before the click.
        assertEquals(name, ((TextView) row.findViewById(R.id.request_recycler_element_name)).getText().toString());
        row.performClick();
        return next();
    }

    /** Picks a new picture through the form's chooser, from the camera or the gallery. */
    private static File pick(MedicineRequestActivity form, boolean camera) throws IOException {
        form.findViewById(R.id.edit_upload_img).performClick();
        // The click must have launched a chooser, which nextIntent hands back.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The first extra initial intent is taken as the camera's; its EXTRA_OUTPUT URI is the
        // file the form expects the camera to write.
        Intent cameraIntent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Camera writes at the output path, for example the form's own file URI, while the gallery
        // file lives in the cache directory.
        File file = camera ? new File(output.getPath()) : new File(form.getCacheDir(), "prescription.png");
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent data = null;
        // The gallery URI gets a one-row cursor whose DATA column holds the file path; the camera
        // result keeps data null, leaving the form only its own output URI.
        if (!camera) {
            data = new Intent().setData(Uri.parse("content://com.example.gallery/picture/7"));
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
            cursor.setResults(new Object[][]{{file.getPath()}});
            shadowOf(form.getContentResolver()).setCursor(data.getData(), cursor);
        }
        // Delivers RESULT_OK for the exact chooser intent, so the form's result handler runs for
        // that request.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, data);
        return file;
    }

    /** Sets the day that many days ahead in the date picker, then the time picker's own time; returns the time picker. */
    private static TimePickerDialog pickDayAndTime(NurseRequestActivity form, int days) {
        long now = SystemClock.uptimeMillis();
        // The date field is opened with a touch-down event at 0,0, with the current uptime as both
        // down and event time, rather than with performClick.
        form.findViewById(R.id.nurse_date_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The dialog is found through the fragment tag the picker library uses, once it has been
        // added.
        waitUntil(() -> form.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog date = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, so days 1 on the last day of a month gives the
        // first of the next; Calendar's zero-based MONTH is passed straight through.
        day.add(Calendar.DATE, days);
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        form.findViewById(R.id.nurse_time_edit).performClick();
        waitUntil(() -> form.getFragmentManager().findFragmentByTag("Timepickerdialog") != null);
        TimePickerDialog time = (TimePickerDialog) form.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // OK accepts whatever time the form preset, so no time is ever chosen here.
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitUntil(() -> true);
        // Returned so the caller can check the limits the form set on it.
        return time;
    }

    private static void handles(Intent intent, String name) {
        // A minimal ResolveInfo whose package and class names are built from name, registered for
        // this exact intent on the shadow package manager.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The media store: Android scans the camera's file:// output before the camera starts (apps targeting SDK < 30). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true lets the provider load; the other operations below do nothing, return
         * null or return 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
