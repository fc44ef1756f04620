/*
 * Lists doctors in a RecyclerView. Each row shows name, job title, department, rating, the price
 * and address of the doctor's first clinic, and a thumbnail from the media server. Tapping a row
 * opens DoctorProfileActivity with the doctor's id under "selectedDoctorId". Every bound view is
 * set on both branches of its condition, so a recycled row never keeps another doctor's values.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.view.activity.user.reservation.profile.DoctorProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.MyViewHolder> {
    private List<Doctor> doctors;
    Context context;


    public DoctorAdapter(List<Doctor> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doctor_recycler_element, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Doctor doctor = doctors.get(position);

        holder.nameText.setText(doctor.getName());
        holder.jobTitleText.setText(doctor.getJobTitle());
        // The doctor must have a department, since its name is read without a check.
        holder.departmentText.setText(doctor.getDepartment().getName());

        // A doctor without a rate is shown with four stars rather than an empty bar.
        if (doctor.getRate() != null)
            holder.ratingBar.setRating(doctor.getRate().floatValue());
        else
            holder.ratingBar.setRating(4);

        // Price and address come from the first clinic only. With no clinics, or a clinic without
        // a location, those views are cleared.
        if (doctor.getClinics() != null && !doctor.getClinics().isEmpty()){
            Clinic clinic = doctor.getClinics().get(0);
            // The first clinic's price must be non-null, because it is shown through toString.
            holder.priceText.setText(clinic.getPrice().toString());
            if (clinic.getLocation() != null)
                holder.addressText.setText(clinic.getLocation().getAdress());
            else
                holder.addressText.setText(null);
        } else {
            holder.priceText.setText(null);
            holder.addressText.setText(null);
        }

        // Without an image URL no path is loaded: Picasso cancels the row's earlier load and shows
        // the placeholder.
        if (doctor.getImageUrl() != null)
            Picasso.get().load(new ApiService().getMediaUrl() + doctor.getImageUrl() + "?thumb=true")
                    .into(holder.doctorImg);
        else
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(holder.doctorImg);

            // The listener looks up the doctor again at the position captured at bind time and
            // does not start anything if that entry is null.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Doctor selectedDoctor = doctors.get(position);
                    if (selectedDoctor != null) {
                        Intent intent = new Intent(context, DoctorProfileActivity.class);
                        intent.putExtra("selectedDoctorId", selectedDoctor.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }
    @Override
    public int getItemCount() {
        return doctors.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView nameText;
        public TextView jobTitleText;
        public CircleImageView doctorImg;
        public TextView departmentText;
        public TextView priceText;
        public TextView addressText;
        public RatingBar ratingBar;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.doctor_recycler_element_layout);
            nameText = view.findViewById(R.id.request_recycler_element_name);
            jobTitleText = view.findViewById(R.id.doctor_recycler_job_text);
            doctorImg = view.findViewById(R.id.doctor_recycler_element_doctor_image);
            departmentText = view.findViewById(R.id.doctots_element_department_text);
            priceText = view.findViewById(R.id.doctots_element_price_text);
            addressText = view.findViewById(R.id.doctor_recycler_adress);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }
}
