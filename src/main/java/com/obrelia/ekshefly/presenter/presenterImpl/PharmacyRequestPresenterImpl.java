package com.obrelia.ekshefly.presenter.presenterImpl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.presenter.presenter.PharmacyRequestPresenter;
import com.obrelia.ekshefly.retrofit.serviceImpl.MedicineRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.RequestPermissionHandler;
import com.obrelia.ekshefly.view.activity.user.medicine.MedicineRequestActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationDoneActivity;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the medicine-request screen: storage-permission checks before the camera or gallery
 * opens, phone validation, and the upload. It keeps a reference to the activity it was built with.
 */
public class PharmacyRequestPresenterImpl implements PharmacyRequestPresenter {
    /**
     * These are request codes for startActivityForResult, and the results return to the activity.
     * SelectPhoto and TakePhoto2 use these fields, but TakePhoto reads its codes from the
     * activity, so both sets must match what the activity checks.
     */
    int REQUEST_IMAGE_SELECT = 100;
    int REQUEST_FILE_SELECT = 200;
    int REQUEST_IMAGE_CAPTURE = 300;
    int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    MedicineRequestActivity activity;
    ActivitiesUtilities utilities;
    MedicineRequestService medicineRequestService = new MedicineRequestService();

    public PharmacyRequestPresenterImpl(MedicineRequestActivity activity) {
        this.activity = activity;
    }


    /**
     * Checks read storage permission first, then write. If either is missing, the handler request
     * is started and a platform permission request is also made. The camera opens directly only
     * when both are already granted.
     */
    @Override
    public void TakePhoto() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            handleButtonClicked(false);

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS)) {
                // No explanation is shown.

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        activity.MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                handleButtonClicked(false);

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No explanation is shown.

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            activity.MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                    // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.

                }

            } else {
                // Permission has already been granted
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no installed app handles image capture.
                // Starting the intent then would throw ActivityNotFoundException.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(takePictureIntent, activity.REQUEST_IMAGE_CAPTURE);
                }
            }

        }

    }

    /**
     * Passes the arguments straight to saveMedicineRequest.
     */
    @Override
    public void sendMedicineRequest(Integer userId, String phone, Double lat, Double lng, String address, String streetName, MultipartBody.Part file) {

        saveMedicineRequest(userId, phone, lat, lng, address, streetName, file);
    }

    /**
     * phone must not be null because trim() is called on it. A toast names the first rule that fails,
     * and the method returns true only when no rule fails. For example, " 0100 " trims to 4
     * characters and fails the length rule.
     */
    @Override
    public boolean checkPhoneValidation(String phone) {
        boolean valid = false;
        // The trimmed string matches "" only when the input is empty or whitespace.
        if (phone.trim().matches(""))
            Toast.makeText(activity, R.string.enter_phone, Toast.LENGTH_SHORT).show();
        else if (phone.trim().length() < 11)
            Toast.makeText(activity, R.string.phone_number_length, Toast.LENGTH_SHORT).show();
        else
            valid = true;
        return valid;
    }

    /**
     * The dialog shows before the call is queued, and every callback path dismisses it. The
     * utilities object is kept in a field so that the callbacks close the dialog opened here.
     */
    private void saveMedicineRequest(Integer userId, String phone, Double lat, Double lng, String address, String streetName, MultipartBody.Part file) {
        utilities = new ActivitiesUtilities(activity);
        utilities.showDialog();
        Call<MedicineRequest> call = medicineRequestService.addMedicineRequest(userId, phone, lat, lng, address, streetName, file);
        call.enqueue(new Callback<MedicineRequest>() {
            @Override
            public void onResponse(Call<MedicineRequest> call, Response<MedicineRequest> response) {
                // A null body, as on an error status, shows the try-again toast and keeps the user
                // on this screen. A non-null body opens the done screen.
                if (response.body() != null) {
                    MedicineRequest medicineRequest = response.body();
                    if (medicineRequest != null) {
                        utilities.dismissDialog();
                        openDoneActivity();
                    }
                } else Toast.makeText(activity.getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                utilities.dismissDialog();
            }

            @Override
            public void onFailure(Call<MedicineRequest> call, Throwable t) {
                // Reached on network or conversion errors rather than on HTTP error statuses.
                utilities.dismissDialog();
                Toast.makeText(activity.getBaseContext(), R.string.check_connection, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Finishing after starting the done screen takes this form off the back stack, so Back does
     * not return to it.
     */
    public void openDoneActivity() {
        Intent intent = new Intent(activity, DoctorReservationDoneActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    // Requests the needed permissions, then opens the gallery or the camera on success
    private void handleButtonClicked(final boolean selectPhoto) {
        // Request code 123 goes to the permission handler, and the gallery or camera opens only
        // from onSuccess.
        activity.mRequestPermissionHandler.requestPermission(activity, new String[]{
                android.Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                if (selectPhoto) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_SELECT);
                    return;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(takePictureIntent, activity.REQUEST_IMAGE_CAPTURE);
                }
            }

            @Override
            public void onFailed() {
                // The toast shows this literal text, not a string resource.
                Toast.makeText(activity, "permission_faild", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void SelectPhoto() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            handleButtonClicked(true);
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS)) {
                // No explanation is shown.

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                handleButtonClicked(true);

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No explanation is shown.

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                    // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.

                }

            } else {
                // Permission has already been granted
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_IMAGE_SELECT);
            }
        }
    }

    /**
     * Same flow as TakePhoto, but the capture result uses this class's REQUEST_IMAGE_CAPTURE (300)
     * rather than the activity's code.
     */
    public void TakePhoto2() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            handleButtonClicked(false);

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.READ_CONTACTS)) {
                // No explanation is shown.

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                handleButtonClicked(false);


                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No explanation is shown.

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                    // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.

                }

            } else {
                // Permission has already been granted
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Skips the launch when no camera app resolves, which avoids
                // ActivityNotFoundException.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }

        }


    }


}
