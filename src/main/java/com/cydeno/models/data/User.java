/*
 * A player account filled from JSON. The "email" key maps to userEmail, and the other keys match
 * the field names. userId has no setter. A field missing from the reply keeps its default, so
 * facebookId reads 0 and the strings read null.
 */
package com.cydeno.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable{

    private int userId;

    private String username;

    private String password;

    /**
     * BaseActivity stores this value as "vst_user_email".
     */
    @SerializedName("email")
    private String userEmail;

    private String gender;

    private String birthDate;

    /**
     * long rather than int, so the value is read into a 64-bit field.
     */
    private long facebookId;

    private String userImage;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
