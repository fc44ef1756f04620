/*
 * A slot time with an avaliable flag; the primitive boolean reads false unless set.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class AppointmentTime implements Serializable {
    private Date time;
    private boolean avaliable;

    public Date getTime() {
        return time;
    }

    public boolean isAvaliable() {
        return avaliable;
    }
}
