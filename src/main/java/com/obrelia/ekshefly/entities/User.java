/*
 * Account record: id, name, username, password, phone, birthday, image, Location and role list,
 * plus optional links to a Doctor, Pharmacy, Nurse, Shop, Hospital or Lab profile. Name, username,
 * password, phone and birthday have setters; the other fields are read-only.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class User implements Serializable {
    private Integer id;
    private String name;
    private String username;
    private String password;
    private String phone;
    private Date birthday;
    private String imageUrl;
    private Location location;
    /**
     * Each UserRole wraps a Role that carries the role name; the list may be null, and a for-each
     * over a null list throws NullPointerException.
     */
    private List<UserRole> userRoles;
    /**
     * The profile links are independent fields; the class neither requires one to be set nor
     * forbids several.
     */
    private Doctor doctor;
    private Pharmacy pharmacy;
    private Nurse nurse;
    private Shop shop;
    private Hospital hospital;
    private Lab lab;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Location getLocation() {
        return location;
    }

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Pharmacy getPharmacy() {
        return pharmacy;
    }

    public Nurse getNurse() {
        return nurse;
    }

    public Shop getShop() {
        return shop;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public Lab getLab() {
        return lab;
    }
}
