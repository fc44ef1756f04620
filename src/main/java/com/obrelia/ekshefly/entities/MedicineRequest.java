/*
 * A medicine order: the requesting User, a pharmacyUser, phone, an image URL, Date, price, tax,
 * total, a status string and a Location. The two User references, user and pharmacyUser, can name
 * different accounts.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class MedicineRequest implements Serializable {
    private Integer id;
    private User user;
    private User pharmacyUser;
    private String phone;
    private String imageUrl;
    private Date date;
    private Double price;
    private Double tax;
    private Double total;
    private String status;
    private Location location;

    public Integer getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public User getPharmacyUser() {
        return pharmacyUser;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public Double getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores any string without a check; this class declares no status enum to compare against.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Location getLocation() {
        return location;
    }
}
