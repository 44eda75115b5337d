/*
 * Represents a selectable tag with a numeric id and text, read from JSON keys k and v or from a
 * Parcel. equals and hashCode both use only id, so sets and list lookups treat two tags with the
 * same id but different text or selection as the same.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionTagModel implements Parcelable,Serializable
{

    public boolean selected;
    public int id;
    public String text="";
    public boolean isEnd=false;
    public QuestionTagModel(){}
    /**
     * A missing k gives id 0 and a missing v gives empty text.
     */
    public QuestionTagModel(JSONObject object)
    {
        try
        {
            this.id=object.optInt("k");
            this.text=object.optString("v","");
        }
        catch(Exception ext)
        {

        }

    }

    /**
     * Reads selected, id, then text, the order writeToParcel writes them.
     */
    protected QuestionTagModel(Parcel in) {
        selected = in.readByte() != 0;
        id = in.readInt();
        text = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeString(this.text);
    }

    public static final Creator<QuestionTagModel> CREATOR = new Creator<QuestionTagModel>() {
        @Override
        public QuestionTagModel createFromParcel(Parcel in) {
            return new QuestionTagModel(in);
        }

        @Override
        public QuestionTagModel[] newArray(int size) {
            return new QuestionTagModel[size];
        }
    };

    /**
     * A null or non-tag argument returns false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof QuestionTagModel)
        {
            return ((QuestionTagModel)obj).id==this.id;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return this.id;
    }
}
