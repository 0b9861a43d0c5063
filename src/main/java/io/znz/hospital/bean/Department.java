/*
 * Department is parcelable so a selection can be passed between screens. The parcel carries name,
 * code and the checked flag in that order, with the flag stored as one byte.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hospital department. Top-level departments are built locally from the dict's keys (name
 * only); sub-departments come from the server with their code. Shown by its name.
 */
public class Department implements Parcelable {
    private String name;
    private String code;
    /**
     * Selection state for the list. DepartmentAdapter reads it to highlight the row, and it is
     * parcelled too, so a passed department keeps its highlight.
     */
    private boolean checked;

    public Department(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name;
    }

    protected Department(Parcel in) {
        name = in.readString();
        code = in.readString();
        // Any non-zero byte reads back as true; writeToParcel only writes 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
