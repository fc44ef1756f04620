/*
 * Lists a doctor's clinics in a RecyclerView hosted by DoctorProfileActivity, showing name, price,
 * address, working hours and a collapsible details panel for each row. Tapping a row's reservation
 * card opens ReservationFragment as a dialog on the activity's fragment manager, and the map
 * button passes the clinic's coordinates to the Google Maps app. getWorkingDays turns the clinic's
 * appointments into one line for each distinct opening-hours range and groups the days that share
 * it.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Appointment;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.view.activity.user.reservation.DoctorReservationActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.ReservationFragment;
import com.obrelia.ekshefly.view.activity.user.reservation.profile.DoctorProfileActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClinicAdapter extends RecyclerView.Adapter<ClinicAdapter.MyViewHolder> {
    private List<Clinic> clinics;
    Context context;
    Calendar calendar = Calendar.getInstance();
    /**
     * The constructor takes the concrete activity because the reservation dialog needs its support
     * fragment manager; context and activity point to the same object.
     */
    DoctorProfileActivity activity;
    /**
     * Twelve-hour format with an AM/PM marker, so 09:00 and 17:00 print as "09:00 AM" and "05:00
     * PM".
     */
    DateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Decoded once in the constructor from doctor_reserver_icon and held for the adapter's
     * lifetime.
     */
    Bitmap icon;

    public ClinicAdapter(List<Clinic> clinics, DoctorProfileActivity context) {
        this.clinics = clinics;
        this.context = context;
        activity = context;
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.doctor_reserver_icon);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clinic_recycler_element, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Clinic clinic = clinics.get(position);
        holder.nameText.setText(clinic.getName());
        // The price is shown through toString, so every clinic must carry a non-null price.
        holder.priceText.setText(clinic.getPrice().toString());
        // With a location, both address views and the detail view are filled. Without one, only
        // the summary view gets a fallback text, and the details toggle and panel are hidden.
        if (clinic.getLocation() != null) {
            holder.addressText.setText(clinic.getLocation().getAdress());
            holder.addresText.setText(clinic.getLocation().getAdress());
            holder.addressDetailsText.setText(clinic.getLocation().getAddressDetail());
            holder.moreDetailsTV.setVisibility(View.VISIBLE);
        } else {
            holder.addressText.setText("لا يوجد عنوان حاليا");
            holder.moreDetailsTV.setVisibility(View.GONE);
            holder.moreDetailsLayout.setVisibility(View.GONE);
            // Rows are recycled, so the label is reset here; otherwise a row that showed "less
            // details" for another clinic would keep that label.
            holder.moreDetailsTV.setText(R.string.more);
        }

        // The listener reads the clinic at the position captured at bind time and passes its id
        // and its follow and fast values to the dialog.
        holder.reservationCardView.setOnClickListener(v -> {
            Clinic selectedClinic = clinics.get(position);
            if (selectedClinic != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                ReservationFragment dialogFragment = ReservationFragment.newInstance(selectedClinic.getId(), selectedClinic.getFollow(), selectedClinic.getFast());
                dialogFragment.show(fm, "Confirmation Fragment");
                dialogFragment.setCancelable(true);
            }
        });

        String days = getWorkingDays(clinic.getAppointments());
        holder.workingDaysText.setText(days);

        holder.mapButton.setOnClickListener(view -> {
            openGoogleMap(clinic);
        });

        // Each tap checks the panel's current visibility and flips it between shown, with the
        // "less details" label, and hidden, with the "more" label, whatever state the recycled row
        // started in.
        holder.moreDetailsTV.setOnClickListener(view -> {
            if (holder.moreDetailsLayout.getVisibility() != View.VISIBLE) {
                holder.moreDetailsLayout.setVisibility(View.VISIBLE);
                holder.moreDetailsTV.setText(R.string.less_details);
            } else {
                holder.moreDetailsLayout.setVisibility(View.GONE);
                holder.moreDetailsTV.setText(R.string.more);
            }
        });
    }

    /**
     * Does nothing unless the clinic has a location with both latitude and longitude; the intent
     * is limited to the Google Maps package, so only that app is asked to show the point.
     */
    public void openGoogleMap(Clinic clinic) {
        if (clinic.getLocation() != null) {
            Location location = clinic.getLocation();
            if (location.getLangtude() != null && location.getLatitude() != null) {
                // Show the clinic position labelled with its name
                String url = "geo:0,0?q=" + location.getLatitude() + "," + location.getLangtude() + "(" + clinic.getName() + ")";
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        }
    }

    /**
     * Returns an empty string for a null or empty list. Each getDay value must be 1-based and
     * within R.array.day_week, since getDay() - 1 is used as the index. Example: days 1 and 3 open
     * 09:00-17:00 and day 5 open 10:00-14:00 give "<entry 0>, <entry 2> (09:00 AM - 05:00
     * PM).\n<entry 4> (10:00 AM - 02:00 PM).\n".
     */
    public String getWorkingDays(List<Appointment> appointments) {
        String workingDays = "";
        if (appointments != null && !appointments.isEmpty()) {
            // Work on a copy so merging days does not alter the clinic's appointments
            List<Appointment> uniqueDays = new ArrayList<>(appointments);
            for (int i = 0; i < uniqueDays.size(); i++) {
                String day = "";
                day = context.getResources().getStringArray(R.array.day_week)[uniqueDays.get(i).getDay() - 1];
                String days = day;

                // Merge later days that share the same opening hours
                for (int j = i + 1; j < uniqueDays.size(); j++)
                    if (uniqueDays.get(i).getOpenTime().compareTo(uniqueDays.get(j).getOpenTime()) == 0
                            && uniqueDays.get(i).getEndTime().compareTo(uniqueDays.get(j).getEndTime()) == 0)
                        if (j < uniqueDays.size()) {
                            day = context.getResources().getStringArray(R.array.day_week)[uniqueDays.get(j).getDay() - 1];
                            days += ", " + day;
                            // Removing the matched entry stops it from starting its own line when
                            // the outer loop reaches it; j-- then revisits the index that the next
                            // entry has shifted into.
                            uniqueDays.remove(j);
                            j--;
                        }
                // Lines come out in the order of the first appointment of each group in the list.
                days += " (" + timeFormat.format(uniqueDays.get(i).getOpenTime()) + " - " + timeFormat.format(uniqueDays.get(i).getEndTime()) + ")";
                days +=".\n";
                workingDays += days;
            }
        }
        return workingDays;
    }

    /**
     * Opens DoctorReservationActivity with the clinic id under "selectedClinicId"; a null clinic
     * is ignored.
     */
    public void openReservationActivity(Clinic clinic) {
        if (clinic != null) {
            Intent intent = new Intent(context, DoctorReservationActivity.class);
            intent.putExtra("selectedClinicId", clinic.getId());
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return clinics.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView nameText;
        public TextView priceText;
        public TextView workingDaysText;
        /**
         * addressText and addresText both receive the same address string when the clinic has a
         * location.
         */
        public TextView addressText, addresText, addressDetailsText;
        public ImageView reservationImage;

        public ConstraintLayout reservationCardView;
        public ConstraintLayout moreDetailsLayout;
        public TextView moreDetailsTV;
        ImageButton mapButton;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.clinic_recycler_element_layout);
            nameText = view.findViewById(R.id.request_recycler_element_name);
            addressText = view.findViewById(R.id.address_text);
            addresText = view.findViewById(R.id.address_tv);
            addressDetailsText = view.findViewById(R.id.adress_details_tv);
            moreDetailsTV = view.findViewById(R.id.more_details);
            priceText = view.findViewById(R.id.doctots_element_price_text);
            workingDaysText = view.findViewById(R.id.working_days);
            reservationImage = view.findViewById(R.id.reservation_img);
            reservationCardView = view.findViewById(R.id.reservation_card);
            moreDetailsLayout = view.findViewById(R.id.more_layout);
            mapButton = view.findViewById(R.id.clinic_map_button);
        }
    }
}
