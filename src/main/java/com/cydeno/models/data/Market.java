/*
 * A market as Gson reads it, with its "name" key held in marketName and nothing else.
 */
package com.cydeno.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Market implements Serializable{

    @SerializedName("name")
    private String marketName;

    public String getMarketName() {
        return marketName;
    }
}
