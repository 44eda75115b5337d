/*
 * Represents one post with its text, address, picture lists, zan data and author, parsed from
 * server JSON or restored from a Parcel. parseJson fills three parallel picture lists and the zan
 * list, and getPicModels pairs them by index into PicModel objects. writeToParcel and the Parcel
 * constructor keep the same field order, because Parcel reads values back by position. parseJson
 * never sets coverUrl or state, so after JSON parsing they keep their declared defaults.
 */
package com.zaldetix.xy.quan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanModel implements Parcelable {

    public ArrayList<String> picUrls = new ArrayList<>();
    public ArrayList<String> picThumbs = new ArrayList<>();

    public ArrayList<UserModel> zanList = new ArrayList<>();

    public int id;
    public String content = "";
    public long ctime;
    public int replyCount;
    public int zanCount;
    public UserModel author = new UserModel();
    public String coverUrl = "http://static.example/av_default_circle.png";
    public int state = 0;

    public boolean zaned;

    /**
     * Picture ids, kept parallel to picUrls and picThumbs; getPicModels loops over this list's
     * size.
     */
    private ArrayList<String> picIds = new ArrayList<>();

    private String address = "";

    public QuanModel() {
    }

    public QuanModel(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {

        // An exception thrown while reading stops the rest of parsing without reporting it. Fields
        // read before it keep their values, and later ones stay at their defaults; missing numeric
        // keys read as 0.
        try {
            id = json.optInt("id");
            content = json.optString("content", "");
            address = json.optString("addr", "");
            ctime = json.optLong("ctime");
            replyCount = json.optInt("rcount");
            zanCount = json.optInt("zcount");
            zaned = json.optBoolean("zaned");

            // picture ids are taken from the same "picUrls" array
            JSONArray picIdsJson = json.optJSONArray("picUrls");
            // Each list is cleared and refilled only when its key holds an array, so a missing key
            // leaves that list as it was.
            if (picIdsJson != null) {
                picIds.clear();
                for (int i = 0; i < picIdsJson.length(); i++) {
                    picIds.add(picIdsJson.getString(i));
                }
            }

            JSONArray picUrlsJson = json.optJSONArray("picUrls");
            if (picUrlsJson != null) {
                picUrls.clear();
                for (int i = 0; i < picUrlsJson.length(); i++) {
                    picUrls.add(picUrlsJson.getString(i));
                }
            }

            JSONArray picThumbsJson = json.optJSONArray("picThumbs");
            if (picThumbsJson != null) {
                picThumbs.clear();
                for (int i = 0; i < picThumbsJson.length(); i++) {
                    picThumbs.add(picThumbsJson.getString(i));
                }
            }

            JSONObject authorJson = json.optJSONObject("authorInfo");
            if (authorJson != null) {
                author = new UserModel(authorJson);
            }

            JSONArray zanListJson = json.optJSONArray("zanList");
            if (zanListJson != null) {
                zanList.clear();
                for (int i = 0; i < zanListJson.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // is passed to the UserModel constructor as it is.
                    UserModel user = new UserModel(zanListJson.optJSONObject(i));
                    zanList.add(user);
                }
            }

        } catch (Exception e) {

        }
    }

    public String getAddress() {
        // Returns the address only if it has at least one non-whitespace character; for example, "
        // " yields "".
        if (!TextUtils.isEmpty(address) && address.trim().length() != 0) {
            return address;
        }
        return "";
    }

    public String getTimeText() {
        return TimeFormatter.formatRelativeTime(ctime);
    }

    public ArrayList<PicModel> getPicModels() {
        ArrayList<PicModel> models = new ArrayList<>();
        // Example: if picIds has 2 entries, indexes 0 and 1 are also read from picThumbs and
        // picUrls. Both must therefore have at least as many entries as picIds, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < picIds.size(); i++) {
            PicModel model = new PicModel();
            model.id = picIds.get(i);
            model.thumbLink = picThumbs.get(i);
            model.srcLink = picUrls.get(i);
            models.add(model);
        }
        return models;
    }

    protected QuanModel(Parcel in) {
        // Reads in the order writeToParcel writes: the lists first, then the scalars, author,
        // coverUrl, state and address. A new field must be added at the same position in both
        // methods.
        picUrls = in.createStringArrayList();
        picThumbs = in.createStringArrayList();
        zanList = in.createTypedArrayList(UserModel.CREATOR);
        picIds = in.createStringArrayList();
        id = in.readInt();
        content = in.readString();
        ctime = in.readLong();
        zaned = in.readByte() != 0;
        replyCount = in.readInt();
        zanCount = in.readInt();
        author = in.readParcelable(UserModel.class.getClassLoader());
        coverUrl = in.readString();
        state = in.readInt();
        address = in.readString();
    }

    public static final Creator<QuanModel> CREATOR = new Creator<QuanModel>() {
        @Override
        public QuanModel createFromParcel(Parcel in) {
            return new QuanModel(in);
        }

        @Override
        public QuanModel[] newArray(int size) {
            return new QuanModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(picUrls);
        dest.writeStringList(picThumbs);
        dest.writeTypedList(zanList);
        dest.writeStringList(picIds);
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeLong(ctime);
        // The boolean is stored as a byte, 1 for true and 0 for false, which matches the
        // readByte() != 0 check in the Parcel constructor.
        dest.writeByte((byte) (zaned ? 1 : 0));
        dest.writeInt(replyCount);
        dest.writeInt(zanCount);
        dest.writeParcelable(author, 0);
        dest.writeString(coverUrl);
        dest.writeInt(state);
        dest.writeString(address);
    }
}
