package io.znz.hospital.bean;

import java.util.List;

/**
 * A created pharmacy order (createAppOrder). When goods are delisted (errorGoodList) or short
 * of stock (stockLessGood) no order is made; otherwise it carries what the receipt prints and
 * the code the patient scans. isShowDetail/isShowPrice are 1 for yes.
 */
public class OrderEntity {
    private List<ErrorGoods> errorGoodList;
    private List<ErrorGoods> stockLessGood;
    private List<Goods> goods;
    private int orderId;
    private String orderNo;
    private String code;
    private String title;
    private String summary;
    private int isShowDetail;
    private int isShowPrice;
    private String totalPrize;
    private String pharmacyAddress;
    private String pharmacyPhone;
    private String slogan;
    private String sort;
    private String orderTime;
    private String bottom;
    private boolean res;
    private String medicalAdvice;

    public List<ErrorGoods> getErrorGoodList() {
        return errorGoodList;
    }

    public List<ErrorGoods> getStockLessGood() {
        return stockLessGood;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getIsShowDetail() {
        return isShowDetail;
    }

    public int getIsShowPrice() {
        return isShowPrice;
    }

    public String getTotalPrize() {
        return totalPrize;
    }

    public String getPharmacyAddress() {
        return pharmacyAddress;
    }

    public String getPharmacyPhone() {
        return pharmacyPhone;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getSort() {
        return sort;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getBottom() {
        return bottom;
    }

    public boolean isRes() {
        return res;
    }

    public String getMedicalAdvice() {
        return medicalAdvice;
    }

    /**
     * A line of the order: goods name, count and line price.
     */
    public static class Goods {
        private String title;
        private int count;
        private String prize;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public String getPrize() {
            return prize;
        }
    }

    /**
     * Goods that stop the order (delisted or short of stock).
     */
    public static class ErrorGoods {
        private String productName;

        public String getProductName() {
            return productName;
        }
    }
}
