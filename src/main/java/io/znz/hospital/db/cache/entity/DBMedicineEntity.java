package io.znz.hospital.db.cache.entity;

import io.znz.hospital.bean.Medicine;

import java.io.Serializable;

/**
 * A cart entry kept in ACache (inside DBMedicineObj): the fields of the medicine it was made from.
 */
public class DBMedicineEntity extends Medicine implements Serializable {
    private static final long serialVersionUID = 1L;
}
