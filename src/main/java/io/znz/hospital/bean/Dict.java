/*
 * Carries a code/value dictionary entry and passes it between screens as a Parcelable. The picker
 * columns use toString for the row text and the checked flag for the highlight. The parcel
 * constructor and writeToParcel move the six strings and then the checked byte in one fixed order,
 * and the two must stay in step.
 */
package io.znz.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code/value pair from the server's dictionaries (gender, titles, provinces, cities,
 * districts, hospitals). A hospital also carries the codes of its region. Shown by its value.
 */
public class Dict implements Parcelable {
    private String code;
    private String value;
    private String dictType;
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private boolean checked;

    /**
     * Builds an empty entry to be filled through the setters; every field stays null and checked
     * stays false until set.
     */
    public Dict() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDictType() {
        return dictType;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Returns value, which can be null, so a Dict built without setValue shows no text in
        // HospitalAdapter.
        return value;
    }

    protected Dict(Parcel in) {
        code = in.readString();
        value = in.readString();
        dictType = in.readString();
        provinceCode = in.readString();
        cityCode = in.readString();
        districtCode = in.readString();
        // A non-zero byte becomes true; the writer stores checked as 1 or 0 as the last item of
        // the parcel.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(value);
        dest.writeString(dictType);
        dest.writeString(provinceCode);
        dest.writeString(cityCode);
        dest.writeString(districtCode);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The flag is 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<Dict> CREATOR = new Creator<Dict>() {
        @Override
        public Dict createFromParcel(Parcel in) {
            return new Dict(in);
        }

        @Override
        public Dict[] newArray(int size) {
            return new Dict[size];
        }
    };
}
