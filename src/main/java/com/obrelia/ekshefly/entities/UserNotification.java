/*
 * Wraps one Notification, read-only and null until mapped.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class UserNotification implements Serializable {
    private Notification notification;

    public Notification getNotification() {
        return notification;
    }
}
