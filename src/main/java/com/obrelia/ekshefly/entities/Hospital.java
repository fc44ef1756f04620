/*
 * Hospital record with rate, tax and discount as boxed Doubles and a Location. HospitalRequest
 * stores its own tax, discount and total separately from these fields.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Hospital implements Serializable {
    private Integer id;
    private String name;
    private String imageUrl;
    private Double rate;
    private Double tax;
    private Double discount;
    private Location location;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getRate() {
        return rate;
    }

    public Double getTax() {
        return tax;
    }

    public Double getDiscount() {
        return discount;
    }

    public Location getLocation() {
        return location;
    }
}
