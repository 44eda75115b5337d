/*
 * Holds a dialogue summary for a question, read from JSON or a Parcel and written back to a
 * Parcel. The user is built from a nested JSON object and the remaining fields are scalars. The
 * Parcel constructor reads in the order writeToParcel writes, and that order must stay in step.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldetix.xy.user.model.UserModel;

import org.json.JSONObject;

public class DialogueModel implements Parcelable {

	public String content;

	public int qid;

	public int status;

	public UserModel user;

	public boolean hasRated;

	public long ctime;

	public static final Creator<DialogueModel> CREATOR = new Creator<DialogueModel>() {
		@Override
		public DialogueModel createFromParcel(Parcel source) {
			return new DialogueModel(source);
		}

		@Override
		public DialogueModel[] newArray(int size) {
			return new DialogueModel[size];
		}
	};

	public DialogueModel(){}

	protected DialogueModel(Parcel in){
		this.content = in.readString();
		this.qid = in.readInt();
		this.status = in.readInt();
		this.hasRated = in.readByte() != 0;
		this.user = in.readParcelable(UserModel.class.getClassLoader());
		this.ctime = in.readLong();
	}

	public DialogueModel(JSONObject jsonObject) {
		parse(jsonObject);
	}

	/**
	 * Missing keys fall back to the optX defaults of empty string, 0 and false. Any throwable,
	 * errors included, is swallowed and leaves the later fields unset.
	 */
	private void parse(JSONObject jsonObject) {
		try {
			content = jsonObject.optString("content");
			qid = jsonObject.optInt("qid");
			status = jsonObject.optInt("status");
			hasRated = jsonObject.optBoolean("hasrated");
			ctime = jsonObject.optLong("ctime");
			user = new UserModel(jsonObject.optJSONObject("user"));
		} catch (Throwable e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeInt(this.qid);
		dest.writeInt(this.status);
		dest.writeByte((byte) (this.hasRated ? 1 : 0));
		dest.writeParcelable(this.user, flags);
		dest.writeLong(this.ctime);
	}
}
