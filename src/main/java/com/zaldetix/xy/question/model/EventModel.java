/*
 * Carries an event entry built from JSON or a Parcel and written back to a Parcel. parse fills the
 * scalars, the publisher and two parallel picture lists, and getPicModels pairs those lists by
 * index into PicModel objects. The link-word list travels only through the Parcel. Field order in
 * the Parcel constructor and writeToParcel must match.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventModel implements Parcelable {

	public ArrayList<String> picUrls = new ArrayList<String>();
	public ArrayList<String> picThumbs = new ArrayList<String>();
	public int id;
	public String title = "";
	public String description = "";
	public String url = "";
	public UserModel publisher = new UserModel();
	private ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

	public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
		@Override
		public EventModel createFromParcel(Parcel source) {
			return new EventModel(source);
		}

		@Override
		public EventModel[] newArray(int size) {
			return new EventModel[size];
		}
	};

	public EventModel() {
	}

	protected EventModel(Parcel in) {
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

	public EventModel(JSONObject json) {
		parse(json);
	}

	/**
	 * Makes one PicModel per source URL with the thumbnail at the same index and no id set, so
	 * picThumbs needs at least as many entries as picUrls.
	 */
	public ArrayList<PicModel> getPicModels(){
		ArrayList<PicModel> picModels = new ArrayList<PicModel>();
		for(int i = 0; i<picUrls.size(); i++){
			PicModel picModel = new PicModel();
			picModel.thumbLink = picThumbs.get(i);
			picModel.srcLink = picUrls.get(i);
			picModels.add(picModel);
		}
		return picModels;
	}

	/**
	 * Appends to the existing lists, so a second call duplicates pictures. An exception resets id
	 * to 0, while title, description and url keep whatever was already read.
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
		// The publisher is written with flags 0, not the caller's flags.
		dest.writeParcelable(this.publisher, 0);
	}
}
