/*
 * Holds nine display strings of a patient's health profile, read-only and with no setters, and
 * moves them as a Parcelable, including when the profile is nested inside a Patient. The Parcel
 * constructor and writeToParcel define the byte layout together, so both must keep the same order.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient's health profile (InfoActivity). All values are display texts.
 */
public class Profile implements Parcelable {
    private String merry;
    private String height;
    private String weight;
    private String drugAllergy;
    private String passMedicalHistory;
    private String familyMedicalHistory;
    private String geneticHistory;
    private String smoke;
    private String drink;

    public String getMerry() {
        return merry;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getDrugAllergy() {
        return drugAllergy;
    }

    public String getPassMedicalHistory() {
        return passMedicalHistory;
    }

    public String getFamilyMedicalHistory() {
        return familyMedicalHistory;
    }

    public String getGeneticHistory() {
        return geneticHistory;
    }

    public String getSmoke() {
        return smoke;
    }

    public String getDrink() {
        return drink;
    }

    /**
     * Nine readString calls in writeToParcel's order. Each field comes back null wherever null was
     * written, so the getters can return null.
     */
    protected Profile(Parcel in) {
        merry = in.readString();
        height = in.readString();
        weight = in.readString();
        drugAllergy = in.readString();
        passMedicalHistory = in.readString();
        familyMedicalHistory = in.readString();
        geneticHistory = in.readString();
        smoke = in.readString();
        drink = in.readString();
    }

    /**
     * This order is the layout that the constructor reads back. Adding a field means inserting it
     * at the same position on both sides, or every later string lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merry);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(drugAllergy);
        dest.writeString(passMedicalHistory);
        dest.writeString(familyMedicalHistory);
        dest.writeString(geneticHistory);
        dest.writeString(smoke);
        dest.writeString(drink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
