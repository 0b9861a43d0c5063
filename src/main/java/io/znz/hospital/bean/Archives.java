/*
 * Wraps one Case so it can be passed between screens as a Parcelable. The Case is written as a
 * nested parcelable and read back with Case's class loader, so both directions go through
 * Case.CREATOR.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a patient's case archive; the details are in its Case.
 */
public class Archives implements Parcelable {
    /**
     * Can be null; ArchivesAdapter checks for that before reading it.
     */
    private Case patientCase;

    public Case getPatientCase() {
        return patientCase;
    }

    protected Archives(Parcel in) {
        patientCase = in.readParcelable(Case.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(patientCase, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Archives> CREATOR = new Creator<Archives>() {
        @Override
        public Archives createFromParcel(Parcel in) {
            return new Archives(in);
        }

        @Override
        public Archives[] newArray(int size) {
            return new Archives[size];
        }
    };
}
