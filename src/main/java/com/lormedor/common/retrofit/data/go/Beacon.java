package com.lormedor.common.retrofit.data.go;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A venue beacon from the server's beacon list. Two beacons are equal when their major and minor
 * ids match, so a ranged beacon (venue unknown) is found in the list.
 */
public class Beacon {
    @SerializedName("major_id")
    private String majorID;

    @SerializedName("minor_id")
    private String minorID;

    @SerializedName("venue_id")
    private Integer venueID;

    public Beacon(String majorID, String minorID, Integer venueID) {
        this.majorID = majorID;
        this.minorID = minorID;
        this.venueID = venueID;
    }

    public String getMajorID() {
        return majorID;
    }

    public String getMinorID() {
        return minorID;
    }

    public Integer getVenueID() {
        return venueID;
    }

    /**
     * Only the major and minor ids count; venueID is left out so a ranged beacon, whose venue is
     * unknown, equals its listed entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Beacon)) return false;
        Beacon other = (Beacon) o;
        return Objects.equals(majorID, other.majorID) && Objects.equals(minorID, other.minorID);
    }

    /**
     * Must hash the same two fields as equals, or HashSet and HashMap lookups miss equal beacons.
     */
    @Override
    public int hashCode() {
        return Objects.hash(majorID, minorID);
    }
}
