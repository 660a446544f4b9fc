/*
 * A sign-in style reply pairing the account with its game profile; BaseActivity reads both parts.
 */
package com.cydeno.models.data;

import java.io.Serializable;

public class UserResponse implements Serializable{

    private User user;

    private UserProfile userProfile;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
