/*
 * Shows medicine requests to a pharmacy as rows holding the requester's name, phone, formatted
 * date, localized status and circular avatar. It reuses the doctor-requests row layout and view
 * ids. onCreateViewHolder inflates that layout, MyViewHolder finds the views once, and
 * onBindViewHolder fills them for each position. The status text comes from StatusUtil, using
 * Resources cached from the constructor's context. A tap stores the request in the static
 * ActivitiesUtilities.medicineRequest before starting PharamcyRequestViewActivity, which reads the
 * request from that field.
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
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharamcyRequestViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class PharamcyRequestsAdapter extends RecyclerView.Adapter<PharamcyRequestsAdapter.MyViewHolder> {

    /**
     * Held by reference as passed in; the row count is its size.
     */
    private List<MedicineRequest> medicineRequests;
    /**
     * A 12-hour pattern with an AM/PM marker, so 09:05 in the evening prints as 09:05 with the PM
     * marker; the marker's text follows the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    Context context;
    Resources resources;
    public PharamcyRequestsAdapter(List<MedicineRequest> medicineRequests,Context context) {
        this.medicineRequests = medicineRequests;
        this.context = context;
        // The context must be non-null. Its Resources are looked up once here and reused for every
        // status line.
        resources = context.getResources();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.doctor_requests_element_layout, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Final so the click listener passes on exactly the request bound to this row.
        final MedicineRequest medicineRequest = medicineRequests.get(i);

        // Each request must carry a user; the name and phone are read from it without a null
        // check.
        myViewHolder.name.setText(medicineRequest.getUser().getName());
        myViewHolder.detailText.setText(medicineRequest.getUser().getPhone());
        myViewHolder.dateTextView.setText(dateFormat.format(medicineRequest.getDate()));
        // The raw status becomes display text through StatusUtil and the cached Resources.
        myViewHolder.statusTextView.setText(StatusUtil.getStatus(resources,medicineRequest.getStatus()));

        // A user with no image URL loads no path: Picasso cancels the row's earlier load and shows
        // the placeholder.
        if (medicineRequests.get(i).getUser().getImageUrl() != null) {
            // The avatar is loaded from the media URL joined with the user's image path, with
            // "?thumb=true" appended.
            Picasso.get().load(new ApiService().getMediaUrl() + medicineRequest.getUser().getImageUrl() + "?thumb=true")
                    .into(myViewHolder.userImage);
        } else {
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(myViewHolder.userImage);
        }

        myViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,PharamcyRequestViewActivity.class);
                // Must come before startActivity, since PharamcyRequestViewActivity takes the
                // request from this static field.
                ActivitiesUtilities.medicineRequest = medicineRequest;
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return medicineRequests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name,dateTextView,statusTextView;
        public TextView detailText;
        public ConstraintLayout linearLayout;
        public CircleImageView userImage;

        public MyViewHolder(View view) {
            super(view);
            // Ids come from the shared doctor-requests layout that onCreateViewHolder inflates;
            // the root gets the row's click listener.
            linearLayout = view.findViewById(R.id.doctor_requests_element_layout);
            name = view.findViewById(R.id.request_recycler_element_name);
            dateTextView = view.findViewById(R.id.request_date);
            detailText = view.findViewById(R.id.requests_details_text);
            userImage = view.findViewById(R.id.doctor_requests_user_image);
            statusTextView = view.findViewById(R.id.doctor_requests_status_text);
        }
    }
}
