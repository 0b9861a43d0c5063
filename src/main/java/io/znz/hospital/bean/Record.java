/*
 * Keeps a read-only treatment record with no setters. Because it is neither Parcelable nor
 * Serializable, it cannot be put into an Intent extra as it stands.
 */
package io.znz.hospital.bean;

/**
 * A treatment record of a patient; pic holds comma-separated server paths.
 */
public class Record {
    /** Epoch milliseconds. */
    private long createDate;
    private String hospital;
    private String hospitalDepart;
    private String description;
    private String doctorName;
    /**
     * For example, "a.jpg,b.jpg" names two images.
     */
    private String pic;

    public long getCreateDate() {
        return createDate;
    }

    public String getHospital() {
        return hospital;
    }

    public String getHospitalDepart() {
        return hospitalDepart;
    }

    public String getDescription() {
        return description;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPic() {
        return pic;
    }
}
