/*
 * Shows nurse requests as rows holding the requester's name, phone, formatted date, localized
 * status and circular avatar. onCreateViewHolder inflates the shared doctor-requests row layout,
 * and MyViewHolder looks up its views once. onBindViewHolder then fills them from the request at
 * each position. The Resources are taken once from the constructor's context and passed to
 * StatusUtil, which turns a status into text. A tap stores the request in the static
 * ActivitiesUtilities.nurseRequest before starting NurseRequestViewActivity, which relies on that
 * field being set.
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
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.nurse.requests.NurseRequestViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class NurseRequestsAdapter extends RecyclerView.Adapter<NurseRequestsAdapter.MyViewHolder> {

    /**
     * Held by reference as passed in; its size is the row count.
     */
    private List<NurseRequest> nurseRequests;
    /**
     * The pattern uses a 12-hour clock with an AM/PM marker, so 14:30 prints as 02:30 followed by
     * the marker. With no locale given, the default locale decides the marker's text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    Context context;
    Resources resources;
    public NurseRequestsAdapter(List<NurseRequest> nurseRequests,Context context) {
        this.nurseRequests = nurseRequests;
        this.context = context;
        // The context must be non-null. Its Resources are cached here for every status lookup in
        // onBindViewHolder.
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
        // Captured as final so that the click listener below hands over the same object that was
        // bound to this row.
        final NurseRequest nurseRequest = nurseRequests.get(i);

        // Every request must have a user, because getUser() is dereferenced here and below without
        // a check.
        myViewHolder.name.setText(nurseRequest.getUser().getName());
        myViewHolder.detailText.setText(nurseRequest.getUser().getPhone());
        myViewHolder.dateTextView.setText(dateFormat.format(nurseRequest.getDate()));
        // StatusUtil maps the raw status to display text using the cached Resources.
        myViewHolder.statusTextView.setText(StatusUtil.getStatus(resources,nurseRequest.getStatus()));

        // A user with no image URL loads no path: Picasso cancels the row's earlier load and shows
        // the placeholder.
        if (nurseRequests.get(i).getUser().getImageUrl() != null) {
            // The avatar URL is the media URL, then the user's image path, then "?thumb=true".
            Picasso.get().load(new ApiService().getMediaUrl() + nurseRequest.getUser().getImageUrl() + "?thumb=true")
                    .into(myViewHolder.userImage);
        } else {
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(myViewHolder.userImage);
        }

        myViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,NurseRequestViewActivity.class);
                // Set before startActivity so that the new activity finds the request in the
                // static field.
                ActivitiesUtilities.nurseRequest = nurseRequest;
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return nurseRequests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name,dateTextView,statusTextView;
        public TextView detailText;
        public ConstraintLayout linearLayout;
        public CircleImageView userImage;

        public MyViewHolder(View view) {
            super(view);
            // The row's root layout receives the click listener, so a tap anywhere on the row
            // opens the request.
            linearLayout = view.findViewById(R.id.doctor_requests_element_layout);
            name = view.findViewById(R.id.request_recycler_element_name);
            dateTextView = view.findViewById(R.id.request_date);
            detailText = view.findViewById(R.id.requests_details_text);
            userImage = view.findViewById(R.id.doctor_requests_user_image);
            statusTextView = view.findViewById(R.id.doctor_requests_status_text);
        }
    }
}
