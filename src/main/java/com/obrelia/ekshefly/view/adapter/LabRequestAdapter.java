/*
 * Lists LabRequest entries with the requester's name, photo, formatted request time and localized
 * status, and opens the lab request screen on tap. onBindViewHolder pulls each value from the
 * request at the position, and StatusUtil turns the status into display text via the Resources
 * captured in the constructor. The chosen request is not put in the Intent. It is stored in the
 * static ActivitiesUtilities.labRequest field just before the activity starts, so the row tapped
 * last is the one that screen sees.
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
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.lab.requests.LabRequestViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class LabRequestAdapter extends RecyclerView.Adapter<LabRequestAdapter.MyViewHolder> {

    /**
     * Day/month/year with a 12-hour clock and an AM/PM marker, e.g. 21:30 shows as "09:30 PM"
     * after the date in an English locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    SimpleDateFormat dateFormatOnly = new SimpleDateFormat("yyyy/MM/dd");

    private List<LabRequest> labRequests;
    Context context;
    Resources resources;
    DateUtil dateUtil;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout linearLayout;
        public TextView name, dateTextView, detailText, statusTextView;
        public CircleImageView userImage;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = (ConstraintLayout) view.findViewById(R.id.doctor_requests_element_layout);
            name = (TextView) view.findViewById(R.id.request_recycler_element_name);
            dateTextView = (TextView) view.findViewById(R.id.request_date);
            detailText = (TextView) view.findViewById(R.id.requests_details_text);
            userImage = (CircleImageView) view.findViewById(R.id.doctor_requests_user_image);
            statusTextView = (TextView) view.findViewById(R.id.doctor_requests_status_text);
        }
    }

    public LabRequestAdapter(List<LabRequest> labRequestList
            , Context context) {
        this.labRequests = labRequestList;
        this.context = context;
        // Kept for the status lookup in each bind.
        this.resources = context.getResources();
        this.dateUtil = new DateUtil(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lab_requests_element_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final LabRequest labRequest = labRequests.get(position);
        // Every request needs a non-null user here, since its name and image path are read without
        // checks.
        holder.name.setText(labRequest.getUser().getName());
        holder.dateTextView.setText(dateFormat.format(labRequest.getDate()));
        holder.statusTextView.setText(StatusUtil.getStatus(resources, labRequest.getStatus()));

        if (labRequests.get(position).getUser().getImageUrl() != null) {
            // Builds the media base + image path + "?thumb=true" and loads the result into the
            // round image view.
            Picasso.get().load(new ApiService().getMediaUrl() + labRequests.get(position).getUser().getImageUrl() + "?thumb=true").into(holder.userImage);

        } else {
            // No path: Picasso cancels the row's earlier load and shows the placeholder.
            Picasso.get().load((String) null).placeholder(R.drawable.sign_person).into(holder.userImage);
        }
        // Attached on each bind, replacing the listener from the holder's previous row.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, LabRequestViewActivity.class);
                // Must be assigned before startActivity, because the Intent itself carries no
                // data.
                ActivitiesUtilities.labRequest = labRequest;
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labRequests.size();
    }
}
