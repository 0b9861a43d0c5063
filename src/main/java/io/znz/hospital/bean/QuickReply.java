/*
 * Holds a saved reply's id and text and carries them as a Parcelable, id first and then content;
 * only content has a getter.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved quick reply of the doctor; returned as "key_result" by QuickReplyActivity.
 */
public class QuickReply implements Parcelable {
    private int id;
    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Reads id before content, matching writeToParcel. The id is carried along even though no
     * getter exposes it.
     */
    protected QuickReply(Parcel in) {
        id = in.readInt();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuickReply> CREATOR = new Creator<QuickReply>() {
        @Override
        public QuickReply createFromParcel(Parcel in) {
            return new QuickReply(in);
        }

        @Override
        public QuickReply[] newArray(int size) {
            return new QuickReply[size];
        }
    };
}
