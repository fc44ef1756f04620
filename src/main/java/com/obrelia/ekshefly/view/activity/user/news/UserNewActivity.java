package com.obrelia.ekshefly.view.activity.user.news;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Attachment;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.ImageSlider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

/**
 * Shows one News item handed over through ActivitiesUtilities.SelectedNews: an auto-scrolling
 * image slider, the title and body, the poster's name and picture, and a phone button that places
 * a call.
 */
public class UserNewActivity extends AppCompatActivity {

    /**
     * Request code sent with every CALL_PHONE request from this screen; onRequestPermissionsResult
     * never compares against it.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 99;

    //    titleTextView is the reference of Text title inside the activity
    TextView titleTextView;
    //    descriptionTextView is the reference of Text description inside the activity
    TextView descriptionTextView;
    //    vendor_name is the reference of Text vendor name inside the activity
    TextView vendor_name;
    //    News image which will be on the cover
    ImageView newsImage;
    // CircleIndicator
    CircleIndicator indicator;

    //	All CurrentNews object, object which will be selected from the list
    News currentNews;
    //    vendor_rate is the reference of Text vendor rate inside the activity
    TextView vendor_rate;
    //    phoneImage is the reference of vendor phone inside the activity
    ImageView phoneImage;
    //    vendorImage is the reference of vendor image
    CircleImageView vendorImage;

    RatingBar vendorRate;
    /**
     * Thumbnails are appended in the order downloads finish, so the slider order can differ from
     * the attachment order.
     */
    List<Bitmap> downloadedImages;
    /**
     * Keeps strong references to the Picasso targets, because Picasso holds targets only weakly
     * and an unreferenced one could be collected before its image arrives.
     */
    List<Target> targets;
    // Downloads that failed; with the loaded ones they tell when every URL has finished.
    int failedImages;
    // Auto-scroll timer of the slider, cancelled when the screen is destroyed.
    Timer swipeTimer;

    // Auto Scrolling Slider
    private static ViewPager mPager;
    /**
     * Static, so every instance of this screen shares the same index and a newly opened screen
     * continues from the previous value.
     */
    private static int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_new_activity);

        init();

        actions();
    }

    private void actions() {
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback number used when the news has no user or phone; the "+2" prefix is
                // added only to the user's own number.
                String phone = ActivitiesUtilities.phone;
                if(currentNews != null && currentNews.getUser() != null && currentNews.getUser().getPhone() != null){
//                    Add country code to phone number
                    phone = "+2"+currentNews.getUser().getPhone();
                }

                // The permission request is asynchronous, so the check below still sees it denied
                // on this tap; a call starts only on a tap made after the permission is granted.
                checkCallPermission();
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone, null));
                if (ActivityCompat.checkSelfPermission(UserNewActivity.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // When the call cannot be started, the user is told to try again.
                    try {
                        startActivity(callIntent);
                    } catch (Exception e) {
                        Toast.makeText(UserNewActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void init() {
//        Initialize new image
        newsImage = findViewById(R.id.news_photo);
//        Initialize vendor phone image
        phoneImage = findViewById(R.id.phone_img);
//        Initialize title
        titleTextView = findViewById(R.id.news_title_tv);
//        Initialize description
        descriptionTextView = findViewById(R.id.news_description_tv);
//        Initialize vendor_name TextView
        vendor_name = findViewById(R.id.vendor_name_tv);
//        Initialize vendor_rate TextView
        vendor_rate = findViewById(R.id.vendor_rate_tv);
        //        Initialize vendor_rating_bar rating bar
        vendorRate = findViewById(R.id.vendor_rating_bar);
//        Initialize vendor image Circle view
        vendorImage = findViewById(R.id.vendor_image);
        // Must exist before displayImages runs, because its download callbacks append to it.
        downloadedImages = new ArrayList<>();

        // Locate the ViewPager in the layout
        mPager = (ViewPager) findViewById(R.id.news_pager);

        // Locate the CircleIndicator in the layout
        indicator = (CircleIndicator) findViewById(R.id.indicator);


//        Get the selected news object from the static variable
        currentNews = ActivitiesUtilities.SelectedNews;
//        Return value of chosen var to be null
        ActivitiesUtilities.SelectedNews = null;
//        fill variables by data returned from current object
        if (currentNews != null) {
//            Check if attachments is not null or empty
            if (currentNews.getAttachments() != null && !currentNews.getAttachments().isEmpty()) {
                List<String> Urls = new ArrayList<>();
                for (Attachment s : currentNews.getAttachments()) {
                    // Each attachment's path is appended to the media base URL, keeping the
                    // attachment order.
                    Urls.add(new ApiService()
                            .getMediaUrl() + s.getImageUrl());
                }
                displayImages(Urls);
            }

//            Check if User for news is not null
            if (currentNews.getUser() != null) {
//                Check if User image is not null
                if (currentNews.getUser().getImageUrl() != null) {
//                    set image URl
                    String url = new ApiService().getMediaUrl() + currentNews.getUser().getImageUrl();
//                    Connect loader to get load image from URL and add default value
                    Picasso.get().load(url).error(R.drawable.no_image).into(vendorImage);
                } else {
//                    Set Default image
                    Picasso.get().load(R.drawable.no_image).into(vendorImage);
                }

//                Get user Name
                vendor_name.setText(currentNews.getUser().getUsername());

            } else {
                // Without a user, the app icon and the app name stand in for the poster.
                Picasso.get().load(R.mipmap.app_icon).into(vendorImage);
                vendor_name.setText("اكشفلى");
            }
//            Add default rating data
            vendor_rate.setText("5");
            // The rating is always 5; it is not taken from the news data.
            vendorRate.setRating(5);
//            Add title to TextView
            titleTextView.setText(currentNews.getTitle());
//            Add description to TextView
            descriptionTextView.setText(currentNews.getBody());
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles CALL_PHONE only. It returns at once, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void checkCallPermission() {


        if (ContextCompat.checkSelfPermission(UserNewActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(UserNewActivity.this,
                    Manifest.permission.CALL_PHONE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(UserNewActivity.this)
                        .setTitle("صلاحيات التطبيق")
                        .setMessage(" يجب اعطاء صلاحية اجراء المكالمات للحصول على رقم الهاتف ")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialogInterface,int i){
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(UserNewActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(UserNewActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }

        }


    }

    /**
     * Ignores requestCode and grantResults and re-checks CALL_PHONE itself; while it is still
     * denied, it asks again after the explanation dialog when the system says one should be shown,
     * and otherwise (refused for good) only tells the user, as asking again would be refused at
     * once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {


        if (ContextCompat.checkSelfPermission(UserNewActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(UserNewActivity.this,
                    Manifest.permission.CALL_PHONE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(UserNewActivity.this)
                        .setTitle("صلاحيات التطبيق")
                        .setMessage("يجب اعطاء صلاحية اجراء المكالمات للحصول على رقم الهاتف")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(UserNewActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_CALL_PHONE);

                            }
                        })
                        .create()
                        .show();


            } else {
                // Refused for good: a new request would be refused at once and end up here again.
                Toast.makeText(UserNewActivity.this, "يجب اعطاء صلاحية اجراء المكالمات للحصول على رقم الهاتف", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Downloads every URL, cuts each to a 250x250 thumbnail, and sets the slider adapter once. A
     * null or empty list starts no download and sets no adapter, but the auto-scroll timer still
     * starts.
     */
    public void displayImages(List<String> images) {
//        Verify that images not null
        if (images == null) {
            images = new ArrayList<>();
        }
        targets = new ArrayList<>();

        for (int i = 0; i < images.size(); i++) {
            final List<String> imageUrls = images;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // extractThumbnail scales and centre-crops to exactly 250x250, whatever the
                    // source size.
                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 250, 250);
                    downloadedImages.add(ThumbImage);
                    // The count matches only after every URL has produced a bitmap or failed, so
                    // the adapter is set once with the full set rather than after each image.
                    if (downloadedImages.size() + failedImages == imageUrls.size()) {
//                            Set Images loader on custom adapter
                        mPager.setAdapter(new ImageSlider(UserNewActivity.this, downloadedImages));
//                        Set Indicator as pager
                        indicator.setViewPager(mPager);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Drops the failed target's reference, so nothing keeps it alive.
                    targets.remove(this);
                    failedImages++;
                    // When this was the last download, the images that did arrive are shown.
                    if (downloadedImages.size() + failedImages == imageUrls.size()) {
                        mPager.setAdapter(new ImageSlider(UserNewActivity.this, downloadedImages));
                        indicator.setViewPager(mPager);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            targets.add(target);
            Picasso.get().load(images.get(i))
                    .into(target);
        }

        // Auto start of viewpager
        final Handler handler = new Handler();

        // Cycles through the thumbnails: with 3 loaded, it shows pages 0, 1, 2, then resets to 0.
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (currentPage >= downloadedImages.size()) {
                    currentPage = 0;
                }
                // Post-increment: the current index is shown, and the next tick moves to the
                // following page.
                mPager.setCurrentItem(currentPage++, true);
            }
        };

        // The first slide change comes after 6000 ms, then every 3000 ms. TimerTask runs on a
        // background thread, so it posts to the Handler created on the main thread, which is where
        // the ViewPager may be touched.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 6000, 3000);
    }

    @Override
    protected void onDestroy() {
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context must be wrapped here, before onCreate inflates the layout, so resources
        // resolve through the Context returned by LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
