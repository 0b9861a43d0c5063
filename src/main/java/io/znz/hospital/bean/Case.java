/*
 * Holds one case record and passes it between screens as a Parcelable. The parcel constructor and
 * writeToParcel handle the eight strings in the same fixed order. A new field has to go in the
 * same place in both, or every later field shifts.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One case record of a patient. The three picture fields hold comma-separated server paths:
 * doctorAdvice (doctor's notes), prescription (bills) and medicalReport (reports).
 */
public class Case implements Parcelable {
    private String hospital;
    private String hospitalDepart;
    private String doctor;
    /** "yyyyMMdd". */
    private String hospitalTime;
    private String doctorAdvice;
    private String prescription;
    private String medicalReport;
    private String description;

    public String getHospital() {
        return hospital;
    }

    public String getHospitalDepart() {
        return hospitalDepart;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getHospitalTime() {
        return hospitalTime;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public String getPrescription() {
        return prescription;
    }

    public String getMedicalReport() {
        return medicalReport;
    }

    public String getDescription() {
        return description;
    }

    protected Case(Parcel in) {
        // The read order must match writeToParcel exactly because a Parcel stores values without
        // names; for example, swapping doctor and hospitalTime here would put the visit date into
        // the doctor field.
        hospital = in.readString();
        hospitalDepart = in.readString();
        doctor = in.readString();
        hospitalTime = in.readString();
        doctorAdvice = in.readString();
        prescription = in.readString();
        medicalReport = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospital);
        dest.writeString(hospitalDepart);
        dest.writeString(doctor);
        dest.writeString(hospitalTime);
        dest.writeString(doctorAdvice);
        dest.writeString(prescription);
        dest.writeString(medicalReport);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    public static final Creator<Case> CREATOR = new Creator<Case>() {
        @Override
        public Case createFromParcel(Parcel in) {
            return new Case(in);
        }

        @Override
        public Case[] newArray(int size) {
            // newArray lets Android allocate typed arrays when it unparcels lists of Case.
            return new Case[size];
        }
    };
}
