/*
 * Binds a list of Hospital entities to RecyclerView cards and opens a hospital profile when a card
 * is tapped. onCreateViewHolder inflates the card layout, MyViewHolder caches its child views
 * once, and onBindViewHolder fills them from the hospital at the given position. Each nullable
 * field falls back to a default, so a reused card never keeps the previous hospital's values. The
 * list is held by reference, so its size and contents at bind and click time decide what is shown
 * and what is opened.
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
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.MyViewHolder> {

    private List<Hospital> hospitals;
    Context context;

    /**
     * Looks up each child view once per inflated card, so binding does not repeat findViewById;
     * the card layout must contain every one of these ids.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView nameText, jobTitleText, taxText, discountText, addressText;
        public CircleImageView hospitalImg;
        public RatingBar ratingBar;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = (ConstraintLayout) view.findViewById(R.id.hospital_recycler_element_layout);
            nameText = (TextView) view.findViewById(R.id.hospital_recycler_name_text);
            jobTitleText = (TextView) view.findViewById(R.id.hospital_recycler_job_text);
            hospitalImg = (CircleImageView) view.findViewById(R.id.hospital_recycler_image);
            taxText = (TextView) view.findViewById(R.id.hospital_recycler_tax_text);
            discountText = (TextView) view.findViewById(R.id.hospital_recycler_discount_text);
            addressText = (TextView) view.findViewById(R.id.hospital_recycler_address_text);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        }
    }

    public HospitalAdapter(List<Hospital> hospitalList
            , Context context) {
        this.hospitals = hospitalList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hospital_recycler_element, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final Hospital hospital = hospitals.get(position);
        holder.nameText.setText(hospital.getName());
        // Set to null on every bind, which blanks any job title text a reused card held.
        holder.jobTitleText.setText(null);
        if (hospital.getRate() != null) {
            holder.ratingBar.setRating(hospital.getRate().floatValue());
        } else {
            // A null rate shows four stars instead of an empty bar.
            holder.ratingBar.setRating(4);
        }

        Double discount = hospital.getDiscount();
        if (discount != null) {
            // The Double's default string plus a percent sign, e.g. 15.0 becomes "15.0%"; the tax
            // below gets no suffix, so 14.0 shows as "14.0".
            holder.discountText.setText(discount.toString() + "%");

        } else {
            holder.discountText.setText(null);
        }
        Double tax = hospital.getTax();
        if (tax != null) {
            holder.taxText.setText(tax.toString());
        } else {
            holder.taxText.setText(null);
        }
        if (hospital.getLocation() != null) {
            holder.addressText.setText(hospital.getLocation().getAdress());
        } else {
            holder.addressText.setText(null);
        }
        if (hospital.getImageUrl() != null) {
            // The thumbnail URL is the ApiService media base, then the stored path, then
            // "?thumb=true"; e.g. the path "h/1.jpg" gives base + "h/1.jpg?thumb=true".
            Picasso.get().load(new ApiService().getMediaUrl() + hospital.getImageUrl() + "?thumb=true").into(holder.hospitalImg);
        } else {
            // No path: Picasso cancels the row's earlier load and shows the placeholder.
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(holder.hospitalImg);
        }
        // Set again on each bind because the holder is reused; the old listener is replaced by one
        // tied to this position.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list again at click time, so the hospital opened is whatever sits at
                // the bound position then, and only its id travels in the intent under
                // "selectedHospitalId".
                Hospital selectedHospital = hospitals.get(position);
                if (selectedHospital != null) {
                    Intent intent = new Intent(context, HospitalProfileActivity.class);
                    intent.putExtra("selectedHospitalId", selectedHospital.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hospitals.size();
    }
}
