/*
 * Medicine-request contract: take a photo, check a phone number, and send a request carrying
 * location and a file part.
 */
package com.obrelia.ekshefly.presenter.presenter;

import okhttp3.MultipartBody;

public interface PharmacyRequestPresenter {
    void TakePhoto();

    void sendMedicineRequest(Integer userId, String phone, Double lat, Double lng, String address, String streetName, MultipartBody.Part file);

    boolean checkPhoneValidation(String phone);
}
