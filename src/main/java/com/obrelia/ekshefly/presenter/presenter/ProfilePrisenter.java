/*
 * Contract for loading a given list of comments.
 */
package com.obrelia.ekshefly.presenter.presenter;

import com.obrelia.ekshefly.entities.Comment;

import java.util.ArrayList;

public interface ProfilePrisenter {
    void LoadComments(ArrayList<Comment> comments);
}
