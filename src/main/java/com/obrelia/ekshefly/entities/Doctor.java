/*
 * Doctor profile: name, job title, image URL, a Double rate, its Department and its Clinic list.
 * Clinic holds a Doctor too, so walking from doctor to clinics and back can cycle, and recursive
 * code over the graph needs a stop.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.List;

public class Doctor implements Serializable {
    private Integer id;
    private String name;
    private String jobTitle;
    private String imageUrl;
    private Double rate;
    private Department department;
    private List<Clinic> clinics;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getRate() {
        return rate;
    }

    public Department getDepartment() {
        return department;
    }

    public List<Clinic> getClinics() {
        return clinics;
    }
}
