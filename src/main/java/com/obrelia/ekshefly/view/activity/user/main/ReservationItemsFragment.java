/*
 * Inflates four cards and wires each one to open a screen; every choice first dismisses the
 * dialog, then starts the activity from the fragment's context. Doctor opens DepartmentsActivity
 * and hospital opens HospitalsActivity directly, while lab and X-ray both open LabsActivity, told
 * apart only by the boolean "xRayCenter" extra. onResume sizes the dialog window each time it
 * resumes.
 */
package com.obrelia.ekshefly.view.activity.user.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalsActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabsActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;

/**
 * Dialog for choosing what to book (doctor, hospital, lab, X-ray centre); it opens that kind's
 * search screen.
 */
public class ReservationItemsFragment extends DialogFragment {
    /**
     * Bound by init from the inflated layout; action sets listeners on them, so onCreateView must
     * call init before action.
     */
    CardView doctor, hospital, lab, xRay;

    public static ReservationItemsFragment newInstance() {
        return new ReservationItemsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_items, container, false);
        init(view);
        action();
        return view;
    }

    private void init(View view) {
        doctor = view.findViewById(R.id.doctor_card);
        hospital = view.findViewById(R.id.hospital_card);
        lab = view.findViewById(R.id.lab_card);
        xRay = view.findViewById(R.id.x_ray_card);
    }

    private void action() {
        doctor.setOnClickListener((View view) -> openActivity(new Intent(getContext(), DepartmentsActivity.class)));
        hospital.setOnClickListener((View view) -> openActivity(new Intent(getContext(), HospitalsActivity.class)));
        lab.setOnClickListener((View view) -> openLabsActivity(false));
        xRay.setOnClickListener((View view) -> openLabsActivity(true));
    }

    /**
     * Lab and X-ray share one screen, told apart by the extra: the lab card sends xRayCenter=false
     * and the X-ray card sends xRayCenter=true.
     */
    private void openLabsActivity(boolean xRayCenter) {
        Intent intent = new Intent(getContext(), LabsActivity.class);
        intent.putExtra("xRayCenter", xRayCenter);
        openActivity(intent);
    }

    /**
     * dismiss is called before startActivity, so the dialog is not left on top when the user comes
     * back.
     */
    private void openActivity(Intent intent) {
        this.dismiss();
        getContext().startActivity(intent);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The width is 75% of the display width and the height follows the content, e.g. a
        // 1080-pixel-wide display gives an 810-pixel-wide dialog centred on screen.
        int width = (int) (size.x * 0.75);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}
