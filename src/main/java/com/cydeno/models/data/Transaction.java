/*
 * Serializable record of credit data: a free count, a credit type given as both an id and a name,
 * and an integer value and price.
 */
package com.cydeno.models.data;

import java.io.Serializable;

public class Transaction implements Serializable {

    private int countFree;
    private int creditTypeId;
    private int creditValue;
    private int creditPrice;
    private String creditType;

    public int getCountFree() {
        return countFree;
    }

    public void setCountFree(int countFree) {
        this.countFree = countFree;
    }

    public int getCreditTypeId() {
        return creditTypeId;
    }

    public void setCreditTypeId(int creditTypeId) {
        this.creditTypeId = creditTypeId;
    }

    public int getCreditValue() {
        return creditValue;
    }

    public void setCreditValue(int creditValue) {
        this.creditValue = creditValue;
    }

    public int getCreditPrice() {
        return creditPrice;
    }

    public void setCreditPrice(int creditPrice) {
        this.creditPrice = creditPrice;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }
}
