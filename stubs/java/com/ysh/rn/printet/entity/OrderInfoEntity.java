// Stand-in for the receipt-printer module's order entity, not the real library.
package com.ysh.rn.printet.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a printed receipt shows. erwema_coder and order_number_code are image file paths (the
 * order's QR code and its order-number barcode); all_pirce is null when the price is hidden.
 */
public class OrderInfoEntity implements Serializable {
    private List<GoodsEntity> list = new ArrayList<>();
    private String title;
    private String name;
    private String explain;
    private String order_number;
    private String order_number_code;
    private String orderTime;
    private String sort;
    private boolean isRes;
    private String all_pirce;
    private String medicalAdvice;
    private String info;
    private String address;
    private String phone;
    private String erwema_coder;
    private String rewema_string;
    private String tankinfo;

    public List<GoodsEntity> getList() {
        return list;
    }

    public void setList(List<GoodsEntity> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getOrder_number_code() {
        return order_number_code;
    }

    public void setOrder_number_code(String order_number_code) {
        this.order_number_code = order_number_code;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean isRes() {
        return isRes;
    }

    public void setIsRes(boolean isRes) {
        this.isRes = isRes;
    }

    public String getAll_pirce() {
        return all_pirce;
    }

    public void setAll_pirce(String all_pirce) {
        this.all_pirce = all_pirce;
    }

    public String getMedicalAdvice() {
        return medicalAdvice;
    }

    public void setMedicalAdvice(String medicalAdvice) {
        this.medicalAdvice = medicalAdvice;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getErwema_coder() {
        return erwema_coder;
    }

    public void setErwema_coder(String erwema_coder) {
        this.erwema_coder = erwema_coder;
    }

    public String getRewema_string() {
        return rewema_string;
    }

    public void setRewema_string(String rewema_string) {
        this.rewema_string = rewema_string;
    }

    public String getTankinfo() {
        return tankinfo;
    }

    public void setTankinfo(String tankinfo) {
        this.tankinfo = tankinfo;
    }
}
