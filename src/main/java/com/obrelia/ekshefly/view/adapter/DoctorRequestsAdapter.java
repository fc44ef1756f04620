/*
 * Lists reservations made with a doctor. Each row shows the patient's name and photo, the booked
 * appointment, when the request was made and its status text. Tapping a row stores the reservation
 * in the static ActivitiesUtilities.DoctorReservation and then opens DoctorRequestViewActivity, so
 * the reservation is handed over through that shared field rather than through the intent.
 * DateUtil and StatusUtil turn the stored day, time and status values into display text.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.doctor.requests.DoctorRequestViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class DoctorRequestsAdapter extends RecyclerView.Adapter<DoctorRequestsAdapter.MyViewHolder> {
    private List<Reservation> reservations;
    Context context;
    Resources resources;
    DateUtil dateUtil;

    /**
     * Request timestamp: day/month/year with a 12-hour time and an AM/PM marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    /**
     * Appointment date only, with the year first.
     */
    SimpleDateFormat dateFormatOnly = new SimpleDateFormat("yyyy/MM/dd");

    public DoctorRequestsAdapter(List<Reservation> reservations, Context context) {
        this.reservations = reservations;
        this.context = context;
        resources = context.getResources();
        // DateUtil is built once with the adapter's context and reused for every row.
        dateUtil = new DateUtil(this.context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doctor_requests_element_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Reservation reservation = reservations.get(position);
        // The reservation must carry a user and an appointment, because both are dereferenced
        // without checks.
        holder.name.setText(reservation.getUser().getName());
        String details = "";
        // The detail line joins three parts with " - ": the day name DateUtil gives for the
        // appointment's day value, the appointment date as yyyy/MM/dd, and the appointment time as
        // DateUtil formats it.
        details = details + dateUtil.getDay(reservation.getAppointment().getDay());

        details += " - " + dateFormatOnly.format(reservation.getAppointmentDate());
        details += " - " + dateUtil.getTime(reservation.getAppointmentTime());
        holder.detailText.setText(details);

        holder.dateTextView.setText(dateFormat.format(reservation.getDate()));

        // The status value is turned into text by StatusUtil, using the Resources taken from the
        // constructor's context.
        holder.statusTextView.setText(StatusUtil.getStatus(resources, reservation.getStauts()));

        // Without a user image URL no path is loaded: Picasso cancels the row's earlier load and
        // shows the placeholder.
        if (reservations.get(position).getUser().getImageUrl() != null)
            Picasso.get().load(new ApiService().getMediaUrl() + reservations.get(position).getUser().getImageUrl() + "?thumb=true")
                    .into(holder.userImage);
        else
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(holder.userImage);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DoctorRequestViewActivity.class);
                // The field is set before startActivity, so it holds this row's reservation when
                // the new activity starts; a later tap on another row replaces it.
                ActivitiesUtilities.DoctorReservation = reservation;
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView name;
        public TextView dateTextView;
        public TextView detailText;
        public TextView statusTextView;
        public CircleImageView userImage;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.doctor_requests_element_layout);
            name = view.findViewById(R.id.request_recycler_element_name);
            dateTextView = view.findViewById(R.id.request_date);
            detailText = view.findViewById(R.id.requests_details_text);
            userImage = view.findViewById(R.id.doctor_requests_user_image);
            statusTextView = view.findViewById(R.id.doctor_requests_status_text);
        }
    }
}
