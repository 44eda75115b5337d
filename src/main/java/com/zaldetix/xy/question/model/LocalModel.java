/*
 * Holds a place label with latitude, longitude and selected and end flags, and is Serializable so
 * it can be stored or passed whole.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;

import java.io.Serializable;

public class LocalModel implements Serializable
{
    public LocalModel(){}
    public LocalModel(String text,double lat,double lon)
    {
        this.text=text;
        this.lat=lat;
        this.lon=lon;
    }
    public String text;
    public double lat;
    public double lon;
    public boolean selected=false;
    public boolean isEnd=false;

    /**
     * Reads text, lat, lon, then the two flags as bytes, where any nonzero byte means true.
     */
    protected LocalModel(Parcel in) {
        text = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        selected = in.readByte() != 0;
        isEnd = in.readByte() != 0;
    }
}
