/*
 * Carries one resource as a type, an id and a free-form JSON attributes object, and makes it
 * Parcelable so it can be passed in Android intents and bundles. The attributes travel as JSON
 * text and are parsed back into an object when read.
 */
package com.lormedor.common.retrofit.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.lormedor.common.retrofit.LormedorGson;

public class JSONAPI implements Parcelable {
    public String type = "";
    public String id = "";
    public JsonObject aAttributes;

    public JSONAPI() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(id);
        // The parcel constructor reads these three strings in this same order, so the two must
        // change together.
        parcel.writeString(aAttributes != null ? aAttributes.toString() : null);
    }

    public static final Parcelable.Creator<JSONAPI> CREATOR = new Parcelable.Creator<JSONAPI>() {

        @Override
        public JSONAPI createFromParcel(Parcel parcel) {
            return new JSONAPI(parcel);
        }

        @Override
        public JSONAPI[] newArray(int size) {
            return new JSONAPI[size];
        }
    };

    protected JSONAPI(Parcel in) {
        type = in.readString();
        id = in.readString();
        aAttributes = LormedorGson.INSTANCE.parseOrNull(in.readString(), JsonObject.class);
    }
}
