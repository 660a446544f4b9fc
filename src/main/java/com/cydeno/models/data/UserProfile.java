/*
 * Serializable summary of a user's account. Gson fills it from JSON whose keys differ from the
 * Java field names, and @SerializedName maps each key to its field.
 */
package com.cydeno.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable{

    @SerializedName("marketId")
    private int userMarketId;

    /**
     * The share total is held as a String, while the cash and wealth totals are floats, so callers
     * that do arithmetic must parse it first.
     */
    @SerializedName("totalShare")
    private String shareValue;

    @SerializedName("totalCash")
    private float cashAmount;

    @SerializedName("totalWealth")
    private float totalWealth;

    @SerializedName("creditBalance")
    private float userCredit;

    @SerializedName("rank")
    private int userRank;

    /**
     * creditType and countFree have no annotation, so Gson matches them by their own field names;
     * absent keys leave them at zero.
     */
    private int creditType;

    private int countFree;

    public int getCreditType() {
        return creditType;
    }

    public void setCreditType(int creditType) {
        this.creditType = creditType;
    }

    public int getCountFree() {
        return countFree;
    }

    public void setCountFree(int countFree) {
        this.countFree = countFree;
    }

    public void setCashAmount(float cashAmount) {
        this.cashAmount = cashAmount;
    }

    public float getCashAmount() {
        return cashAmount;
    }

    public int getUserMarketId() {
        return userMarketId;
    }

    public void setUserMarketId(int userMarketId) {
        this.userMarketId = userMarketId;
    }

    public String getShareValue() {
        return shareValue;
    }

    public void setShareValue(String shareValue) {
        this.shareValue = shareValue;
    }

    public float getTotalWealth() {
        return totalWealth;
    }

    public void setTotalWealth(float totalWealth) {
        this.totalWealth = totalWealth;
    }

    public float getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(float userCredit) {
        this.userCredit = userCredit;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }
}
