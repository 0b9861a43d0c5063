// Stand-in for the receipt-printer module's goods line, not the real library.
package com.ysh.rn.printet.entity;

import java.io.Serializable;

/**
 * One goods line of a receipt.
 */
public class GoodsEntity implements Serializable {
    private int count;
    private String name;
    private String price;
    private boolean price_show;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isPrice_show() {
        return price_show;
    }

    public void setPrice_show(boolean price_show) {
        this.price_show = price_show;
    }
}
