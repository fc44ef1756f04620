/*
 * A clinic booking: the User, patient name, phone and age, a type string, a creation date plus
 * appointment date and time, the Appointment, clinic price, tax, total and the stauts string. Only
 * stauts can change after mapping, through setStauts.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class Reservation implements Serializable {
    private Integer id;
    private User user;
    private String name;
    private String phone;
    private Integer age;
    private String type;
    private Date date;
    private Date appointmentDate;
    private Date appointmentTime;
    private Appointment appointment;
    private Double clinicPrice;
    private Double tax;
    private Double total;
    private String stauts;

    /**
     * Lists the values stauts can hold as strings; setStauts does not check against them.
     */
    public enum status {requesting, accepted, rejected, timeout}

    /**
     * type is a String; types.follow.name() gives "follow".
     */
    public enum types {normal, follow, fast}

    public Integer getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getAge() {
        return age;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Date getAppointmentDate() {
        return appointmentDate;
    }

    public Date getAppointmentTime() {
        return appointmentTime;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public Double getClinicPrice() {
        return clinicPrice;
    }

    public Double getTax() {
        return tax;
    }

    public Double getTotal() {
        return total;
    }

    public String getStauts() {
        return stauts;
    }

    public void setStauts(String stauts) {
        this.stauts = stauts;
    }
}
