/*
 * Lets a signed-in user compose a news item with a title, a body, an expiration date and zero or
 * more images, and upload it as one multipart request. onCreate binds views, wires listeners,
 * reads the session user, and then sets up permissions, the date picker and the image list, in
 * that order because later steps use the views and fields that earlier steps set. Images arrive
 * through a chooser of camera and gallery apps, and onActivityResult turns each result into a
 * local File. currentFiles and the children of imageLayout are kept in step, one row per file at
 * the same index. Sending checks the three fields, turns the files into parts, and opens
 * AddNewsDoneActivity when the server returns a body.
 */
package com.obrelia.ekshefly.view.activity.news;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.RequestPermissionHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class AddNewActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;

    private DatePickerDialog datePickerDialog = null;
    ApiService apiService = new ApiService();
    private Button sendNewsButton;
    private TextView titleTextView = null;

    private TextView bodyTextView = null;

    private TextView dateTextView = null;


    private Button uploadImageButton;
    List<File> currentFiles = null;
    LinearLayout imageLayout = null;
    ConstraintLayout imageContainer = null;
    TextView noImageTextView = null;

    String myFormat = "MM/dd/yyyy";
    /**
     * Locale.US keeps the shown date in ASCII digits whatever locale LocaleHelper applies; with
     * monthOfYear 2 and day 5 the text reads 03/05/ followed by the year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Holds the chosen expiration day. onDateSet overwrites only the year, month and day, so the
     * time of day stays at the moment the activity was created, and sendNews uploads this instant.
     */
    final Calendar calendar = Calendar.getInstance();

    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * The output location handed to camera apps by the chooser; onActivityResult reads it when a
     * result has no data URI, and it is cleared after every result.
     */
    private Uri cameraImageUrl = null;
    private List<Uri> cameraImageUrls = new ArrayList<>();


    private User currentUser;

    public int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    ActivitiesUtilities activitiesUtilities = null;
    public RequestPermissionHandler mRequestPermissionHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_activity);
        // Views must be bound before initActions attaches listeners to them and before initData
        // calls showOrHideImages, which touches imageLayout and noImageTextView.
        initComponents();
        initActions();
        initIntentData();
        initData();
    }

    private void initComponents() {
        titleTextView = findViewById(R.id.add_new_title_text);
        bodyTextView = findViewById(R.id.add_new_body_text);

        dateTextView = findViewById(R.id.reservation_date_text);


        sendNewsButton = findViewById(R.id.reservation_send_button);
        uploadImageButton = findViewById(R.id.upload_image_button);

        imageLayout = findViewById(R.id.news_image_layout);
        noImageTextView = findViewById(R.id.news_no_images);
    }


    private void initData() {
        activitiesUtilities = new ActivitiesUtilities(this);
        mRequestPermissionHandler = new RequestPermissionHandler();
        // Permission outcomes come back through onRequestPermissionsResult, which forwards them to
        // this handler.
        ActivitiesUtilities.getPermission(mRequestPermissionHandler, this, this);

        initCalendar();
        // Until this runs currentFiles is null; showOrHideImages treats that like an empty list,
        // so the no-images text shows at start.
        currentFiles = new ArrayList<>();
        showOrHideImages();
    }

    private void initCalendar() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and refuses earlier days, so the expiration can be today or
        // later.
        datePickerDialog.setMinDate(now);
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;
    }


    private void initActions() {


        dateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalendar();


            }
        });

        // The input type is TYPE_NULL only while the touch is forwarded, so the soft keyboard does
        // not open but the view still sees the touch and its click listener opens the picker;
        // returning true stops the default handling that would show the keyboard.
        dateTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = dateTextView.getInputType(); // backup the input type
                dateTextView.setInputType(InputType.TYPE_NULL); // disable soft input
                dateTextView.onTouchEvent(event);
                dateTextView.setInputType(inType); // restore input type
                return true; // consume touch event
            }
        });


        sendNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNews();
            }
        });

        uploadImageButton.setOnClickListener(view -> {
            uploadImage();
        });
    }

    private void sendNews() {
        boolean isValid;
        // All three texts must be non-blank after trimming. Only onDateSet fills the date text, so
        // a date has to be picked first. When any field is blank the method returns with no
        // message and no request.
        isValid = (titleTextView.getText() != null && !titleTextView.getText().toString().trim().isEmpty()
                && bodyTextView.getText() != null && !bodyTextView.getText().toString().trim().isEmpty()
                && dateTextView.getText() != null && !dateTextView.getText().toString().trim().isEmpty());
        if (isValid) {
            // The progress dialog shown here is dismissed in each callback of sendNewsAction.
            activitiesUtilities.showDialog();
            String title = titleTextView.getText().toString();
            String body = bodyTextView.getText().toString();
            Date expirationDate = calendar.getTime();
            MultipartBody.Part[] mutliFiles = getMutliPartFiles(currentFiles);
            sendNewsAction(title,body,expirationDate,mutliFiles);
        }
    }

    /**
     * Wraps each file as a form part named files that carries the file's own name, in list order.
     * An empty list yields an empty array and a null list yields null.
     */
    private MultipartBody.Part[] getMutliPartFiles(List<File> files) {
        MultipartBody.Part[] mutliPartFiles = null;
        if (files != null) {
            mutliPartFiles = new MultipartBody.Part[files.size()];
            for (int i = 0; i < files.size(); i++) {
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), files.get(i));
                MultipartBody.Part fileUploaded = MultipartBody.Part.createFormData("files", files.get(i).getName(), requestFile);
                mutliPartFiles[i] = fileUploaded;
            }

        }
        return mutliPartFiles;
    }


    private void showCalendar() {
        // Cancelling only logs; the calendar and the date text keep their previous values.
        datePickerDialog.setOnCancelListener(dialog -> {
            Log.d("DatePickerDialog", "Dialog was cancelled");
        });
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Title and body go as text/plain parts, the expiration as epoch milliseconds, and the access
     * token as a Bearer authorization value. Retrofit's enqueue runs the call off the main thread
     * and on Android delivers onResponse and onFailure back on it, so the callbacks can touch
     * views and show toasts.
     */
    private void sendNewsAction(String title, String body,Date exprirationDate, MultipartBody.Part[] files) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        RequestBody titleReqeust = RequestBody.create(MediaType.parse("text/plain"), title);
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/plain"), body);
        Call<News> call = RetrofitService.Fetcher.getInstance().saveNews(titleReqeust,bodyRequest,exprirationDate.getTime(),files,"Bearer " + accessToken.getToken());
        call.enqueue(new retrofit2.Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                // Only a response with a parsed body counts as success; an error status gives a
                // null body and falls to the toast branch.
                if (response.body() != null) {
                    activitiesUtilities.dismissDialog();
                    News news = response.body();
                    if (news != null) {
                        openDoneActivity();
                    }
                } else {
                    activitiesUtilities.dismissDialog();
                    Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                Toast.makeText(getBaseContext(), "لا يمكن ارسال الحجز اعد المحاولة وقت لاحق", Toast.LENGTH_LONG).show();
                activitiesUtilities.dismissDialog();
            }
        });
    }

    public void openDoneActivity() {
        // finish() only marks the activity to close, so the done screen still starts, and this
        // form is not left on the back stack beneath it.
        finish();
        Intent intent = new Intent(this, AddNewsDoneActivity.class);
        startActivity(intent);
    }

    private void updateDateTextView() {
        dateTextView.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateTextView();
    }


    private void uploadImage() {
        // onActivityResult handles the result whatever its request code.
        startActivityForResult(getPickImageChooserIntent(), 200);
    }

    private Uri getCaptureImageOutputUri() {
        // Returns a new file URI in the external cache named news- plus the current milliseconds
        // and .png, so each call gives a fresh name. It is null when getExternalCacheDir returns
        // null, and camera intents then carry no output location.
        Uri outputFileUri = null;
        File mFile = getExternalCacheDir();
        if (mFile != null) {
            outputFileUri = Uri.fromFile(new File(mFile.getPath(), "news-" + String.valueOf(new Date().getTime()) + ".png"));
        }
        return outputFileUri;
    }


    public Intent getPickImageChooserIntent() {

        // Kept in a field because onActivityResult needs the same URI that the camera app was told
        // to write to.
        cameraImageUrl = getCaptureImageOutputUri();
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // collect all camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            // Each resolved app gets its own explicit copy of the base intent, so the chooser
            // lists it as a separate entry.
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (cameraImageUrl != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUrl);
            }
            allIntents.add(intent);
        }

        // collect all gallery intents
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent galleryResultIntent = new Intent(galleryIntent);
            galleryResultIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            galleryResultIntent.setPackage(res.activityInfo.packageName);
            allIntents.add(galleryResultIntent);
        }
        // The system documents picker, if present, becomes the chooser's main target. Otherwise
        // the last collected intent does, which is the last gallery app when any resolved. It is
        // removed from allIntents so it is not listed twice once the rest are added as initial
        // intents.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent candidateIntent : allIntents) {
            if (candidateIntent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = candidateIntent;
                break;
            }
        }
        allIntents.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    public Uri getPickImageResultUri(Intent data) {
        // With no intent data the result is taken to come from the camera; otherwise only an
        // ACTION_IMAGE_CAPTURE action counts as camera, and the data URI is used.
        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }


    /**
     * Removes the file and its row at the same index, relying on currentFiles and imageLayout
     * being appended and removed together. indexOf matches by File.equals, so when the same path
     * was added twice the first pair is removed, which still leaves both lists aligned.
     */
    private void deleteImage(File file) {
        if (file != null) {
            if (currentFiles != null && !currentFiles.isEmpty()) {
                int index = currentFiles.indexOf(file);
                if (index != -1) {
                    currentFiles.remove(index);
                    imageLayout.removeViewAt(index);
                }
            }
        }
        showOrHideImages();
    }


    public void addImage(File file) {
        // The delete button captures this file, so its row can be found again by indexOf after
        // earlier rows are removed.
        View child = LayoutInflater.from(this).inflate(R.layout.image_layout_element, null);
        ImageView imageView = child.findViewById(R.id.news_image_view);
        Button deleteButton = child.findViewById(R.id.news_delete_image_button);
        deleteButton.setOnClickListener(view -> {
            deleteImage(file);
        });

        try {
            Uri uri = Uri.fromFile(file);
            // The full bitmap is decoded and then scaled and center-cropped to 64 by 64 pixels. On
            // an IOException the row is still added, without a thumbnail.
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media
                    .getBitmap(getContentResolver(), uri), 64, 64);
            imageView.setImageBitmap(ThumbImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageLayout.addView(child);
        showOrHideImages();
    }

    public void showOrHideImages() {
        if (currentFiles == null || currentFiles.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            noImageTextView.setVisibility(View.VISIBLE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            noImageTextView.setVisibility(View.GONE);
        }
    }

    public String getPathFromStorage(Uri uri)
    {
        // Reads the file path from the DATA column of the first row the content resolver returns;
        // null when there is no such column or row, as for a document or cloud image.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            // Closing in finally releases the cursor both on return and when an exception is
            // thrown.
            cursor.close();
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results add nothing, but cameraImageUrl is still cleared below.
        if (resultCode == Activity.RESULT_OK) {
            File file = null;
            // A result with a data URI is read as a gallery pick. A result with no data URI is read
            // as a camera shot written to cameraImageUrl.
            if(data!=null && data.getData()!=null){
                Uri picUri = data.getData();
                String imagePath = getPathFromStorage(picUri);
                if (imagePath == null) {
                    // An image with no file path is copied into the cache, and the copy is used.
                    File copy = new File(getCacheDir(), "news-" + String.valueOf(new Date().getTime()) + ".png");
                    // Copies in 8192-byte chunks until read reports no more bytes. A failed copy
                    // can leave an empty or partial file, and the size check below rejects an
                    // empty one.
                    try (InputStream in = getContentResolver().openInputStream(picUri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imagePath = copy.getPath();
                }
                file = new File(imagePath);
            }else{
                if(cameraImageUrl!=null){
                    // Camera apps write to the EXTRA_OUTPUT location, so the file path comes from
                    // the stored URI rather than from the result.
                    file = new File(cameraImageUrl.getPath());
                }
            }
            // A missing or zero-length file, for example when the camera wrote nothing, is
            // ignored. Adding to currentFiles before addImage means showOrHideImages sees a
            // non-empty list and shows the new row.
            if(file!=null && file.exists() &&file.length()>0){
                currentFiles.add(file);
                cameraImageUrls.add(cameraImageUrl);
                addImage(file);
            }
        }
        // Cleared after every result so a camera location is not reused for a later pick.
        cameraImageUrl = null;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the handler created in initData receive the outcome of the request that
        // getPermission started.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources of this activity are resolved through the context that LocaleHelper.onAttach
        // returns, which decides the strings and layout loaded in onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
