/*
 * Event carrying one Medicine, set at construction and only read afterwards. It has no setter.
 */
package io.znz.hospital.event;

import io.znz.hospital.bean.Medicine;

public class DelMedicineFromPrescriptionEvent {

    private Medicine medicine;

    public DelMedicineFromPrescriptionEvent(Medicine medicine) {
        this.medicine = medicine;
    }

    public Medicine getMedicine() {
        return medicine;
    }
}
