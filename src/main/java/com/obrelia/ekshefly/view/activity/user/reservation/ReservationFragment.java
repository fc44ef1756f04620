/*
 * Dialog that lets the user choose a reservation type for a clinic and then opens
 * DoctorReservationActivity with that choice. newInstance(int, Boolean, Boolean) stores the clinic
 * id and two flags in the arguments, onCreate reads them back, and init hides the fast and
 * follow-up cards whose flag is false. The normal card is therefore the only one always shown.
 * Clicking a visible card dismisses the dialog and starts the reservation screen with the clinic
 * id and the string form of that type.
 */
package com.obrelia.ekshefly.view.activity.user.reservation;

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
import com.obrelia.ekshefly.entities.Reservation;

public class ReservationFragment extends DialogFragment {
    boolean fastBoolean, followBoolean;
    int selectedClinic;
    CardView fast, follow, normal;


    /**
     * This factory puts no keys into the arguments, so onCreate reads the defaults: clinic 0 and
     * both flags false. That leaves only the normal card visible.
     */
    public static ReservationFragment newInstance(String param1, String param2) {
        ReservationFragment fragment = new ReservationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through one of the
        // newInstance factories.
        selectedClinic = getArguments().getInt("selectedClinic");
        fastBoolean = getArguments().getBoolean("fast");
        // The key "flow" carries the follow-up flag, and newInstance writes the same key.
        followBoolean = getArguments().getBoolean("flow");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation, container, false);
        init(view);
        action();
        return view;
    }

    private void init(View view) {
        normal = view.findViewById(R.id.normal_card);
        fast = view.findViewById(R.id.fast_card);
        follow = view.findViewById(R.id.follow_card);
        if (!fastBoolean) {
            fast.setVisibility(View.GONE);
        }
        if (!followBoolean) {
            follow.setVisibility(View.GONE);
        }
    }

    /**
     * The three listeners differ only in the type constant sent as "selectedClinicType". Any
     * exception while building or starting the intent is printed and swallowed, so the click
     * cannot crash the app.
     */
    private void action() {
        normal.setOnClickListener((View view) -> {
            try {
                Intent intent = new Intent(getContext(), DoctorReservationActivity.class);
                intent.putExtra("selectedClinicId", selectedClinic);
                intent.putExtra("selectedClinicType", ((Reservation.types.normal).toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.dismiss();
                getContext().startActivity(intent);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        follow.setOnClickListener((View view) -> {
            try {
                Intent intent = new Intent(getContext(), DoctorReservationActivity.class);
                intent.putExtra("selectedClinicId", selectedClinic);
                intent.putExtra("selectedClinicType", ((Reservation.types.follow).toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.dismiss();
                getContext().startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });

        fast.setOnClickListener((View view) -> {
            try {
                Intent intent = new Intent(getContext(), DoctorReservationActivity.class);
                intent.putExtra("selectedClinicId", selectedClinic);
                intent.putExtra("selectedClinicType", ((Reservation.types.fast).toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.dismiss();
                getContext().startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        // Sets the dialog window to three quarters of the display width and centres it, with the
        // height following the content. On a display 1080 px wide, the width becomes 810 px.
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = (int) (size.x * 0.75);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    /**
     * The flags arrive boxed and are unboxed by putBoolean, so a null flag throws
     * NullPointerException. In the parameter order, the follow-up flag comes before the fast flag.
     */
    public static ReservationFragment newInstance(int id, Boolean flow,
                                                  Boolean fast) {
        ReservationFragment frag = new ReservationFragment();
        Bundle args = new Bundle();
        args.putInt("selectedClinic", id);
        args.putBoolean("fast", fast);
        args.putBoolean("flow", flow);
        frag.setArguments(args);
        return frag;
    }
}
