package com.melredor.almaxapplication.model;

/**
 * The signed-in Google account's profile, saved as JSON under USER_DATA. photoUrl stays null when
 * the account has no picture.
 */
public class User {

    private String displayName;
    private String email;
    private String photoUrl;

    /**
     * photoUrl is not a constructor argument; it stays null unless setPhotoUrl is called.
     */
    public User(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
