/*
 * A titled, dated message with six optional links, one per source type: News, MedicineRequest,
 * NurseRequest, Reservation, HospitalRequest or LabRequest. Nothing here enforces that exactly one
 * is set, so readers should null-check each getter.
 */
package com.obrelia.ekshefly.entities;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable {
    private String title;
    private String body;
    private Date date;
    private News news;
    private MedicineRequest medicineRequest;
    private NurseRequest nurseRequest;
    private Reservation reservation;
    private HospitalRequest hospitalRequest;
    private LabRequest labRequest;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return date;
    }

    public News getNews() {
        return news;
    }

    public MedicineRequest getMedicineRequest() {
        return medicineRequest;
    }

    public NurseRequest getNurseRequest() {
        return nurseRequest;
    }

    public Reservation getReservation() {
        return reservation;
    }

    public HospitalRequest getHospitalRequest() {
        return hospitalRequest;
    }

    public LabRequest getLabRequest() {
        return labRequest;
    }
}
