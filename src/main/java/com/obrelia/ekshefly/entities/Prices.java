/*
 * Holds one id and five optional price amounts, one for each kind of request, accessed only
 * through plain getters and setters. Implementing Serializable lets instances be serialized, and
 * every field uses a boxed type, so any of them can be null.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class Prices  implements Serializable {
    private Integer id;
    /**
     * Boxed Double, so an unset price reads as null rather than 0, and callers that unbox it must
     * check for null first.
     */
    private Double doctorReservation;
    private Double medicineRequest;
    private Double nurseRequest;
    private Double hospitalRequest;
    private Double labRequest;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getDoctorReservation() {
        return doctorReservation;
    }

    public void setDoctorReservation(Double doctorReservation) {
        this.doctorReservation = doctorReservation;
    }

    public Double getMedicineRequest() {
        return medicineRequest;
    }

    public void setMedicineRequest(Double medicineRequest) {
        this.medicineRequest = medicineRequest;
    }

    public Double getNurseRequest() {
        return nurseRequest;
    }

    public void setNurseRequest(Double nurseRequest) {
        this.nurseRequest = nurseRequest;
    }

    public Double getHospitalRequest() {
        return hospitalRequest;
    }

    public void setHospitalRequest(Double hospitalRequest) {
        this.hospitalRequest = hospitalRequest;
    }

    public Double getLabRequest() {
        return labRequest;
    }

    public void setLabRequest(Double labRequest) {
        this.labRequest = labRequest;
    }
}
