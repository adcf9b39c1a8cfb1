package com.lormedor.common.retrofit.data.go;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the server sends it: the user, the venue and the credit balance.
 */
public class Account {
    @SerializedName("user")
    private User user;

    @SerializedName("venue")
    private Venue venue;

    @SerializedName("credits")
    private Integer credits;

    @SerializedName("email")
    private String email;

    public Account(User user, Venue venue, Integer credits, String email) {
        this.user = user;
        this.venue = venue;
        this.credits = credits;
        this.email = email;
    }

    public User getUser() {
        return user;
    }

    public Venue getVenue() {
        return venue;
    }

    public Integer getCredits() {
        return credits;
    }

    public String getEmail() {
        return email;
    }
}
