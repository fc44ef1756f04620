/*
 * Binds a list of Lab entities to RecyclerView cards and opens the lab's profile screen on tap. It
 * mirrors the hospital cards: the view holder reuses the hospital_recycler_* ids inside the lab
 * layout, and onBindViewHolder fills the name, rating, discount, tax, address and thumbnail from
 * the lab at the position. Each nullable value has a fallback, so recycled cards do not keep stale
 * data. The click handler reads the lab list again when the card is tapped and passes only the lab
 * id.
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
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.view.activity.user.lab.LabProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lab cards. The row is lab_recycler_element, which must
 * declare every hospital_recycler_* id and ratingBar looked up in MyViewHolder.
 */
public class LabAdapter extends RecyclerView.Adapter<LabAdapter.MyViewHolder> {

    private List<Lab> labs;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView nameText, jobTitleText, taxText, discountText, addressText;
        public CircleImageView labImg;
        public RatingBar ratingBar;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = (ConstraintLayout) view.findViewById(R.id.hospital_recycler_element_layout);
            nameText = (TextView) view.findViewById(R.id.hospital_recycler_name_text);
            jobTitleText = (TextView) view.findViewById(R.id.hospital_recycler_job_text);
            labImg = (CircleImageView) view.findViewById(R.id.hospital_recycler_image);
            taxText = (TextView) view.findViewById(R.id.hospital_recycler_tax_text);
            discountText = (TextView) view.findViewById(R.id.hospital_recycler_discount_text);
            addressText = (TextView) view.findViewById(R.id.hospital_recycler_address_text);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        }
    }

    public LabAdapter(List<Lab> labList
            , Context context) {
        this.labs = labList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lab_recycler_element, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The position comes from RecyclerView and stays below getItemCount, which is the list
        // size.
        final Lab lab = labs.get(position);
        holder.nameText.setText(lab.getName());
        // Always set to null here, which blanks any text a reused card held.
        holder.jobTitleText.setText(null);
        if (lab.getRate() != null) {
            holder.ratingBar.setRating(lab.getRate().floatValue());
        } else {
            // A missing rate falls back to four stars, not an empty bar.
            holder.ratingBar.setRating(4);
        }

        Double discount = lab.getDiscount();
        if (discount != null) {
            // E.g. a discount of 10.0 shows as "10.0%"; a null discount blanks the view.
            holder.discountText.setText(discount.toString() + "%");

        } else {
            holder.discountText.setText(null);
        }
        Double tax = lab.getTax();
        if (tax != null) {
            holder.taxText.setText(tax.toString());
        } else {
            holder.taxText.setText(null);
        }
        if (lab.getLocation() != null) {
            // Only the address text of the location is shown; a null location blanks the field.
            holder.addressText.setText(lab.getLocation().getAdress());
        } else {
            holder.addressText.setText(null);
        }
        if (lab.getImageUrl() != null) {
            // The thumbnail path is appended to the ApiService media base, followed by a
            // "?thumb=true" suffix.
            Picasso.get().load(new ApiService().getMediaUrl() + lab.getImageUrl() + "?thumb=true").into(holder.labImg);
        } else {
            // No path: Picasso cancels the row's earlier load and shows the placeholder.
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(holder.labImg);
        }
        // Replaces any listener from an earlier bind of this holder, so the card opens the lab at
        // the position bound last.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lab selectedLab = labs.get(position);
                if (selectedLab != null) {
                    Intent intent = new Intent(context, LabProfileActivity.class);
                    // Only the id is passed, under the key "selectedLabId".
                    intent.putExtra("selectedLabId", selectedLab.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every lab in the list; there is no cap like the one in the main news list.
        return labs.size();
    }
}
