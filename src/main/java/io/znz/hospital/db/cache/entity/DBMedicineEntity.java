package io.znz.hospital.db.cache.entity;

import java.io.Serializable;

/**
 * A cart line of the direct-prescribing cart, a copy of the Medicine it was added from.
 */
public class DBMedicineEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int amount;
    private String name;
    private String guige;
    private String enterprise;
    private String pic;
    private String medType1Code;
    private String addTitle;
    private String showPrice;
    private double price;
    private boolean agencyMedicine;
    private boolean agencyGood;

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
}
