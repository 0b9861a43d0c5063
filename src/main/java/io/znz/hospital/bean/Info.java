/*
 * Holds several lists of Dict, Banner, QuickReply and String values, a map from string keys to
 * Department lists, a User and a QR code string. Each field has one getter and one setter that
 * store and return the reference as given, with no copying, defaults or null checks. A field is
 * null until its setter is called.
 */
package io.znz.hospital.bean;

import java.util.List;
import java.util.Map;

public class Info {
    private List<Dict> doctorTitle;

    private List<Dict> gender;

    private List<Dict> provinces;

    private List<Banner> banner;

    private List<String> productType;

    private List<QuickReply> quickReply;

    /**
     * Each string key maps to its own list of Department. The getter returns this same map, so
     * changes a caller makes to it or to its lists are seen through this object.
     */
    private Map<String, List<Department>> hospitalDepart;

    private User userDetail;

    /**
     * Plain string with no format check; it stays null until setMyQRCode runs.
     */
    private String myQRCode;

    public List<Dict> getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(List<Dict> doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public List<Dict> getGender() {
        return gender;
    }

    public void setGender(List<Dict> gender) {
        this.gender = gender;
    }

    public List<Dict> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Dict> provinces) {
        this.provinces = provinces;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public List<String> getProductType() {
        return productType;
    }

    public void setProductType(List<String> productType) {
        this.productType = productType;
    }

    public List<QuickReply> getQuickReply() {
        return quickReply;
    }

    public void setQuickReply(List<QuickReply> quickReply) {
        this.quickReply = quickReply;
    }

    public Map<String, List<Department>> getHospitalDepart() {
        return hospitalDepart;
    }

    public void setHospitalDepart(Map<String, List<Department>> hospitalDepart) {
        this.hospitalDepart = hospitalDepart;
    }

    public User getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(User userDetail) {
        this.userDetail = userDetail;
    }

    public String getMyQRCode() {
        return myQRCode;
    }

    public void setMyQRCode(String myQRCode) {
        this.myQRCode = myQRCode;
    }
}
