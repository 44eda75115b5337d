/*
 * Holds a word paired with a url, built from a JSON object or from a Parcel so it can pass between
 * Android components; the parcel methods keep word before url so the two stay in step.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LinkWordModel implements Parcelable
{
    public String word="";
    public String url;

    /**
     * Missing keys give empty strings, while a null object throws inside the try and is swallowed,
     * leaving word empty and url null.
     */
    public LinkWordModel(JSONObject object)
    {
        try
        {
            this.word=object.optString("word","");
            this.url=object.optString("url","");
        }
        catch(Exception ext)
        {
        }

    }

    protected LinkWordModel(Parcel in)
    {
        this.word = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.word);
        dest.writeString(this.url);
    }

    public static final Creator<LinkWordModel> CREATOR = new Creator<LinkWordModel>() {
        @Override
        public LinkWordModel createFromParcel(Parcel in) {
            return new LinkWordModel(in);
        }

        @Override
        public LinkWordModel[] newArray(int size) {
            return new LinkWordModel[size];
        }
    };
}
