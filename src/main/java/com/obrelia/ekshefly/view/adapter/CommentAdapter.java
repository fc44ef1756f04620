/*
 * Shows comments in a RecyclerView, each row giving the author's name and the comment text from
 * comment_element. Rows are wired to the ViewHolder's own click handler, and a separate
 * ItemClickListener can be stored through setClickListener.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Comment;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<Comment> comments;


    // data is passed into the constructor
    public CommentAdapter(Context context, List<Comment> comments) {
        this.mInflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.comment_element, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Each comment must carry a user, because the name is read through getUser without a
        // check.
        holder.tvUserName.setText(comments.get(i).getUser().getName());
        holder.tvComment.setText(comments.get(i).getComment());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return comments.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvUserName;
        ImageView ivCourseImage;
        TextView tvComment;
        private Context context;

        ViewHolder(View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_comment_name);
            tvComment = itemView.findViewById(R.id.tv_comment_description);
            context = itemView.getContext();
            // The ViewHolder registers itself as the click listener once, when it is created
            // rather than at bind time, so the registration stays in place when the row is
            // recycled.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
        }
    }

    // stores the click listener
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Callback for a row tap, receiving the tapped view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
