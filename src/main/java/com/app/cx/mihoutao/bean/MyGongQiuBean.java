/*
 * One of the user's own posts, with its contact, area, price, product and validity details plus
 * its audit status and overdue flag. Most field names match GQModel.ModelBean, but areaName,
 * auditStatus and overdue exist only here. Being Serializable, a whole post can be placed in an
 * Intent extra or a Bundle.
 */
package com.app.cx.mihoutao.bean;

import java.io.Serializable;

/**
 * Every field is a String, int or boolean, so the object serializes whole. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding or removing a field changes it.
 */
public class MyGongQiuBean implements Serializable {
    private int id;
    private int type;
    private String title;
    private String name;
    private String tel;
    private String areaCode;
    private String areaName;
    private String areaPath;
    private String address;
    private String price;
    private String content;
    private String output;
    private String qualityStandard;
    private String leavel;
    private String productsMarketability;
    private String validityTime;
    private String image;
    /**
     * A primitive int, so a post whose source omits auditStatus reads as 0.
     */
    private int auditStatus;
    /**
     * Defaults to false when absent, so such a post is treated as not overdue.
     */
    private boolean overdue;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaPath() {
        return areaPath;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }

    public String getOutput() {
        return output;
    }

    public String getQualityStandard() {
        return qualityStandard;
    }

    public String getLeavel() {
        return leavel;
    }

    public String getProductsMarketability() {
        return productsMarketability;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public String getImage() {
        return image;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public boolean isOverdue() {
        return overdue;
    }
}
