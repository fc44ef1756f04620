/*
 * Address text, detail, governate and coordinates. Unlike most entities here, every field has a
 * setter, so a Location can be built field by field in code.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Location implements Serializable {
    private String adress;
    private String addressDetail;
    private String governate;
    /**
     * Coordinates are boxed Doubles; unboxing a null one, e.g. in new LatLng(loc.getLatitude(),
     * loc.getLangtude()), throws NullPointerException.
     */
    private Double latitude;
    private Double langtude;

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getGovernate() {
        return governate;
    }

    public void setGovernate(String governate) {
        this.governate = governate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLangtude() {
        return langtude;
    }

    public void setLangtude(Double langtude) {
        this.langtude = langtude;
    }
}
