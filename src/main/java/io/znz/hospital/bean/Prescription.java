/*
 * Holds a prescription template with three lists of Medicine and carries them across a Parcel as
 * typed lists built from Medicine.CREATOR. The getters hand out the field lists themselves, so a
 * caller that edits a returned list changes this template.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A prescription template. The detail call fills medicines, and lists medicines that are
 * delisted (lockedGood) or short of stock (stockLessGood).
 */
public class Prescription implements Parcelable {
    private int id;
    private String name;
    private List<Medicine> medicines;
    private List<Medicine> lockedGood;
    private List<Medicine> stockLessGood;

    /**
     * Leaves all three lists null until they are filled, so callers must handle null lists.
     */
    public Prescription() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Medicine> getMedicines() {
        return medicines;
    }

    public List<Medicine> getLockedGood() {
        return lockedGood;
    }

    public List<Medicine> getStockLessGood() {
        return stockLessGood;
    }

    protected Prescription(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a missing list
        // stays null after the round trip instead of becoming empty.
        medicines = in.createTypedArrayList(Medicine.CREATOR);
        lockedGood = in.createTypedArrayList(Medicine.CREATOR);
        stockLessGood = in.createTypedArrayList(Medicine.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(medicines);
        dest.writeTypedList(lockedGood);
        dest.writeTypedList(stockLessGood);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };
}
