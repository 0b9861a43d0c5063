package io.znz.hospital.bean;

/**
 * A pharmacy the doctor can be bound to; shown by its name.
 */
public class DrugstoreEntity {
    private String pharmacyId;
    private String pharmacyName;

    public DrugstoreEntity() {
    }

    public String getPharmacyId() {
        return pharmacyId;
    }

    public void setPharmacyId(String pharmacyId) {
        this.pharmacyId = pharmacyId;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    @Override
    public String toString() {
        return pharmacyName;
    }
}
