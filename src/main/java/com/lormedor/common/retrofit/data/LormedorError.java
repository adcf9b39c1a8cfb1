/*
 * Models an error returned by the API: a level, message text, type, URL and optional extras
 * describing purchase tiers and a stored card. The level predicates compare the level, ignoring
 * case, against names supplied by ErrorLevel.levels. Both the error and its Extra are Parcelable,
 * and each parcel constructor reads fields in exactly the order writeToParcel writes them. Tier is
 * Serializable so a list of tiers can go through Parcel.writeList.
 */
package com.lormedor.common.retrofit.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import device.ErrorLevel;

public class LormedorError implements Parcelable {
    public Extra aExtras;
    public String iLevel = "";
    public String sText = "";
    public String sType = "";
    public String sUrl = "";

    public LormedorError() {}

    /**
     * Each predicate matches one level name regardless of case; a level that matches none of the
     * four names leaves all of them false.
     */
    public boolean isAbort() {
        return iLevel.equalsIgnoreCase(ErrorLevel.levels.abort());
    }

    public boolean isNotice() {
        return iLevel.equalsIgnoreCase(ErrorLevel.levels.notice());
    }

    public boolean isSevere() {
        return iLevel.equalsIgnoreCase(ErrorLevel.levels.severe());
    }

    public boolean isWarning() {
        return iLevel.equalsIgnoreCase(ErrorLevel.levels.warning());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested extras are written first, so the parcel constructor must read them first,
        // using Extra's class loader.
        dest.writeParcelable(this.aExtras, flags);
        dest.writeString(this.iLevel);
        dest.writeString(this.sText);
        dest.writeString(this.sType);
        dest.writeString(this.sUrl);
    }

    public static final Parcelable.Creator<LormedorError> CREATOR = new Parcelable.Creator<LormedorError>() {
        @Override
        public LormedorError createFromParcel(Parcel source) {
            return new LormedorError(source);
        }

        @Override
        public LormedorError[] newArray(int size) {
            return new LormedorError[size];
        }
    };

    protected LormedorError(Parcel in) {
        this.aExtras = in.readParcelable(Extra.class.getClassLoader());
        this.iLevel = in.readString();
        this.sText = in.readString();
        this.sType = in.readString();
        this.sUrl = in.readString();
    }

    public static class Extra implements Parcelable {

        public List<Tier> aTiers;
        public String iLastPurchaseTier = "";
        public String sCardType = "";
        public String sCardLast = "";

        public Extra() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeList stores each Tier as a Serializable value; reading it back needs Tier's
            // class loader, which the parcel constructor below supplies.
            dest.writeList(this.aTiers);
            dest.writeString(this.iLastPurchaseTier);
            dest.writeString(this.sCardType);
            dest.writeString(this.sCardLast);
        }

        public static final Parcelable.Creator<Extra> CREATOR = new Parcelable.Creator<Extra>() {
            @Override
            public Extra createFromParcel(Parcel source) {
                return new Extra(source);
            }

            @Override
            public Extra[] newArray(int size) {
                return new Extra[size];
            }
        };

        protected Extra(Parcel in) {
            // readList fills a list it is given rather than returning one, so an empty ArrayList
            // is created first.
            this.aTiers = new ArrayList<>();
            in.readList(this.aTiers, Tier.class.getClassLoader());
            this.iLastPurchaseTier = in.readString();
            this.sCardType = in.readString();
            this.sCardLast = in.readString();
        }
    }

    /**
     * Amount, credits and bonus are held as strings, not numbers.
     */
    public static class Tier implements java.io.Serializable {
        public String iAmount = "";
        public String iCredits = "";
        public String iBonus = "";
    }
}
