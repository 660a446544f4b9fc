/*
 * Turns org.json objects into model instances with Gson by writing each JSONObject back to text
 * and then reading that text into the target class. getInstance creates one shared instance the
 * first time it is called and returns it afterwards. The instance holds no other state, so the
 * parse methods can be called in any order. History arrays are parsed element by element into a
 * new list.
 */
package com.cydeno.controllers;

import com.cydeno.models.data.History;
import com.cydeno.models.data.Market;
import com.cydeno.models.data.Stock;
import com.cydeno.models.data.StockPrice;
import com.cydeno.models.data.User;
import com.cydeno.models.data.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
    private static ParserManager parserManager;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized ParserManager getInstance() {
        if (parserManager == null)
            parserManager = new ParserManager();

        return parserManager;

    }

    public User parseUserInfo(JSONObject jsonObject) {
        Gson gson = new Gson();
        // String.valueOf turns a null argument into the text "null", which Gson reads as a null
        // result.
        return gson.fromJson(String.valueOf(jsonObject), User.class);
    }

    public UserProfile parseUserProfile(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(String.valueOf(jsonObject), UserProfile.class);
    }

    public Stock parseStock(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(String.valueOf(jsonObject), Stock.class);
    }

    public Market parseMarketInfo(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(String.valueOf(jsonObject), Market.class);
    }

    public StockPrice parseStockPrice(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(String.valueOf(jsonObject), StockPrice.class);
    }

    public ArrayList<History> parseUserHistory(JSONArray jsonArray){
        ArrayList<History> list = new ArrayList<>();
        // An element that is not an object throws JSONException; its stack trace is printed and it
        // is skipped, so the list can be shorter than the array. An empty array gives an empty
        // list.
        for (int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Gson gson = new Gson();
                History history = gson.fromJson(String.valueOf(jsonObject), History.class);
                list.add(history);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
