/*
 * A user's request to a Hospital: patient name, phone, age and note, a request Date, price, tax,
 * discount, total and a status string. Only status can be changed after mapping; every other field
 * is read-only.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class HospitalRequest implements Serializable {
    private Integer id;
    private User user;
    private Hospital hospital;
    private String name;
    private String phone;
    private Integer age;
    private String note;
    private Date date;
    private Double price;
    private Double tax;
    private Double discount;
    private Double total;
    private String status;

    /**
     * Names the status values while the field stays a String: setStatus(Statuses.accepted.name())
     * stores "accepted", and setStatus accepts any other text without a check.
     */
    public enum Statuses {requesting, accepted, rejected, timeout}

    public Integer getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Hospital getHospital() {
        return hospital;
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

    public String getNote() {
        return note;
    }

    public Date getDate() {
        return date;
    }

    public Double getPrice() {
        return price;
    }

    public Double getTax() {
        return tax;
    }

    public Double getDiscount() {
        return discount;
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
}
