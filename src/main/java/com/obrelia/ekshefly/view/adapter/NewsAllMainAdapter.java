/*
 * Shows News items as cards with a title and the first attachment's picture, and opens the user
 * news screen when a card is tapped. The activityName passed in picks the mode: "main" caps the
 * card count at five, and any other value shows the full list. The tapped item is handed over
 * through the static ActivitiesUtilities.SelectedNews field before the activity starts.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.news.UserNewActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAllMainAdapter extends RecyclerView.Adapter<NewsAllMainAdapter.ViewHolder> {
    private List<News> newsModels;
    /**
     * Compared with "main" in getItemCount, so it must not be null.
     */
    String activityName;
    private Context context;
    private LayoutInflater mInflater;

    public NewsAllMainAdapter(Context context, List<News> newsModels, String activityName) {
        this.context = context;
        this.newsModels = newsModels;
        this.activityName = activityName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_all_news_main_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        holder.name.setText(newsModels.get(i).getTitle());
        // Only the first attachment is used, loaded with the "?thumb=true" suffix. Without one no
        // path is loaded: Picasso cancels the card's earlier load and shows the placeholder.
        if (newsModels.get(i).getAttachments() != null && newsModels.get(i).getAttachments().size() > 0) {
            Picasso.get().load(new ApiService().getMediaUrl() + newsModels.get(i).getAttachments().get(0).getImageUrl() + "?thumb=true").into(holder.photo);
        } else {
            Picasso.get().load((String) null).placeholder(R.drawable.no_image).into(holder.photo);
        }

        holder.newsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A view keeps only one click listener, so this one replaces the empty listener set just
        // above.
        holder.newsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list again at tap time and stores that item statically; this is the
                // only data the started activity receives.
                ActivitiesUtilities.SelectedNews = newsModels.get(i);
                context.startActivity(new Intent(context, UserNewActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // E.g. 8 items in "main" mode gives 5, 3 items gives 3, and 8 items in any other mode
        // gives 8; binding uses positions from zero, so only the first entries are shown.
        return activityName.equals("main")?(newsModels.size() > 5?5:newsModels.size()):newsModels.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photo;
        TextView name;
        CardView newsCardView;

        private Context context;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.news_main_name);
            photo = (ImageView) itemView.findViewById(R.id.news_main_photo);
            newsCardView = (CardView) itemView.findViewById(R.id.news_main_card);
            context = itemView.getContext();
            // The holder listens on the whole item view, but its onClick is empty; taps that reach
            // the card are handled by the listener set in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
