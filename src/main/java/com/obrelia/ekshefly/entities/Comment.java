/*
 * A comment text with its User; both read-only and null until mapped.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Comment implements Serializable {
    private String comment;
    private User user;

    public String getComment() {
        return comment;
    }

    public User getUser() {
        return user;
    }
}
