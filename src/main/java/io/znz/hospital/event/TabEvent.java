/*
 * Event holding one int index, fixed at construction and not range-checked.
 */
package io.znz.hospital.event;

public class TabEvent {

    int index;

    public TabEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
