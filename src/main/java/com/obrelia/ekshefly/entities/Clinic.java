/*
 * Clinic record: name, base price, follow and fast options each paired with its own price, a
 * reservation price and discount ratio, plus its Location, Doctor and Appointment list. Every
 * field is read-only and boxed, so any of them may be null.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.List;

public class Clinic implements Serializable {
    private Integer id;
    private String name;
    private Double price;
    private Boolean follow;
    private Double followPrice;
    private Boolean fast;
    private Double fastPrice;
    private Double reservationPrice;
    private Double reservationDiscountRatio;
    private Location location;
    private Doctor doctor;
    private List<Appointment> appointments;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Returns a Boolean, not a boolean: writing if (clinic.getFollow()) throws
     * NullPointerException when the flag is absent, while Boolean.TRUE.equals(...) treats null as
     * false.
     */
    public Boolean getFollow() {
        return follow;
    }

    public Double getFollowPrice() {
        return followPrice;
    }

    public Boolean getFast() {
        return fast;
    }

    public Double getFastPrice() {
        return fastPrice;
    }

    public Double getReservationPrice() {
        return reservationPrice;
    }

    public Double getReservationDiscountRatio() {
        return reservationDiscountRatio;
    }

    public Location getLocation() {
        return location;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }
}
