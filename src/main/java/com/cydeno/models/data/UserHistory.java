/*
 * A player's trades together with their profile, kept as one Serializable object; historyList may
 * be null when the reply has none.
 */
package com.cydeno.models.data;

import java.io.Serializable;
import java.util.ArrayList;

public class UserHistory implements Serializable{

    private ArrayList<History> historyList;

    private UserProfile userProfile;

    public ArrayList<History> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList<History> historyList) {
        this.historyList = historyList;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
