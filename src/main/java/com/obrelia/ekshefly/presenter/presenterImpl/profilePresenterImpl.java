/*
 * Fills the doctor profile's comment list by giving the activity's comment RecyclerView a vertical
 * linear layout and a new CommentAdapter over the given comments.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.support.v7.widget.LinearLayoutManager;

import com.obrelia.ekshefly.entities.Comment;
import com.obrelia.ekshefly.presenter.presenter.ProfilePrisenter;
import com.obrelia.ekshefly.view.activity.user.reservation.profile.DoctorProfileActivity;
import com.obrelia.ekshefly.view.adapter.CommentAdapter;

import java.util.ArrayList;

public class profilePresenterImpl implements ProfilePrisenter {
    DoctorProfileActivity activity;
    public profilePresenterImpl(DoctorProfileActivity activity) {
        this.activity=activity;
    }

    /**
     * Each call builds a fresh layout manager and adapter, replacing whatever the list showed
     * before.
     */
    @Override
    public void LoadComments(ArrayList<Comment> comments ) {
        activity.commentRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        CommentAdapter commentAdapter=new CommentAdapter(activity,comments);
        activity.commentRecyclerView.setAdapter(commentAdapter);
    }
}
