/*
 * Robolectric tests of the pharmacy request details screen and the full-screen image screen it
 * opens. request builds the launch intent with the extras the details screen reads. shownBitmap
 * polls an image screen until its view holds a drawable and returns that bitmap. picture writes a
 * blank PNG of a chosen size into the app's cache directory. The tests cover the details text, the
 * picture link, routing from the map and its confirm dialog, zero coordinates, loading by path and
 * by URL with cropping, and a slow remote image that must not delay the screen's start.
 */
package com.obrelia.ekshefly.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.view.activity.GoogleMapsActivity;
import com.obrelia.ekshefly.view.activity.ImageViewActivity;
import com.obrelia.ekshefly.view.activity.PharmacyRequestDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pharmacy request details with its map, and the full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyRequestDetailsTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void detailsShowThePictureAndRouteToTheRequestOnTheMap() {
        // One Date feeds both the intent, as its toString, and the expected text, so the screen
        // must show req_date exactly as sent.
        Date date = new Date();
        PharmacyRequestDetailsActivity details = start(request(30.0911, 31.3245, date));
        // The labels and values must appear in this order, each ended by a newline, and the raw
        // status extra "requesting" must be shown as the translated status text rather than as
        // sent.
        assertTrue(texts(details).contains("اسم صاحب الطلب\nمحمد علي حسن\nتاريخ الطلب\n" + date
                + "\nرقم الهاتف\n01011111111\nحالة الطلب\nقيد الانتظار\n"));

        details.findViewById(R.id.req_img).performClick();
        Intent picture = nextIntent();
        // The picture extra is only a path, so the screen must put ApiService's media URL in front
        // of it: "/pharmacy.png" becomes the media URL plus "/pharmacy.png", with no separator
        // added.
        assertEquals(new ApiService().getMediaUrl() + "/pharmacy.png", picture.getStringExtra("imageUrl"));
        // Starting the picture intent must fetch the served image, which is expected to be 48
        // pixels wide.
        assertEquals(48, shownBitmap(start(picture)).getWidth());

        details.findViewById(R.id.map_btn).performClick();
        GoogleMapsActivity map = next();
        // A click on the map fragment's view does the work of a tap on the map and must raise an
        // AlertDialog whose positive button starts navigation.
        map.getSupportFragmentManager().findFragmentById(R.id.google_maps_map).getView().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent route = nextIntent();
        // The route is built from req_lat and then req_lang, giving q=30.0911,31.3245, and it is
        // pinned to the Google Maps package.
        assertEquals("google.navigation:q=30.0911,31.3245", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getPackage());

        map.findViewById(R.id.google_maps_confirm_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming and accepting the second dialog finishes the map screen, which may happen
        // after the click returns, hence the poll.
        waitUntil(map::isFinishing);
    }

    @Test
    public void requestWithoutLocationSaysSoInsteadOfOpeningTheMap() {
        // Coordinates of 0,0 count as no location.
        PharmacyRequestDetailsActivity details = start(request(0, 0, new Date()));
        details.findViewById(R.id.map_btn).performClick();
        assertEquals("لا يوجد معلومات عن الموقع على الخريطة", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fullScreenImageFromAFileAndAnOversizedOneCropped() throws Exception {
        Intent fromPath = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        // An imagePath extra loads a local file, and the test only checks that a bitmap appears.
        assertNotNull(shownBitmap(start(fromPath.putExtra("imagePath", picture(40, 30).getPath()))));

        // A 5000 by 400 image is large enough for the screen to crop it.
        File wide = picture(5000, 400);
        Intent fromUrl = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        // A file URI passed as imageUrl goes down the URL path without touching the network.
        Bitmap cropped = shownBitmap(start(fromUrl.putExtra("imageUrl", wide.toURI().toString())));
        assertEquals(5000, cropped.getWidth());
        // The full width is kept, while the height is cut to 3379 * 200 / 5000, which is 135 after
        // integer division, well below the 400 drawn.
        assertEquals(3379 * 200 / 5000, cropped.getHeight());
    }

    @Test
    public void remoteImageComesWithoutHoldingTheScreen() throws Exception {
        byte[] png = Files.readAllBytes(picture(40, 30).toPath());
        CountDownLatch screenUp = new CountDownLatch(1);
        // A one-element array lets the handler lambda write the flag that the test asserts on.
        boolean[] answeredAfterScreenUp = new boolean[1];
        // A slow server: it answers once the screen is up, or after 5 s.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", x -> {
            try {
                // await returns true only if countDown ran before the 5 s timeout, so the flag
                // records whether the screen came up first.
                answeredAfterScreenUp[0] = screenUp.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The body length is declared up front, and closing the exchange ends the response.
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        slow.start();
        // start must return while the handler is still blocked. If it waited for the image, the
        // handler would sit out its timeout and the flag would end up false.
        ImageViewActivity image = start(new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("imageUrl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/picture.png"));
        // The latch is released only now, so the server answers after the screen is up.
        screenUp.countDown();
        assertEquals(40, shownBitmap(image).getWidth());
        // A true flag shows the image arrived after start had returned, not while start was
        // holding.
        assertTrue(answeredAfterScreenUp[0]);
        slow.stop(0);
    }

    /** The intent PharmacyRequestsRecieverAdapter opens the details with. */
    private static Intent request(double lat, double lng, Date date) {
        // Longitude goes under req_lang, and the status is the raw server value that the screen
        // translates.
        return new Intent(RuntimeEnvironment.getApplication(), PharmacyRequestDetailsActivity.class)
                .putExtra("req_img", "/pharmacy.png")
                .putExtra("req_name", "محمد علي حسن")
                .putExtra("req_date", date.toString())
                .putExtra("req_lat", lat)
                .putExtra("req_lang", lng)
                .putExtra("user_phone", "01011111111")
                .putExtra("req_status", "requesting");
    }

    private static Bitmap shownBitmap(ImageViewActivity image) {
        ImageView view = image.findViewById(R.id.image_view);
        // The image loads after start returns, so the drawable is polled for, and the cast expects
        // a BitmapDrawable.
        waitUntil(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static File picture(int width, int height) throws Exception {
        // createTempFile gives each call its own file name inside the app cache directory, where
        // the image screen can read it.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // A new TYPE_INT_RGB image is all black, so only its size matters.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
