/*
 * Carries an advertisement entry that is built from a JSON object or from a Parcel, and written
 * back to a Parcel to pass between Android components. The JSON path fills the scalars, the
 * publisher and the two picture lists. The Parcel path restores those plus the link-word list. A
 * Parcel has no field names, so the Parcel constructor and writeToParcel must read and write
 * fields in exactly the same order.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADModel implements Parcelable {

	public ArrayList<String> picUrls = new ArrayList<String>();
	public ArrayList<String> picThumbs = new ArrayList<String>();
	public int id;
	public String title = "";
	public String description = "";
	public String url = "";
	public UserModel publisher = new UserModel();
	/**
	 * Carried only through the Parcel; parse does not fill it.
	 */
	private ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

	public static final Creator<ADModel> CREATOR = new Creator<ADModel>() {
		@Override
		public ADModel createFromParcel(Parcel source) {
			return new ADModel(source);
		}

		@Override
		public ADModel[] newArray(int size) {
			return new ADModel[size];
		}
	};

	public ADModel() {
	}

	protected ADModel(Parcel in) {
		this.picUrls = in.createStringArrayList();
		this.picThumbs = in.createStringArrayList();
		this.linkWords = in.createTypedArrayList(LinkWordModel.CREATOR);
		this.id = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.url = in.readString();
		this.publisher = in.readParcelable(UserModel.class
				.getClassLoader());
	}

	public ADModel(JSONObject json) {
		parse(json);
	}

	/**
	 * Appends to the picture lists instead of replacing them, so parsing twice into one instance
	 * duplicates entries. Any exception while reading resets id to 0 but keeps the fields already
	 * assigned.
	 */
	public void parse(JSONObject json) {
		try {
			id = json.optInt("id");
			title = json.optString("title", "");
			description = json.optString("description", "");
			url = json.optString("url", "");
			publisher.parseJson(json.optJSONObject("publisher"));
			JSONArray picUrlArray = json.optJSONArray("picUrls");
			if (picUrlArray != null) {
				for (int j = 0; j < picUrlArray.length(); j++) {
					picUrls.add(picUrlArray.getString(j));
				}
			}
			JSONArray picThumbArray = json.optJSONArray("picThumbs");
			if (picThumbArray != null) {
				for (int j = 0; j < picThumbArray.length(); j++) {
					picThumbs.add(picThumbArray.getString(j));
				}
			}
		} catch (Exception e) {
			id = 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(this.picUrls);
		dest.writeStringList(this.picThumbs);
		dest.writeTypedList(this.linkWords);
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.url);
		dest.writeParcelable(this.publisher, 0);
	}
}
