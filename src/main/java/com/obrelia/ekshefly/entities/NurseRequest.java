/*
 * A nurse request: the requesting User and a nurseUser, patient name, phone and age, a nurseGender
 * string, a note, a createdDate kept apart from the date and time fields, tax, total, a status
 * string and a Location. Only status has a setter.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class NurseRequest implements Serializable {
    private Integer id;
    private User user;
    private User nurseUser;
    private String name;
    private String phone;
    private Integer age;
    private String nurseGender;
    private String note;
    private Date createdDate;
    private Date date;
    private Date time;
    private Double tax;
    private Double total;
    private String status;
    private Location location;

    /**
     * This enum shares the name status with the field; inside the class the field obscures it in
     * expressions, so refer to the enum as NurseRequest.status.
     */
    public enum status {requesting, accepted, rejected, timeout}

    /**
     * nurseGender is a String; geneder.female.name() gives "female" for it.
     */
    public enum geneder {male, female}

    public Integer getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public User getNurseUser() {
        return nurseUser;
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

    public String getNurseGender() {
        return nurseGender;
    }

    public String getNote() {
        return note;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getDate() {
        return date;
    }

    public Date getTime() {
        return time;
    }

    public Double getTax() {
        return tax;
    }

    public Double getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Location getLocation() {
        return location;
    }
}
