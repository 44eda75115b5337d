/*
 * Collects an expert's application profile: status, name, intro, address parts, document image
 * URLs, the crops covered, and nested type and field objects. The JSON constructor fills
 * everything in one pass. It hands the crop array to CropCategoryModel.parseItems and the nested
 * objects to their own parseJson. For Parcel transport the same fields are written and read in one
 * fixed order, with the nested models sent as Parcelables. A new field must sit at the same
 * position in writeToParcel and in the Parcel constructor.
 */
package com.zaldetix.xy.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.CropCategoryModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExpertModel implements Parcelable {
    public ArrayList<CropItemModel> plants = new ArrayList<>();
    public int state;
    public String name = "", intro = "", address = "";
    public String idCardImgUrl = "", idCardImg2Url = "", qualificationUrl = "";
    // 省
    public String addrProv = "";
    //市
    public String addrCity = "";
    //县/区
    public String addrDistrict = "";
    /**
     * Created up front so parseJson can fill them in place. A JSON without etInfo or ufield hands
     * them null, which their parseJson swallows, so they keep their defaults.
     */
    public ExpertTypeModel expertType = new ExpertTypeModel();
    public ExpertFieldModel expertField = new ExpertFieldModel();

    public ExpertModel() {
    }

    public ExpertModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * Fields are assigned in sequence inside one try. An exception part way through, for example
     * from parseItems, leaves every later field at its previous value.
     */
    private void parseJson(JSONObject json) {
        try {
            state = json.optInt("state");
            name = json.optString("name", "");
            intro = json.optString("intro", "");
            address = json.optString("address", "");
            idCardImgUrl = json.optString("idcardimgUrl", "");
            idCardImg2Url = json.optString("idcardimg2Url", "");
            qualificationUrl = json.optString("qualificationUrl", "");
            addrProv = json.optString("addrProv", "");
            addrCity = json.optString("addrCity", "");
            addrDistrict = json.optString("addrDistrict", "");
            // Cleared before adding so the list holds only the crops from this JSON.
            plants.clear();
            plants.addAll(CropCategoryModel.parseItems(json.optJSONArray("plants")));

            expertType.parseJson(json.optJSONObject("etInfo"));

            expertField.parseJson(json.optJSONObject("ufield"));
        } catch (Exception e) {

        }
    }

    /**
     * Joins crop names with single spaces and trims the trailing one. For example, "Rice" and
     * "Wheat" give "Rice Wheat", and an empty list gives "".
     */
    public String getPlantNames() {
        StringBuilder sb = new StringBuilder();
        for (CropItemModel plant : plants) {
            sb.append(plant.name).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(plants);
        dest.writeInt(state);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(address);
        dest.writeString(idCardImgUrl);
        dest.writeString(idCardImg2Url);
        dest.writeString(qualificationUrl);
        dest.writeString(addrProv);
        dest.writeString(addrCity);
        dest.writeString(addrDistrict);
        dest.writeParcelable(expertType, 0);
        dest.writeParcelable(expertField, 0);
    }

    protected ExpertModel(Parcel in) {
        plants = in.createTypedArrayList(CropItemModel.CREATOR);
        state = in.readInt();
        name = in.readString();
        intro = in.readString();
        address = in.readString();
        idCardImgUrl = in.readString();
        idCardImg2Url = in.readString();
        qualificationUrl = in.readString();
        addrProv = in.readString();
        addrCity = in.readString();
        addrDistrict = in.readString();
        expertType = in.readParcelable(ExpertTypeModel.class.getClassLoader());
        expertField = in.readParcelable(ExpertFieldModel.class.getClassLoader());
    }

    public static final Creator<ExpertModel> CREATOR = new Creator<ExpertModel>() {
        @Override
        public ExpertModel createFromParcel(Parcel in) {
            return new ExpertModel(in);
        }

        @Override
        public ExpertModel[] newArray(int size) {
            return new ExpertModel[size];
        }
    };
}
