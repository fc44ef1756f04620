/*
 * Lists medicine requests as rows holding the requester's name, the location's address and the
 * formatted date. onCreateViewHolder inflates the pharmacy row layout, and MyViewHolder finds its
 * views once. onBindViewHolder fills the views and sets a click listener. Unlike the other request
 * adapters in this document, a tap passes the request's fields to PharmacyRequestDetailsActivity
 * as intent extras instead of a static field, and then shows a short toast with the request's
 * phone.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.view.activity.PharmacyRequestDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class PharmacyRequestsRecieverAdapter extends RecyclerView.Adapter<PharmacyRequestsRecieverAdapter.MyViewHolder> {

    /**
     * Held by reference as passed in; both binding and the click listener read it by position.
     */
    private List<MedicineRequest> pharmacyRequests;

    Context context;

    /**
     * A 12-hour pattern with an AM/PM marker; the marker's text comes from the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    public PharmacyRequestsRecieverAdapter(List<MedicineRequest> pharmacyRequests, Context context) {
        this.pharmacyRequests = pharmacyRequests;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pharamcy_request_recycler_element_layout, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        myViewHolder.name.setText(pharmacyRequests.get(position).getUser().getName());
        // Every request needs a non-null location, because its address is read here and its
        // coordinates are read on click.
        myViewHolder.detailText.setText(pharmacyRequests.get(position).getLocation().getAdress());
        myViewHolder.dateTextView.setText(dateFormat.format(pharmacyRequests.get(position).getDate()));

        // When tapped, the listener re-reads the list using the position captured at this bind.
        myViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PharmacyRequestDetailsActivity.class);
                // These extra keys must match the ones PharmacyRequestDetailsActivity reads. The
                // date is sent as Date.toString() text, not in the row's format, and the latitude,
                // longitude and status keep their getter types.
                i.putExtra("req_img",pharmacyRequests.get(position).getImageUrl());
                i.putExtra("req_name",pharmacyRequests.get(position).getUser().getName());
                i.putExtra("req_date",pharmacyRequests.get(position).getDate().toString());
                i.putExtra("req_lat",pharmacyRequests.get(position).getLocation().getLatitude());
                i.putExtra("req_lang",pharmacyRequests.get(position).getLocation().getLangtude());
                i.putExtra("user_phone",pharmacyRequests.get(position).getPhone());
                i.putExtra("req_status",pharmacyRequests.get(position).getStatus());
                context.startActivity(i);
                // Runs right after startActivity is called, so the toast appears as the new screen
                // opens. Calling toString requires the phone to be non-null.
                Toast.makeText(context,pharmacyRequests.get(position).getPhone().toString(),Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return pharmacyRequests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name,dateTextView;
        public TextView detailText;
        public ConstraintLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            // The root layout found here receives the click listener that opens the request's
            // details.
            linearLayout = view.findViewById(R.id.pharamcy_request_recycler_element_layout);
            name = view.findViewById(R.id.request_recycler_element_name);
            dateTextView = view.findViewById(R.id.request_date);
            detailText = view.findViewById(R.id.requests_details_text);
        }
    }
}
