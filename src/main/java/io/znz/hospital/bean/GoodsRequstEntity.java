package io.znz.hospital.bean;

import java.util.List;

/**
 * The goods of an order request, sent as JSON {"list":[{"id":..,"count":..}]}.
 */
public class GoodsRequstEntity {
    private List<GoodsEntity> list;

    public GoodsRequstEntity() {
    }

    public void setList(List<GoodsEntity> list) {
        this.list = list;
    }
}
