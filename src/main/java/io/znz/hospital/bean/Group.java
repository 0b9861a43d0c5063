/*
 * Keeps one patient group's id, name and member count read-only, and carries it between Android
 * components as a Parcelable, so writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient group of the doctor; count is the number of members.
 */
public class Group implements Parcelable {
    private int id;
    private String name;
    private int count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads id, name and then count, in the order writeToParcel writes them. Reordering either
     * side shifts every later field to the wrong slot.
     */
    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
