package io.znz.hospital.bean;

import java.util.List;

/**
 * The answer to sending a template to a patient: the new prescription's id and name, and one
 * readable line per medicine.
 */
public class TempResult {
    private int id;
    private String name;
    private List<String> medicineList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getMedicineList() {
        return medicineList;
    }
}
