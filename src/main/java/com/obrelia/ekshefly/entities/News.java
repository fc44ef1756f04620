/*
 * A news item with title, body, creation and expiration Dates, an accepted flag, its User and
 * attachments. accepted is a primitive boolean, so it reads false unless set, while the
 * attachments list stays null, not empty, when absent.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class News implements Serializable {
    private String title;
    private String body;
    private Date creationDate;
    private Date expirationDate;
    private boolean accepted;
    private User user;
    private List<Attachment> attachments;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public User getUser() {
        return user;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
