/*
 * Holds the doctor's data and is mostly read-only. Only avatar and workTime have setters, so those
 * two fields can be updated in place after an edit without fetching the whole user again. The
 * class is neither Parcelable nor Serializable.
 */
package io.znz.hospital.bean;

/**
 * The signed-in doctor as the server sends it (login, register, profile and the "userDetail"
 * dict). App keeps one instance; tokens are stored separately in FinalKit.
 */
public class User {
    /**
     * Two separate tokens, xAccessToken and accessToken, are only held here and never derived from
     * each other.
     */
    private String xAccessToken;
    private String rongCloudToken;
    private String accessToken;
    private String name;
    private String avatar;
    private String phone;
    private String gender;
    private String hospital;
    private Department hospitalDepart;
    private Dict doctorTitle;
    /** 0 not certified, 1 under review, 2 rejected, 3 certified. */
    private int quaState;
    /**
     * A flag kept apart from quaState. PatientFrag reads it to choose between the QR page and the
     * authentication page.
     */
    private boolean qualified;
    private String notApproveReason;
    private String qcPicture;
    private boolean bind;
    private String cityCode;
    private String pharmacyId;
    private String pharmacyName;
    private String autographUrl;
    private int patientCount;
    /**
     * Boxed so that a missing value stays null instead of reading as 0. Callers must check for
     * null before unboxing it.
     */
    private Integer integral;
    /** JSON map "t" + day + slot (0 morning, 1 afternoon, 2 night) to Boolean. */
    private String workTime;

    public String getxAccessToken() {
        return xAccessToken;
    }

    public String getRongCloudToken() {
        return rongCloudToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getHospital() {
        return hospital;
    }

    public Department getHospitalDepart() {
        return hospitalDepart;
    }

    public Dict getDoctorTitle() {
        return doctorTitle;
    }

    public int getQuaState() {
        return quaState;
    }

    public boolean isQualified() {
        return qualified;
    }

    public String getNotApproveReason() {
        return notApproveReason;
    }

    public String getQcPicture() {
        return qcPicture;
    }

    public boolean isBind() {
        return bind;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getPharmacyId() {
        return pharmacyId;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    /**
     * Never null: an absent signature reads as "".
     */
    public String getAutographUrl() {
        return autographUrl == null ? "" : autographUrl;
    }

    public int getPatientCount() {
        return patientCount;
    }

    public Integer getIntegral() {
        return integral;
    }

    /**
     * Keys are built as "t" + day + slot; for example, the afternoon slot (1) of day 2 is "t21".
     */
    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }
}
