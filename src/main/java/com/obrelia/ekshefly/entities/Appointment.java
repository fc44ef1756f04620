/*
 * One clinic time slot: a day number, opening and closing Dates and the owning Clinic, all
 * read-only and null until mapped. Its Clinic may list this Appointment back, so the graph can
 * loop.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class Appointment implements Serializable {
    private Integer id;
    private Integer day;
    private Date openTime;
    private Date endTime;
    private Clinic clinic;

    public Integer getId() {
        return id;
    }

    public Integer getDay() {
        return day;
    }

    public Date getOpenTime() {
        return openTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Clinic getClinic() {
        return clinic;
    }
}
