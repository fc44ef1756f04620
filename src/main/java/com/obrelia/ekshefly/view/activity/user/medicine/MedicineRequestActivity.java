/*
 * Screen where the session user sends a medicine request made of a phone number, a location with
 * typed address detail, and a prescription photo. onCreate binds the views, loads the user from
 * the static session (closing the screen if there is none), prefills phone and address and wires
 * the buttons. The photo comes from a chooser that mixes camera and gallery apps; onActivityResult
 * turns the result into a local file, shows a thumbnail and keeps it in currentFile. A new
 * location comes back through the static ActivitiesUtilities.location and is read in onResume.
 * Sending checks every field and passes them, with the file as a multipart part, to the presenter.
 */
package com.obrelia.ekshefly.view.activity.user.medicine;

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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.presenter.presenterImpl.PharmacyRequestPresenterImpl;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.RequestPermissionHandler;
import com.obrelia.ekshefly.view.activity.ImageViewActivity;
import com.obrelia.ekshefly.view.activity.user.location.LocationMapActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MedicineRequestActivity extends AppCompatActivity {
    Button sendRequestBtn;
    Button changeLocationBtn;
    EditText phoneText;
    TextView addressTextView;
    EditText addressDetailTextView;
    PharmacyRequestPresenterImpl requestPresenter;
    ActivitiesUtilities activitiesUtilities;
    /**
     * The chosen prescription image; null means none is chosen, and sending is refused until one
     * is.
     */
    File currentFile;
    private static final int REQUEST_CODE = 123;
    private User currentUser ;
    private Location currentLocation;
    CircleImageView requestPhoto;
    Button editImgBtn;
    TextView noImageTextView;
    LinearLayout imageLayout;
    /**
     * Output URI handed to camera apps for the pending pick; reset after every result so a later
     * pick cannot reuse it.
     */
    private Uri cameraImageUrl;
    ImageView removePresIImg;


    /**
     * Receives the permission results that onRequestPermissionsResult forwards to it.
     */
    public RequestPermissionHandler mRequestPermissionHandler;
    public int REQUEST_IMAGE_CAPTURE=100;
    public int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pharmacy_request);
        init();
    }

    /**
     * Views are bound first so initData and fillLocation can write into them.
     */
    private void init() {
        sendRequestBtn = (Button) findViewById(R.id.request_sent_btn);
        changeLocationBtn = (Button) findViewById(R.id.pharmacy_request_location_btn);
        phoneText = (EditText) findViewById(R.id.phone_et);
        addressTextView = (TextView) findViewById(R.id.pharamcy_address_txt);
        requestPhoto = (CircleImageView) findViewById(R.id.img_uploaded);
        editImgBtn = (Button) findViewById(R.id.edit_upload_img);
        removePresIImg = (ImageView) findViewById(R.id.remove_upload_img);
        addressDetailTextView = (EditText) findViewById(R.id.pharamcy_address_details_text);
        noImageTextView = (TextView)findViewById(R.id.no_image_text);
        imageLayout = (LinearLayout)findViewById(R.id.image_layout);

        initIntentData();
        // initIntentData has already called finish(), but finish() does not stop this method;
        // returning here keeps initData from dereferencing the null user.
        if (currentUser == null)
            return;
        initData();
        initAction();

    }

    /**
     * Builds the helpers and presenter, asks for permissions, then prefills the phone and location
     * from the user.
     */
    public void initData(){
        activitiesUtilities = new ActivitiesUtilities(this);
        mRequestPermissionHandler = new RequestPermissionHandler();
        requestPresenter = new PharmacyRequestPresenterImpl(this);
        ActivitiesUtilities.getPermission(mRequestPermissionHandler,this,this);

        // The user may have no saved location; fillLocation handles the null case.
        currentLocation = currentUser.getLocation();
        if (currentUser.getPhone() != null)
            phoneText.setText(currentUser.getPhone());

        fillLocation();
    }

    /**
     * When there is no location only the address label changes, and the detail field keeps
     * whatever it holds.
     */
    public void fillLocation(){

        if(currentLocation != null){
            addressTextView.setText(currentLocation.getAdress());
            addressDetailTextView.setText(currentLocation.getAddressDetail());
        }else {
            addressTextView.setText(getResources().getString(R.string.no_address));
        }
    }
    private void initIntentData() {
        currentUser =  UserSessionService.user;
        
        if(currentUser == null){
            finish();
        }

    }

    /**
     * Changing location starts the map screen without waiting for a result; its choice is applied
     * in onResume. The edit button uses request code 200, which onActivityResult does not check.
     */
    private void initAction() {
        requestPhoto.setOnClickListener(view -> openImage());
        changeLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MedicineRequestActivity.this, LocationMapActivity.class));
            }
        });
        editImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(getPickImageChooserIntent(), 200);
            }
        });
        sendRequestBtn.setOnClickListener((View v)-> sendMedicineRequestAction());
        removePresIImg.setOnClickListener((view)->removeImage());
    }

    /**
     * Clearing currentFile makes sendMedicineRequestAction fail validation until a new image is
     * picked.
     */
    public void removeImage(){
        currentFile = null;
        requestPhoto.setImageBitmap(null);
        showImage(false);
    }

    /**
     * Exactly one of the image block and the no-image text is visible at a time.
     */
    public void showImage(boolean show){
        imageLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        noImageTextView.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null for a null file; otherwise the file is sent as form field "file" under its own
     * name.
     */
    private MultipartBody.Part createFileUploaded(File file) {
        MultipartBody.Part fileUploaded = null;
        if (file != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            fileUploaded = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        }
        return fileUploaded;
    }


    /**
     * A new camera output URI is made on each call, then one explicit intent is added per camera
     * activity and per gallery activity found. The system documents activity, if present, becomes
     * the chooser's main intent, otherwise the last intent added does; it is removed from the list
     * so it is not offered twice, and the rest become initial intents.
     */
    public Intent getPickImageChooserIntent() {

        cameraImageUrl = getCaptureImageOutputUri();
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // Without an external cache directory no EXTRA_OUTPUT is given, and onActivityResult
            // must rely on the URI the app returns.
            if (cameraImageUrl != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUrl);
            }
            allIntents.add(intent);
        }
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent galleryItemIntent = new Intent(galleryIntent);
            galleryItemIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            galleryItemIntent.setPackage(res.activityInfo.packageName);
            allIntents.add(galleryItemIntent);
        }
        Intent mainIntent = allIntents.get(allIntents.size() - 1);

        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        allIntents.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    /**
     * Valid needs a phone the presenter accepts, a user, a location, a file and non-blank address
     * detail. On failure, a missing location or empty detail is reported first, then a missing
     * file; an invalid phone or whitespace-only detail gets no message from this method.
     */
    public void sendMedicineRequestAction() {
        boolean valid = (requestPresenter.checkPhoneValidation(phoneText.getText().toString()) &&
                         currentUser != null && currentLocation != null &&
                         currentFile != null && addressDetailTextView.getText() != null && !addressDetailTextView.getText().toString().trim().equals(""));

        //if user add all data correctly
        if (valid) {

            String phone = phoneText.getText().toString();
            MultipartBody.Part fileUploaded = createFileUploaded(currentFile);
            // The file was checked above, so this part is built from a non-null file.
            if (fileUploaded != null)
                requestPresenter.sendMedicineRequest(currentUser.getId(), phone, currentLocation.getLatitude(),
                                                     currentLocation.getLangtude(), currentLocation.getAdress(),
                                                     addressDetailTextView.getText().toString(), fileUploaded);
            else
                Toast.makeText(getBaseContext(), R.string.choose_respec_again, Toast.LENGTH_SHORT).show();
        } else if (currentLocation == null || addressDetailTextView.getText().toString().isEmpty())
            Toast.makeText(getBaseContext(), "يجب اعادة اختيار العنوان و ادخال تفاصيل العنوان ", Toast.LENGTH_SHORT).show();
        else if (currentFile == null)
            Toast.makeText(getBaseContext(), "يجب اختيار صورة الروشتة ", Toast.LENGTH_SHORT).show();

    }
    /**
     * Builds a file URI in the external cache directory where the camera app saves the captured image.
     *
     * @return the output URI, or null if the external cache directory is not available
     */

    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File mFile = getExternalCacheDir();
        if (mFile != null) {
            // The name carries the current time in milliseconds, so each pick writes to a new
            // file.
            outputFileUri = Uri.fromFile(new File(mFile.getPath(), "medicine-"+String.valueOf(new Date().getTime())+".png"));
        }
        return outputFileUri;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The map screen leaves its choice in this static field; clearing it means the location is
        // applied once and not again on the next resume.
        if(ActivitiesUtilities.location != null){
            currentLocation = ActivitiesUtilities.location;
            ActivitiesUtilities.location = null;
            fillLocation();

        }

    }

    public void openImage(){
        // Does nothing until an image has been chosen.
        if(currentFile != null){
            //get path image
            String imageUrl = currentFile.getPath();
            //attach image path with intent
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("imagePath",imageUrl);
            //go to activity
            startActivity(intent);
        }
    }

    /**
     * Returns the DATA column of the first row of the query for the given URI, or null when the
     * provider gives no such column or row (as the documents picker and cloud providers do).
     */
    public String getPathFromStorage(Uri uri){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex gives -1 when the provider lacks the column, and moveToFirst is false for
        // an empty result; either way the path is null.
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    /**
     * Copies the picked content into a cache file, for a URI that gives no file path; returns
     * null when it cannot be read.
     */
    private File copyToCache(Uri uri) {
        // Named like the camera output but placed in the internal cache.
        File file = new File(getCacheDir(), "medicine-" + String.valueOf(new Date().getTime()) + ".png");
        // Both streams are closed by the try-with-resources; on an IOException a partly written
        // file can stay in the cache while null is returned.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns 0 or -1.
            for (int read; (read = in.read(buffer)) > 0; )
                out.write(buffer, 0, read);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or failure nothing changes except that cameraImageUrl is reset below.
        if (resultCode == Activity.RESULT_OK) {
            File file=null;
            // camera apps may return an intent without data when the output URI was given
            if (data != null && data.getData() != null) {
                Uri picUri = data.getData();
                // A real path from the DATA column is used as is; a URI without one is copied into
                // the cache first.
                String path = getPathFromStorage(picUri);
                file = path != null ? new File(path) : copyToCache(picUri);
            } else if(cameraImageUrl != null){
                // The camera wrote to the file URI given as EXTRA_OUTPUT, so its path names the
                // image.
                file = new File(cameraImageUrl.getPath());
            }

            // Refuses a missing or empty file, such as a camera output file that was never
            // written.
            if(file != null && file.exists() && file.length() > 0)
            {
                try {

                    Uri uri = Uri.fromFile(file);
                    // Decodes the full image, then scales it to a 64 by 64 thumbnail; if decoding
                    // throws, currentFile and the view stay as they were.
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(),uri),64,64);
                    requestPhoto.setImageBitmap(thumbImage);
                    currentFile = file;
                    showImage(true);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        cameraImageUrl=null;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the handler can act on the permissions asked for in initData.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unlike getPathFromStorage, this throws when the DATA column is missing and does not check
     * that a row exists; the cursor is closed in finally either way.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The base context is wrapped by LocaleHelper.onAttach before the activity uses it, so every
     * resource lookup here goes through the returned context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
