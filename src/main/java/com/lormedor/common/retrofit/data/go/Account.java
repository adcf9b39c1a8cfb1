package com.lormedor.common.retrofit.data.go;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the server sends it; the app reads its user.
 */
public class Account {
    /**
     * Gson fills this from the "user" key; a body without that key leaves the user null.
     */
    @SerializedName("user")
    private User user;

    public Account(User user, Venue venue, Integer credits, String email) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
