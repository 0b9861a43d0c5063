/*
 * Serializable wrapper for one list of DBMedicineEntity. The list is stored by reference and is
 * null until set.
 */
package io.znz.hospital.db.cache.entity;

import java.io.Serializable;
import java.util.List;

public class DBMedicineObj  implements Serializable {
    private List<DBMedicineEntity> list;

    public List<DBMedicineEntity> getList() {
        return list;
    }

    public void setList(List<DBMedicineEntity> list) {
        this.list = list;
    }
}
