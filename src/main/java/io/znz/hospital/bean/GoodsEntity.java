package io.znz.hospital.bean;

/**
 * One line of an order request: medicine id and count (written to JSON only).
 */
public class GoodsEntity {
    private int id;
    private int count;

    public GoodsEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
