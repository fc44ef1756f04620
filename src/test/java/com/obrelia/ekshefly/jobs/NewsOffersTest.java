/*
 * Exercises the shop home screen and posting news and offers as each provider kind under
 * Robolectric. setUp installs Gallery as a pretend picker activity and as the provider for both
 * the gallery and documents authorities, so pickPicture can hand AddNewActivity a content URI
 * backed by a registered input stream. Tests reach the compose screen through compose and fill
 * title, body, date and pictures. They then check the wait dialog, the done screen and the
 * refreshed list. For posted news, the test also fetches the server's copy through the app's
 * Retrofit service and compares the attachment bytes with the picked files.
 */
package com.obrelia.ekshefly.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.view.activity.news.AddNewActivity;
import com.obrelia.ekshefly.view.activity.news.AddNewsDoneActivity;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.shop.main.MainActivityShop;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop home, and news and offers posted by every provider kind. */
@RunWith(RobolectricTestRunner.class)
public class NewsOffersTest {

    @Before
    public void setUp() {
        fresh();
        // Installed after fresh, so the picker, providers and permissions apply to each test.
        Gallery.install();
    }

    @Test
    public void shopHomeOffersNewsAndTheCommonDrawerItems() {
        MainActivityShop home = signIn("shop");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer header shows the shop account's name.
        assertEquals("متجر الصحة", ((TextView) drawer.getHeaderView(0).findViewById(R.id.current_user_name)).getText().toString());
        home.findViewById(R.id.main_doctor_add_news).performClick();
        NewsActivity news = next();
        // The counter text must reach 2, meaning the list has loaded before its text is read.
        waitUntil(() -> count(news).equals("2"));
        // The trailing newline makes the match need the title to end where a line ends, not just
        // appear inside longer text.
        assertTrue(texts(news).contains("عروض المستلزمات الطبية\n"));
        assertTrue(texts(news).contains("تم القبول"));

        Menu menu = drawer.getMenu();
        // The shop drawer has no current-requests item.
        assertNull(menu.findItem(R.id.nav_current_requests));
        menu.performIdentifierAction(R.id.nav_add_news, 0);
        assertEquals(NewsActivity.class, next().getClass());
        menu.performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(UserProfileActivity.class, next().getClass());
        menu.performIdentifierAction(R.id.nav_support, 0);
        // Support dials a fixed number through a tel URI.
        assertEquals("tel:01000000000", nextIntent().getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(StartActivity.class, next().getClass());
        // Logging out returns to the start screen and clears the session user.
        assertNull(UserSessionService.user);
    }

    @Test
    public void everyProviderPostsNewsWithPicturesThatAwaitsApproval() throws Exception {
        // Each kind signs in, posts, checks and logs out, so the next kind starts from the start
        // screen with its own token.
        for (String kind : Arrays.asList("doctor", "hospital", "lab", "nurse", "pharmacy", "shop")) {
            Activity home = signIn(kind);
            AddNewActivity add = compose(home);
            ((TextView) add.findViewById(R.id.add_new_title_text)).setText("عرض " + kind);
            ((TextView) add.findViewById(R.id.add_new_body_text)).setText("تفاصيل العرض");
            // Ten days ahead; the same Calendar is kept to format the expected date.
            Calendar expiry = pickDate(add, 10);
            // Two widths give two different PNGs, so the attachment order can be checked.
            byte[] first = pickPicture(add, 40, "gallery"), second = pickPicture(add, 50, "gallery");
            // Each picked picture adds one thumbnail to the layout.
            assertEquals(2, ((ViewGroup) add.findViewById(R.id.news_image_layout)).getChildCount());
            add.findViewById(R.id.reservation_send_button).performClick();
            assertEquals(AddNewsDoneActivity.class, next().getClass());

            NewsActivity list = next();
            waitUntil(() -> texts(list).contains("عرض " + kind + "\n"));
            // The text from this news' title to the end, so the checks below skip rows listed
            // before it.
            String row = texts(list).substring(texts(list).indexOf("عرض " + kind + "\n"));
            // Expiry is shown as dd/MM/yyyy, for example 10 days after the day of the run.
            assertTrue(row.contains(new SimpleDateFormat("dd/MM/yyyy").format(expiry.getTime())));
            assertTrue(row.contains("قيد الانتظار"));

            // Reads the news straight from the server with the session token; the first item must
            // be the one just posted.
            News posted = RetrofitService.Fetcher.getInstance()
                    .getNews("Bearer " + UserSessionService.accessToken.getToken()).execute().body().get(0);
            assertEquals("عرض " + kind, posted.getTitle());
            assertEquals(2, posted.getAttachments().size());
            // Attachments keep the order the pictures were picked in, and each one's served bytes
            // equal its file.
            assertArrayEquals(first, media(posted.getAttachments().get(0).getImageUrl()));
            assertArrayEquals(second, media(posted.getAttachments().get(1).getImageUrl()));
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
            assertEquals(StartActivity.class, next().getClass());
        }
    }

    @Test
    public void incompleteNewsIsNotSentAndLeavesTheScreenFree() {
        AddNewActivity add = compose(signIn("shop"));
        TextView title = add.findViewById(R.id.add_new_title_text), body = add.findViewById(R.id.add_new_body_text);
        title.setText("عرض");
        body.setText("تفاصيل");
        add.findViewById(R.id.reservation_send_button).performClick();
        // No date chosen yet, so nothing is sent.
        assertNoWaitDialog();
        pickDate(add, 0);
        // A title of spaces counts as empty.
        title.setText("  ");
        add.findViewById(R.id.reservation_send_button).performClick();
        assertNoWaitDialog();
        title.setText("عرض");
        body.setText("");
        add.findViewById(R.id.reservation_send_button).performClick();
        assertNoWaitDialog();

        body.setText("تفاصيل");
        add.findViewById(R.id.reservation_send_button).performClick();
        // With every field set, the wait dialog shows and the done screen follows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AddNewsDoneActivity.class, next().getClass());

        // Sent without pictures, it heads the list: a row reused for it drops the earlier news' picture.
        NewsActivity list = next();
        RecyclerView rows = list.findViewById(R.id.pharamcy_request_recycler);
        // The third item makes the counter 3, and position 1 needs a holder so its picture can be
        // watched.
        waitUntil(() -> count(list).equals("3") && rows.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder older = rows.findViewHolderForAdapterPosition(1);
        ImageView picture = older.itemView.findViewById(R.id.doctor_requests_user_image);
        // Waits until Picasso has put its own drawable into the older row's image.
        waitUntil(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        rows.getAdapter().bindViewHolder(older, 0); // reused for the new news, as on a scroll
        // getClass would throw on a null drawable, so the adapter must set some drawable other
        // than Picasso's.
        assertFalse(picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void pictureFromTheDocumentPickerIsAdded() throws Exception {
        AddNewActivity add = compose(signIn("shop"));
        pickPicture(add, 60, "documents");
        // A document URI whose cursor has no rows still adds one thumbnail.
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.news_image_layout)).getChildCount());
    }

    private static void assertNoWaitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either a showing dialog or a started activity would count as a send;
        // getNextStartedActivity also takes the entry it returns off the list.
        assertFalse(dialog != null && dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens news and offers from the home's drawer, then the compose screen. */
    private static AddNewActivity compose(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_add_news, 0);
        NewsActivity list = next();
        // An empty counter means the list has not loaded yet.
        waitUntil(() -> !count(list).isEmpty());
        list.findViewById(R.id.add_news_button).performClick();
        return next();
    }

    private static String count(NewsActivity list) {
        return ((TextView) list.findViewById(R.id.doctor_requests_number_text)).getText().toString();
    }

    /** Picks the day daysAhead from today in the screen's date picker. */
    private static Calendar pickDate(AddNewActivity add, int daysAhead) {
        add.findViewById(R.id.reservation_date_text).performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by tag.
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) add.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        // DAY_OF_MONTH add rolls over month and year, so the selected date is always valid.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The OK button is found through the fragment's view, and the looper is idled so the form
        // handles the chosen date.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(getMainLooper()).idle();
        return day;
    }

    /** Adds a picture picked in the gallery app or the document picker; returns the picture's bytes. */
    private static byte[] pickPicture(AddNewActivity add, int width, String source) throws Exception {
        add.findViewById(R.id.upload_image_button).performClick();
        Intent chooser = nextIntent();
        // Naming by width keeps the two pictures of one post in separate files.
        File file = new File(add.getCacheDir(), "picked" + width + ".png");
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        Uri picked = Uri.parse("content://" + source + file.getPath());
        shadowOf(add.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The bytes are read back from disk to compare with what the server serves.
        return Files.readAllBytes(file.toPath());
    }

    /**
     * The gallery app: its picker activity, and its provider, whose rows hold the picked file's path;
     * and the document picker's provider, whose rows have no path column.
     */
    public static class Gallery extends ContentProvider {
        static void install() {
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "gallery";
            picker.activityInfo.name = "gallery.Pick";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
            // One provider class serves both authorities; query tells them apart by authority.
            Robolectric.setupContentProvider(Gallery.class, "gallery");
            Robolectric.setupContentProvider(Gallery.class, "documents");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Document rows come as an empty cursor with only a display-name column, so there is
            // no path to read.
            if (uri.getAuthority().equals("documents")) return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            MatrixCursor row = new MatrixCursor(projection);
            // One row holding the URI path as its single value; a projection of other than one
            // column would not match it.
            row.addRow(new Object[]{uri.getPath()});
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static byte[] media(String imageUrl) throws Exception {
        // imageUrl is relative and is appended to the app's media base URL.
        try (InputStream in = new URL(new ApiService().getMediaUrl() + imageUrl).openStream()) {
            return in.readAllBytes();
        }
    }
}
