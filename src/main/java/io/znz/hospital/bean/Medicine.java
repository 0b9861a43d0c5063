/*
 * Holds a mutable medicine with a getter and a setter for each field, and carries it in two ways:
 * as a Parcelable between Android components and through Java serialization, which
 * DBMedicineEntity inherits for the file cache. The no-arg constructor leaves every field at its
 * default except amount, which starts at 1. The Parcel constructor and writeToParcel are a matched
 * pair: both walk the same fixed field order, so a field added to one must be added at the same
 * position in the other.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A medicine (goods) of the catalogue, a template or the cart. amount is the chosen count
 * (1..99); medType1Code is "chufang" (Rx) or "feichufang" (OTC); agencyGood marks goods of the
 * doctor's agency.
 */
public class Medicine implements Parcelable, Serializable {
    /**
     * Pins the serialization version of stored objects. If it changes, Java serialization rejects
     * objects written under the old value, and ACache.getAsObject then returns null for them.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * The 1 only applies to objects built with the no-arg constructor; the Parcel constructor
     * replaces it with the written value. setAmount stores whatever it is given, without clamping.
     */
    private int amount = 1;
    private String name;
    private String guige;
    private String enterprise;
    private String pic;
    private String medType1Code;
    private String addTitle;
    private String showPrice;
    /**
     * price is the number and showPrice a separate display string; nothing in this class derives
     * one from the other, so a setter call changes only its own field.
     */
    private double price;
    private boolean agencyMedicine;
    private boolean agencyGood;

    public Medicine() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMedType1Code() {
        return medType1Code;
    }

    public void setMedType1Code(String medType1Code) {
        this.medType1Code = medType1Code;
    }

    public String getAddTitle() {
        return addTitle;
    }

    public void setAddTitle(String addTitle) {
        this.addTitle = addTitle;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isAgencyMedicine() {
        return agencyMedicine;
    }

    public void setAgencyMedicine(boolean agencyMedicine) {
        this.agencyMedicine = agencyMedicine;
    }

    public boolean isAgencyGood() {
        return agencyGood;
    }

    public void setAgencyGood(boolean agencyGood) {
        this.agencyGood = agencyGood;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two ints, seven strings,
     * one double, then the two flags as single bytes.
     */
    protected Medicine(Parcel in) {
        id = in.readInt();
        amount = in.readInt();
        name = in.readString();
        guige = in.readString();
        enterprise = in.readString();
        pic = in.readString();
        medType1Code = in.readString();
        addTitle = in.readString();
        showPrice = in.readString();
        price = in.readDouble();
        // A boolean travels as one byte, 1 for true and 0 for false; on reading, any non-zero byte
        // counts as true.
        agencyMedicine = in.readByte() != 0;
        agencyGood = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(amount);
        dest.writeString(name);
        dest.writeString(guige);
        dest.writeString(enterprise);
        dest.writeString(pic);
        dest.writeString(medType1Code);
        dest.writeString(addTitle);
        dest.writeString(showPrice);
        dest.writeDouble(price);
        dest.writeByte((byte) (agencyMedicine ? 1 : 0));
        dest.writeByte((byte) (agencyGood ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Medicine> CREATOR = new Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };
}
