/*
 * Shows a user's mixed requests (medicine, doctor reservation, nurse, hospital, lab) in one list,
 * each row holding a title, a detail line and a date. onBindViewHolder checks the kinds in a fixed
 * order and uses the first non-null one to fill the row. A tap picks the matching view activity,
 * stores that request in the corresponding static field of ActivitiesUtilities, and then starts
 * the activity, which relies on that field. A request with none of these kinds gets blank texts
 * and does nothing when tapped.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.UserRequest;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.user.request.UserDoctorReservationViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserHospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserLabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserMedicineRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserNurseRequestViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.MyViewHolder> {

    /**
     * Held by reference as passed in; binding and the click listener both read it by position.
     */
    private List<UserRequest> userRequests;
    Context context;
    Bitmap[] images;


    /**
     * A 12-hour pattern with an AM/PM marker, so 14:30 shows as 02:30 with the marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");


    public RequestsAdapter(List<UserRequest> userRequests, Context context) {
        this.userRequests = userRequests;
        this.context = context;
        this.images = images;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.request_recycler_element, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final UserRequest userRequest = userRequests.get(position);

        // These start as null, so a request that matches no kind leaves all three views blank.
        String name = null;
        Date date = null;
        String detail = null;
        // Medicine request: the title is a fixed literal label. The detail is the pharmacy's name
        // once a pharmacy user is assigned, and otherwise the localized status.
        if(userRequest.getMedicineRequest()!=null){
            name = "طلب دواء";
          if(userRequest.getMedicineRequest().getPharmacyUser()!=null)
                detail = userRequest.getMedicineRequest().getPharmacyUser().getPharmacy().getName();
            else
              detail =StatusUtil.getStatus(context.getResources(),userRequest.getMedicineRequest().getStatus());

            date = userRequest.getMedicineRequest().getDate();
        }
        else if(userRequest.getReservation()!=null){
            // Reservation: the title is the doctor's name, reached through appointment, clinic and
            // doctor, so each of these must be non-null. Its status getter is getStauts.
            name = userRequest.getReservation().getAppointment().getClinic().getDoctor().getName();
            detail = StatusUtil.getStatus(context.getResources(),userRequest.getReservation().getStauts());
            date = userRequest.getReservation().getDate();

        }
        else if(userRequest.getNurseRequest()!=null){
            // Nurse: a fixed literal prefix plus one of two suffixes. The first suffix is used
            // only when the gender equals the name of NurseRequest.geneder.male; any other value
            // gets the second. getNurseGender() must be non-null.
            name = "طلب ";
            if(userRequest.getNurseRequest().getNurseGender().equals(NurseRequest.geneder.male.toString()))
                name+="ممرض";
            else
                name+="ممرضة";

            // The detail is the assigned nurse's name once there is one, and otherwise the
            // localized status.
            if(userRequest.getNurseRequest().getNurseUser()!=null)
                detail =userRequest.getNurseRequest().getNurseUser().getName();
            else
                detail = StatusUtil.getStatus(context.getResources(),userRequest.getNurseRequest().getStatus());
            // Nurse rows take their date from getCreatedDate, while every other kind uses getDate.
            date = userRequest.getNurseRequest().getCreatedDate();
        }
        else if(userRequest.getHospitalRequest()!=null){
            // Hospital and lab rows share one shape: the entity's name, the localized status and
            // the request date.
            name = userRequest.getHospitalRequest().getHospital().getName();
            detail = StatusUtil.getStatus(context.getResources(),userRequest.getHospitalRequest().getStatus());
            date = userRequest.getHospitalRequest().getDate();
        }
        else if(userRequest.getLabRequest()!=null){
            name = userRequest.getLabRequest().getLab().getName();
            detail = StatusUtil.getStatus(context.getResources(),userRequest.getLabRequest().getStatus());
            date = userRequest.getLabRequest().getDate();
        }

        // setText(null) shows an empty view, which covers requests that match no kind.
        holder.name.setText(name);
        holder.detailText.setText(detail);
        // When there is no date, the date view is cleared.
        if(date!=null)
            holder.dateTextView.setText(dateFormat.format(date));
        else
            holder.dateTextView.setText(null);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tapped, the request is fetched again using the position captured at bind
                // time.
                UserRequest selectedUserRequest = userRequests.get(position);
              if(selectedUserRequest!=null){

                  Intent intent = null;
                  // A reservation is opened here only without a medicine request, so the kinds
                  // follow the bind order.
                  if(selectedUserRequest.getMedicineRequest()==null && selectedUserRequest.getReservation()!=null){
                      intent = new Intent(context, UserDoctorReservationViewActivity.class);
                      // Each branch sets its static field before the start below, because the
                      // started activity reads the request from there.
                      ActivitiesUtilities.DoctorReservation = selectedUserRequest.getReservation();
                  }else if(selectedUserRequest.getMedicineRequest()!=null) {
                      intent = new Intent(context, UserMedicineRequestViewActivity.class);
                      ActivitiesUtilities.medicineRequest = selectedUserRequest.getMedicineRequest();
                  }
                 else if(selectedUserRequest.getNurseRequest()!=null){
                      intent = new Intent(context, UserNurseRequestViewActivity.class);
                      ActivitiesUtilities.nurseRequest = selectedUserRequest.getNurseRequest();
                  }
                  else if(selectedUserRequest.getHospitalRequest()!=null){
                      intent = new Intent(context, UserHospitalRequestViewActivity.class);
                      ActivitiesUtilities.hospitalRequest = selectedUserRequest.getHospitalRequest();
                  }
                  else if(selectedUserRequest.getLabRequest()!=null){
                      intent = new Intent(context, UserLabRequestViewActivity.class);
                      ActivitiesUtilities.labRequest = selectedUserRequest.getLabRequest();
                  }
                  // With no matching kind the intent stays null, so the tap does nothing.
                  if(intent !=null)
                  context.startActivity(intent);
              }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userRequests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView name,dateTextView;
        public TextView detailText;
        public ImageView imageView;
        public ConstraintLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            // The root layout found here gets the row's click listener in onBindViewHolder.
            linearLayout = view.findViewById(R.id.request_recycler_element_layout);
            name = view.findViewById(R.id.request_recycler_element_name);
            dateTextView = view.findViewById(R.id.request_date);
            detailText = view.findViewById(R.id.requests_details_text);
        }
    }
}
