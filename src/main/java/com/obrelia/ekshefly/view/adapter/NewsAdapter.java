/*
 * Lists News items as status rows: title, an expiry line, the creation time, an
 * accepted-or-pending status and the first attachment's thumbnail. Binding formats both dates with
 * one 12-hour SimpleDateFormat. It maps the boolean acceptance flag onto the Reservation status
 * names, so StatusUtil supplies the same labels used for reservations. Rows reuse the request-row
 * view ids, so news_element_layout must declare them all. Tapping a row runs an empty listener, so
 * nothing opens.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
    /**
     * One format serves both dates, e.g. 18:45 shows as "06:45 PM" after the day, month and year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    private List<News> newss;
    Context context;
    Resources resources;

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

    public NewsAdapter(List<News> newsList, Context context) {
        this.newss = newsList;
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_element_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final News news = newss.get(position);
        holder.name.setText(news.getTitle());
        // A fixed label followed by the formatted expiration date, written into the detail line.
        String details = "انتهاء: ";
        details += dateFormat.format(news.getExpirationDate());
        holder.detailText.setText(details);

        // getCreationDate() and getExpirationDate() are formatted without null checks, so each
        // news item needs both.
        holder.dateTextView.setText(dateFormat.format(news.getCreationDate()));
        holder.statusTextView.setText(StatusUtil.getStatus(resources,
                news.isAccepted() ? Reservation.status.accepted.toString() :
                        Reservation.status.requesting.toString()));

        // Only the first attachment is used as the thumbnail. With null or empty attachments no
        // path is loaded: Picasso cancels the row's earlier load and shows the placeholder.
        if (news.getAttachments() != null && !news.getAttachments().isEmpty()) {
            // The first attachment's image path goes between the media base and "?thumb=true".
            Picasso.get().load(new ApiService().getMediaUrl() + news.getAttachments().get(0).getImageUrl() + "?thumb=true").into(holder.userImage);
        } else {
            // The no_image drawable is the placeholder here, unlike the person icon used for user
            // rows.
            Picasso.get().load((String) null).placeholder(R.drawable.no_image).into(holder.userImage);
        }
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return newss.size();
    }
}
