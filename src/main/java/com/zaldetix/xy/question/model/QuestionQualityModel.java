/*
 * Represents one entry in a mixed feed, where the JSON item_type picks which payload is filled: a
 * reply with its question, a list of events, articles or ads, or a single article ad. parse runs
 * once from the JSON constructor, getTagText turns tagtype into a display label, and the Parcel
 * constructor and writeToParcel move the entry between components.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.article.model.ArticleModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionQualityModel implements Parcelable
{
    public QuestionQualityModel()
    {

    }

    public QuestionQualityModel(JSONObject object)
    {
        parse(object);
    }

    public int tagType;
    public int itemType;
    public ReplyModel reply;
    public QuestionModel question;
    public ArrayList<EventModel> events=new ArrayList<>();
    public ArrayList<ADModel> ads=new ArrayList<>();
    public ArrayList<ArticleModel>articles=new ArrayList<>();
    public AriclerAdModel articleAd;
    /**
     * parse never sets enabled; the parcel round trip keeps whatever value it holds.
     */
    public boolean enabled=false;

    /**
     * Each branch only appends to the preinitialised lists, so an entry whose list key is missing
     * keeps empty lists: optJSONArray returns null, list.length() throws, and the catch swallows
     * it, leaving itemType and tagType as already read. An unknown itemType fills nothing.
     */
    private void parse(JSONObject object)
    {
        try
        {
            itemType=object.optInt("item_type");
            tagType=object.optInt("tagtype");
            // For example, item_type 3 with a list of two objects yields two ArticleModel entries
            // in articles, while events and ads stay empty and reply and question stay null.
            if(itemType==1)
            {
                reply=new ReplyModel(object.optJSONObject("reply"));
                question=new QuestionModel(object.optJSONObject("question"));
            }
            else if(itemType==2)
            {
                JSONArray list=object.optJSONArray("list");
                for(int i=0;i<list.length();i++)
                {
                    EventModel eventModel=new EventModel(list.optJSONObject(i));
                    events.add(eventModel);
                }
            }
            else if(itemType==3)
            {
                JSONArray list=object.optJSONArray("list");
                for(int i=0;i<list.length();i++)
                {
                    ArticleModel articleModel=new ArticleModel(list.optJSONObject(i));
                    articles.add(articleModel);
                }
            }
            else if(itemType==4)
            {
                JSONArray list=object.optJSONArray("list");
                for(int i=0;i<list.length();i++)
                {
                   ADModel adModel=new ADModel(list.optJSONObject(i));
                   ads.add(adModel);
                }
            }
            else if(itemType==5)
            {
                // A missing article object is skipped, so articleAd stays null.
                JSONObject articleJo=object.optJSONObject("article");
                if(articleJo!=null)
                {
                   articleAd=new AriclerAdModel(articleJo);
                }
            }
        }
        catch(Throwable ths)
        {

        }
    }


    /**
     * Returns a label for tagType 1, 3 and 2; 0 and every other value give an empty string.
     */
    public String getTagText()
    {
        if(tagType==0)
        {
            return "";
        }
        else if(tagType==1)
        {
            return "置顶";
        } else if(tagType==3)
        {
            return "热";
        }
        else if(tagType==2)
        {
            return "广告";
        }

        return "";
    }

    /**
     * The read order must mirror writeToParcel exactly: itemType, tagType, reply, question, events,
     * ads, articles, enabled. Reordering either side corrupts every field after the first mismatch.
     */
    protected QuestionQualityModel(Parcel in) {
        itemType = in.readInt();
        tagType = in.readInt();
        reply = in.readParcelable(ReplyModel.class.getClassLoader());
        question = in.readParcelable(QuestionModel.class.getClassLoader());
        events = in.createTypedArrayList(EventModel.CREATOR);
        ads = in.createTypedArrayList(ADModel.CREATOR);
        articles = in.createTypedArrayList(ArticleModel.CREATOR);
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeInt(tagType);
        // writeParcelable records the class name, so a null reply or question, as for item types
        // other than 1, reads back as null.
        dest.writeParcelable(reply, flags);
        dest.writeParcelable(question, flags);
        dest.writeTypedList(events);
        dest.writeTypedList(ads);
        dest.writeTypedList(articles);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<QuestionQualityModel> CREATOR = new Creator<QuestionQualityModel>() {
        @Override
        public QuestionQualityModel createFromParcel(Parcel in) {
            return new QuestionQualityModel(in);
        }

        @Override
        public QuestionQualityModel[] newArray(int size) {
            return new QuestionQualityModel[size];
        }
    };
}
