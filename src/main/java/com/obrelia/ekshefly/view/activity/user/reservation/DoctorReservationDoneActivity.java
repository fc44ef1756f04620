/*
 * Shows a reservation confirmation and, after 2.5 seconds, replaces itself with RequestsActivity.
 * onCreate sets the layout and then starts a background thread that sleeps before opening the
 * requests screen. Back presses are ignored, so the screen leaves only through that timer.
 */
package com.obrelia.ekshefly.view.activity.user.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.activity.user.request.RequestsActivity;

public class DoctorReservationDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        initIntentData();
        closeActivity() ;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void initComponent() {
        setContentView(R.layout.doctor_reservation_done_activity);
    }

    private void initIntentData()   {

    }

    private  void closeActivity()   {

        // The finally block runs even if the sleep is interrupted, so the switch to
        // RequestsActivity still happens.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    finish();
                    Intent intent = new Intent(DoctorReservationDoneActivity.this, RequestsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timerThread.start();
    }

    /**
     * The empty override keeps the back button from closing this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
