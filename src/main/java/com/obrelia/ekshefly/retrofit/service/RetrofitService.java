/*
 * Declares the backend's HTTP API as a Retrofit interface; Retrofit generates the implementation
 * at runtime, mapping each method to one path relative to the API root. Most methods take the
 * Authorization header value as a plain String argument, so callers must pass the complete value.
 * login, the form overload of getUser and getAccessToken take credentials instead of a header.
 * Bodies come in three shapes: JSON through @Body, form fields through @FormUrlEncoded, and
 * multipart parts for file uploads. The nested Fetcher lazily builds one shared instance from the
 * ApiService constant's API root, a Gson with a custom Date adapter, and an OkHttp client with
 * fixed timeouts.
 */
package com.obrelia.ekshefly.retrofit.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.AppVersion;
import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.Prices;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserLogin;
import com.obrelia.ekshefly.entities.UserNotification;
import com.obrelia.ekshefly.entities.UserRequest;
import com.obrelia.ekshefly.retrofit.conveter.GsonDateAdapter;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every method returns an unsent Call; the caller runs it with execute or enqueue, and a single
 * Call object can be run only once.
 */
public interface RetrofitService {

    /**
     * The UserLogin object is serialized to JSON by the Gson converter, and no Authorization
     * header is sent, so this works before any token exists.
     */
    @POST("user/login")
    Call<User> login(@Body UserLogin login);

    /**
     * Overloaded with the form variant below; Java picks the version by argument types, so (int,
     * String) reaches this token-protected path lookup.
     */
    @GET("user/get/{id}")
    Call<User> getUser(@Path("id") int id, @Header("Authorization") String accessToken);

    /**
     * Sends username and password as form fields with no Authorization header.
     */
    @FormUrlEncoded
    @POST("user/get")
    Call<User> getUser(@Field("username") String username, @Field("password") String password);

    /**
     * Parameter order differs from getUser(int, String): here the header comes first. Retrofit
     * binds by annotation, but callers must follow the Java order.
     */
    @GET("prices/get/{id}")
    Call<Prices> getPrice(@Header("Authorization") String authorization, @Path("id") int id);

    @GET("prices/list")
    Call<List<Prices>> getPrices(@Header("Authorization") String authorization);

    @GET("doctor/get/{id}")
    Call<Doctor> getDoctor(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("doctor/list")
    Call<List<Doctor>> getDoctorList(@Header("Authorization") String accessToken);

    @GET("hospital/get/{id}")
    Call<Hospital> getHospital(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("hospital/list")
    Call<List<Hospital>> getHospitalList(@Header("Authorization") String authorization);

    @GET("lab/get/{id}")
    Call<Lab> getLab(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("lab/list")
    Call<List<Lab>> getLabList(@Header("Authorization") String authorization);

    @GET("clinic/get/{id}")
    Call<Clinic> getClinic(@Header("Authorization") String authorization, @Path("id") int id);

    /**
     * Returns the clinics of one doctor, taking the doctor id as a path segment rather than a
     * query.
     */
    @GET("clinic/list/{doctorId}")
    Call<List<Clinic>> getClinics(@Header("Authorization") String authorization, @Path("doctorId") int doctorId);


    /**
     * Appointment dates are listed per clinic, so a clinic id from getClinics is the expected
     * input.
     */
    @GET("appointment/list/{clinicId}")
    Call<List<AppointmentDate>> getAppointments(@Header("Authorization") String authorization, @Path("clinicId") int clinicId);


    @GET("department/list")
    Call<List<Department>> getDepartmentList(@Header("Authorization") String accessToken);

    @GET("doctor/list/search")
    Call<List<Doctor>> getSearchDoctors(@Header("Authorization") String accessToken, @Query("name") String name, @Query("government") String government, @Query("departmentId") Integer departmentId);

    /**
     * Returns bare strings rather than entities, which suits filling a selection list for the
     * government filter of getSearchDoctors.
     */
    @GET("doctor/list/governmentDoctors")
    Call<List<String>> governmentDoctors(@Header("Authorization") String accessToken);

    @GET("department/list/search")
    Call<List<Department>> getSearchDepartmentList(@Header("Authorization") String accessToken, @Query("name") String name);

    /**
     * The boxed Boolean lets xRayCenter be null, which removes the parameter entirely rather than
     * sending false.
     */
    @GET("lab/list/search")
    Call<List<Lab>> getSearchLabs(@Header("Authorization") String accessToken, @Query("name") String name, @Query("government") String government, @Query("xRayCenter") Boolean xRayCenter);

    @GET("lab/list/governmentLabs")
    Call<List<String>> governmentLabs(@Header("Authorization") String accessToken);

    /**
     * Same null-skipping rule as the other searches, with only the name and government filters.
     */
    @GET("hospital/list/search")
    Call<List<Hospital>> getSearchHospitals(@Header("Authorization") String accessToken, @Query("name") String name,@Query("government") String government);

    @GET("hospital/list/governmentHospitals")
    Call<List<String>> governmentHospitals(@Header("Authorization") String accessToken);


    @GET("medicineRequest/list")
    Call<List<MedicineRequest>> getUserMedicineReservations(@Header("Authorization") String accessToken);

    /**
     * searchKey follows the same rule: null removes it from the URL.
     */
    @GET("userRequest/list")
    Call<List<UserRequest>> getUserRequests(@Header("Authorization") String accessToken, @Query("searchKey") String searchKey);


    @GET("news/list/current")
    Call<List<News>> getCurrentNews(@Header("Authorization") String accessToken);

    @GET("news/list")
    Call<List<News>> getNews(@Header("Authorization") String accessToken);

    @GET("medicineRequest/get/{id}")
    Call<MedicineRequest> getMedicineRequest(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("medicineRequest/list/current")
    Call<List<MedicineRequest>> getCurrentMedicineRequests(@Header("Authorization") String accessToken);

    @GET("medicineRequest/list/history")
    Call<List<MedicineRequest>> getHistoryMedicineRequests(@Header("Authorization") String accessToken);

    @GET("nurseRequest/list/current")
    Call<List<NurseRequest>> getCurrentNurseRequests(@Header("Authorization") String accessToken);

    @GET("nurseRequest/get/{id}")
    Call<NurseRequest> getNurseRequest(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("nurseRequest/list/history")
    Call<List<NurseRequest>> getHistoryNurseRequests(@Header("Authorization") String accessToken);

    @GET("reservation/get/{id}")
    Call<Reservation> getReservation(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("reservation/list/current")
    Call<List<Reservation>> getCurrentReservation(@Header("Authorization") String accessToken);

    @GET("reservation/list/history")
    Call<List<Reservation>> getHistoryReservation(@Header("Authorization") String accessToken);

    @GET("labRequest/get/{id}")
    Call<LabRequest> getLabRequest(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("labRequest/list/current")
    Call<List<LabRequest>> getCurrentLabRequest(@Header("Authorization") String accessToken);

    @GET("labRequest/list/history")
    Call<List<LabRequest>> getHistoryLabRequest(@Header("Authorization") String accessToken);

    @GET("hospitalRequest/list/current")
    Call<List<HospitalRequest>> getCurrentHospitalRequest(@Header("Authorization") String accessToken);

    @GET("hospitalRequest/get/{id}")
    Call<HospitalRequest> getHospitalRequest(@Header("Authorization") String accessToken, @Path("id") int id);

    @GET("hospitalRequest/list/history")
    Call<List<HospitalRequest>> getHistoryHospitalRequest(@Header("Authorization") String accessToken);

    /////////////////////Response
    @FormUrlEncoded
    @POST("medicineRequest/respone/save")
    Call<ResponseModel> saveMedicineRequestResponse(@Field("medicineRequestId") Integer medicineRequestId, @Field("accepted") Boolean accepted, @Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("nurseRequest/respone/save")
    Call<ResponseModel> saveNurseRequestResponse(@Field("nurseRequestId") Integer nurseRequestId, @Field("accepted") Boolean accepted, @Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("reservation/respone/save")
    Call<ResponseModel> saveReservationResponse(@Field("reservationId") Integer reservationId, @Field("accepted") Boolean accepted, @Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("labRequest/respone/save")
    Call<ResponseModel> saveLabRequestResponse(@Field("labRequestId") Integer labRequestId, @Field("accepted") Boolean accepted, @Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("hospitalRequest/respone/save")
    Call<ResponseModel> saveHospitalRequestResponse(@Field("hospitalRequestId") Integer hospitalRequestId, @Field("accepted") Boolean accepted, @Header("Authorization") String accessToken);

    @Multipart
    @POST("medicineRequest/save")
    Call<MedicineRequest> saveMedicineRequest(@Part("userId") Integer userId,
                                              @Part("phone") RequestBody phone,
                                              @Part("latitude") Double latitude,
                                              @Part("langtude") Double langtude,
                                              @Part("address") RequestBody address,
                                              @Part("addressDetail") RequestBody addressDetail,
                                              @Part MultipartBody.Part file,
                                              @Header("Authorization") String accessToken);


    /**
     * Each element of imagesFiles becomes a separate part of the request, so any number of images,
     * including none, can go in one request.
     */
    @Multipart
    @POST("news/save")
    Call<News> saveNews(@Part("title") RequestBody title,
                        @Part("body") RequestBody body,
                        @Part("expirationDate") Long expirationDate,
                        @Part MultipartBody.Part[] imagesFiles,
                        @Header("Authorization") String accessToken);


    /**
     * Form-encoded, so each value is sent as its string form; for example, a Long date of 1000 is
     * sent as 1000. Any null argument drops that field.
     */
    @FormUrlEncoded
    @POST("nurseRequest/save")
    Call<NurseRequest> saveNurseRequest(@Field("userId") Integer userId,
                                        @Field("nurseGender") String nurseGender,
                                        @Field("name") String name,
                                        @Field("phone") String phone,
                                        @Field("age") Integer age,
                                        @Field("date") Long date,
                                        @Field("time") Long time,
                                        @Field("langtude") Double langtude,
                                        @Field("latitude") Double latitude,
                                        @Field("address") String address,
                                        @Field("addressDetail") String addressDetail,
                                        @Field("gender") String gender,
                                        @Field("note") String note,
                                        @Header("Authorization") String accessToken);

    /**
     * The appointment date and time travel as two separate Long fields next to appointmentId.
     */
    @FormUrlEncoded
    @POST("reservation/save")
    Call<Reservation> saveReservation(@Field("userId") Integer userId,
                                      @Field("name") String name,
                                      @Field("phone") String phone,
                                      @Field("age") Integer age,
                                      @Field("appointmentId") Integer appointmentId,
                                      @Field("appointmentDate") Long appointmentDate,
                                      @Field("appointmentTime") Long appointmentTime,
                                      @Field("type") String type,
                                      @Header("Authorization") String accessToken);

    /**
     * Same field layout as saveHospitalRequest except for the target id field, labId here.
     */
    @FormUrlEncoded
    @POST("labRequest/save")
    Call<LabRequest> saveLabRequest(@Field("userId") Integer userId,
                                    @Field("labId") Integer labId,
                                    @Field("name") String name,
                                    @Field("phone") String phone,
                                    @Field("age") Integer age,
                                    @Field("note") String note,
                                    @Header("Authorization") String accessToken);

    /**
     * The target is picked by hospitalId; the other fields match saveLabRequest one for one.
     */
    @FormUrlEncoded
    @POST("hospitalRequest/save")
    Call<HospitalRequest> saveHospitalRequest(@Field("userId") Integer userId,
                                              @Field("hospitalId") Integer hospitalId,
                                              @Field("name") String name,
                                              @Field("phone") String phone,
                                              @Field("age") Integer age,
                                              @Field("note") String note,
                                              @Header("Authorization") String accessToken);


    /**
     * The whole User object is serialized to JSON with the custom Gson, so any Date fields go
     * through GsonDateAdapter.
     */
    @POST("user/save")
    Call<ResponseModel> saveUser(@Body User user, @Header("Authorization") String accessToken);

    /**
     * Every profile value is optional in transport terms: a null part, including idFile, is simply
     * not sent. The file part is unnamed and supplies its own name and filename.
     */
    @Multipart
    @POST("user/updateProfile")
    Call<ResponseModel> updateProfile(@Part("name") RequestBody name,
                                      @Part("phone") RequestBody phone,
                                      @Part("birthday") Long birthday,
                                      @Part("username") RequestBody username,
                                      @Part("oldPassword") RequestBody oldPassword,
                                      @Part("password") RequestBody password,
                                      @Part("langtude") Double langtude,
                                      @Part("latitude") Double latitude,
                                      @Part("country") RequestBody country,
                                      @Part("government") RequestBody government,
                                      @Part("city") RequestBody city,
                                      @Part("place") RequestBody place,
                                      @Part("address") RequestBody address,
                                      @Part("addressDetail") RequestBody addressDetail,
                                      @Part MultipartBody.Part idFile,
                                      @Header("Authorization") String accessToken);


    @GET("appVersion/get/current")
    Call<AppVersion> getCurrentAppVersion(@Header("Authorization") String accessToken);

    @GET("user/notification/unReadlist")
    Call<List<UserNotification>> getNotification(@Header("Authorization") String accessToken);


    // OAuth2 access token
    @FormUrlEncoded
    @POST("oauth2/authorize")
    Call<AccessToken> getAccessToken(@Field("username") String username, @Field("password") String password);

    /**
     * Fields in an interface are implicitly public static final, so this object is built once,
     * when RetrofitService is first initialized. Fetcher reads the API root from it, so
     * app.baseUrl must be set before then for a custom server to take effect.
     */
    ApiService apiService = new ApiService();

    /**
     * A class nested in an interface is implicitly public, so any code can reach
     * Fetcher.getInstance.
     */
    static class Fetcher {

        /**
         * Stays null until the first getInstance call; after that, every call shares this one
         * instance.
         */
        private static RetrofitService service;

        /**
         * The first call builds the Gson, OkHttp and Retrofit objects; later calls return the
         * cached service without rebuilding anything.
         */
        public static RetrofitService getInstance() {
            if (service == null) {
                // The adapter handles java.util.Date both when reading responses and when writing
                // @Body or @Part values.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new GsonDateAdapter())
                        .create();
                // Each limit covers its own phase: 50 s to connect, 40 s between writes, 45 s
                // between reads. A slow transfer that keeps moving data can therefore run longer
                // than any one limit.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(50, TimeUnit.SECONDS)
                        .writeTimeout(40, TimeUnit.SECONDS)
                        .readTimeout(45, TimeUnit.SECONDS)
                        .build();

                // The root ends in /api/, which meets Retrofit's rule that a base URL end with a
                // slash; without the slash, build throws.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(apiService.getApiBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient)
                        .build();
                // Returns a dynamic proxy whose methods build their requests from the annotations
                // above.
                service = retrofit.create(RetrofitService.class);
            }
            return service;
        }
    }

}
