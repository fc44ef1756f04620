/*
 * Bundles up to five kinds of request (medicine, reservation, nurse, hospital and lab) in one
 * serializable holder. Nothing links or checks them, so any mix can be set, including all null.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;

public class UserRequest implements Serializable {

    /**
     * Each field starts null and stays null until its setter runs, and each getter returns the
     * stored reference itself.
     */
    private MedicineRequest medicineRequest;
    private Reservation reservation;
    private NurseRequest nurseRequest;
    private HospitalRequest hospitalRequest;
    private LabRequest labRequest;

    public MedicineRequest getMedicineRequest() {
        return medicineRequest;
    }

    public void setMedicineRequest(MedicineRequest medicineRequest) {
        this.medicineRequest = medicineRequest;
    }

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public NurseRequest getNurseRequest() {
        return nurseRequest;
    }

    public void setNurseRequest(NurseRequest nurseRequest) {
        this.nurseRequest = nurseRequest;
    }

    public HospitalRequest getHospitalRequest() {
        return hospitalRequest;
    }

    public void setHospitalRequest(HospitalRequest hospitalRequest) {
        this.hospitalRequest = hospitalRequest;
    }

    public LabRequest getLabRequest() {
        return labRequest;
    }

    public void setLabRequest(LabRequest labRequest) {
        this.labRequest = labRequest;
    }
}
