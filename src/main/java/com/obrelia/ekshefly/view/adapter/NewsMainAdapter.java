/*
 * Binds a list of News items to cards in a RecyclerView, each card showing a title and a rounded
 * thumbnail of the item's first attachment. onCreateViewHolder inflates the card layout, and the
 * ViewHolder looks up its views and preloads a placeholder bitmap; onBindViewHolder then fills
 * those views for each position. A tap on a card stores the item in the static
 * ActivitiesUtilities.SelectedNews and then starts UserNewActivity, so the item travels through
 * that shared field and not through the intent. The activityName given to the constructor decides
 * whether the list is capped at five rows.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.news.UserNewActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsMainAdapter extends RecyclerView.Adapter<NewsMainAdapter.ViewHolder> {


    /**
     * Held by reference as passed in; every count and bind reads it directly.
     */
    private List<News> newsModels;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Compared with "main" in getItemCount by calling equals on it, so it must not be null.
     */
    String activityName;

    public NewsMainAdapter(Context context, List<News> newsModels, String activityName) {
        this.context = context;
        this.newsModels = newsModels;
        this.activityName = activityName;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_news_main_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        viewHolder.name.setText(newsModels.get(i).getTitle());

        // Only the first attachment is shown, as a thumbnail. With a null or empty attachment list
        // no path is loaded: Picasso cancels the card's earlier load and shows the placeholder.
        if(newsModels.get(i).getAttachments()!=null && newsModels.get(i).getAttachments().size()>0){
            // The URL is the API base URL, then "/media", then the attachment's image path, then
            // the query thumb=true; a path "/a.jpg" gives base + "/media/a.jpg?thumb=true".
            Picasso.get().load(new ApiService().getBaseUrl()+"/media"+newsModels.get(i).getAttachments().get(0).getImageUrl() +"?thumb=true")
                    .into(viewHolder.photo);
        }
        else
            Picasso.get().load((String) null).placeholder(R.drawable.no_image).into(viewHolder.photo);

        viewHolder.newsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read again at click time using the position captured at this bind.
                // The static field must be set before startActivity, because the started activity
                // reads it from there.
                ActivitiesUtilities.SelectedNews = newsModels.get(i);
                context.startActivity(new Intent(context, UserNewActivity.class));
            }
        });

    }

    // The main screen shows at most five news items
    @Override
    public int getItemCount() {
        // With activityName "main", 8 news give 5 rows and 3 news give 3 rows; any other name
        // shows every item.
        int n;
        if(activityName.equals("main")) {
            if (newsModels.size() <= 5)
                n = newsModels.size();
            else
                n = 5;
        }
        else
            n = newsModels.size();

        return n;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView name;
        RoundedImageView photo;
        private Context context;
        CardView newsCardView;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.news_main_name);
            photo = (RoundedImageView) itemView.findViewById(R.id.news_main_photo);
            context = itemView.getContext();

            // The placeholder is set when the holder is created, and again on each bind of a news
            // item without attachments.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
            photo.setImageBitmap(bitmap);

            newsCardView = (CardView) itemView.findViewById(R.id.news_main_card);
            // Taps that reach this listener do nothing, because onClick below is empty; the
            // navigation is set on newsCardView in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }


    }
}
