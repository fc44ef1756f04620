/*
 * Pairs a Date with its Appointment and the AppointmentTime slots on it; the getter returns the
 * stored list itself, so changes through it alter this object.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AppointmentDate implements Serializable {
    private Date date;
    private Appointment appointment;
    private List<AppointmentTime> appointmentTimes;

    public Date getDate() {
        return date;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public List<AppointmentTime> getAppointmentTimes() {
        return appointmentTimes;
    }
}
