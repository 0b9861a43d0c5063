/*
 * Holds a patient record that moves between screens as a Parcelable. Most fields are read-only;
 * letter, comment and checked have setters for the index letter, the doctor's remark and a local
 * selection. getName returns the remark whenever one is set, so the sorting and name search in
 * PatientFrag both work on the text the doctor sees. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient of the doctor. Travels as "key_item"; checked is a local selection flag only.
 */
public class Patient implements Parcelable {
    private int userId;
    private String name;
    private String avatar;
    /** "male" or "female". */
    private String gender;
    private String genderName;
    private String realName;
    private String province;
    private String city;
    private String district;
    /** Index letter of the name, e.g. "Z". */
    private String letter;
    /** The doctor's remark. */
    private String comment;
    /**
     * Written into the parcel, so a selection made on one screen is still set on the copy another
     * screen receives.
     */
    private boolean checked;
    /**
     * A nested Parcelable, written with writeParcelable and read back with Profile's class loader.
     * A null profile is written as null and comes back as null.
     */
    private Profile profile;

    public Patient() {
    }

    public int getUserId() {
        return userId;
    }

    /** The doctor's remark when there is one (the patient card shows it after a change), else the name. */
    public String getName() {
        // Example: when comment is "friend", the result is "friend"; when comment is null or "",
        // the result is name. The original name stays reachable only through the parcel, because
        // there is no getter for it.
        return comment == null || comment.isEmpty() ? name : comment;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getGenderName() {
        return genderName;
    }

    public String getRealName() {
        return realName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Must follow writeToParcel's order exactly: userId, ten strings from name to comment, checked
     * as a byte, then the profile.
     */
    protected Patient(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        avatar = in.readString();
        gender = in.readString();
        genderName = in.readString();
        realName = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        letter = in.readString();
        comment = in.readString();
        checked = in.readByte() != 0;
        profile = in.readParcelable(Profile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(genderName);
        dest.writeString(realName);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(letter);
        dest.writeString(comment);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeParcelable(profile, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
