package com.obrelia.ekshefly.entities;

import java.io.Serializable;

/**
 * Our custom Role Type, each holding the value of its Type.
 */

public enum RoleTypes implements Serializable {

    ADMIN("ADMIN"),
    ENDUSER("END_USER"),
    DOCTOR("DOCTOR"),
    DOCTOR_CASHER("DOCTOR_CASHER"),
    PHARAMCY_DRIVARY("PHARAMCY_DRIVARY"),
    PHARAMCY_CASHER("PHARAMCY_CASHER"),
    PHARAMCY("PHARAMCY_CASHER"),
    NURSE("NURSE"),
    SHOP("SHOP");

    /**
     * This is the string each constant carries. It can differ from the constant's name, as ENDUSER
     * carries END_USER.
     */
    String type;

     RoleTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
