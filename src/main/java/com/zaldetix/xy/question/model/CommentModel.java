/*
 * Represents a comment on an answer, parsed from JSON or restored from a Parcel. parse reads the
 * scalars and picture lists, formats the creation time as relative text and builds spannedContent
 * ahead of time. That text is all in the primary color, and when the comment replies to someone a
 * prefix and the target user's name are shown in blue. equals and hashCode use only id, so two
 * instances with the same id count as one comment in collections. The Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.widget.PDSpannableStringBuilder;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentModel implements Parcelable {

	private static ForegroundColorSpan primaryColorSpan;
	private static ForegroundColorSpan blueColorSpan;
	static {
		// Both color spans are created once when the class loads, which needs the application
		// instance and its resources to exist by then. Every parsed comment reuses these same span
		// objects.
		primaryColorSpan = new ForegroundColorSpan(PDApplication.getInstance()
				.getResources().getColor(R.color.master_text_color_1));
		blueColorSpan = new ForegroundColorSpan(PDApplication.getInstance()
				.getResources().getColor(R.color.master_text_color_blue));
	}
	public int id;
	public int type;
	/**
	 * 评论所属回答的id
	 */
	public int replyId;
	public ArrayList<String> picUrls = new ArrayList<String>();
	public ArrayList<String> picThumbs = new ArrayList<String>();
	public String time;

	public UserModel user = new UserModel();
	public UserModel toUser = new UserModel();

	private String content;

	private PDSpannableStringBuilder spannedContent;

	public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
		@Override
		public CommentModel createFromParcel(Parcel source) {
			return new CommentModel(source);
		}

		@Override
		public CommentModel[] newArray(int size) {
			return new CommentModel[size];
		}
	};

	public CommentModel() {

	}

	protected CommentModel(Parcel in) {
		this.id = in.readInt();
		this.type = in.readInt();
		this.picUrls = in.createStringArrayList();
		this.picThumbs = in.createStringArrayList();
		this.time = in.readString();
		this.user = in.readParcelable(UserModel.class.getClassLoader());
		this.toUser = in.readParcelable(UserModel.class.getClassLoader());
		this.content = in.readString();
		this.spannedContent = in.readParcelable(PDSpannableStringBuilder.class
				.getClassLoader());
		this.replyId = in.readInt();
	}

	public CommentModel(JSONObject json) {
		parse(json);
	}

	/**
	 * Returns a new empty builder when no content was built, so callers never receive null.
	 */
	public SpannableStringBuilder getSpannedContent() {
		return (null == spannedContent) ? new SpannableStringBuilder()
				: spannedContent;
	}

	public void parse(JSONObject json) {
		try {
			this.id = json.optInt("id");
			this.replyId = json.optInt("rid");
			this.content = json.optString("content", "");

			// time holds display text from TimeFormatter, not a timestamp; a missing ctime is
			// passed in as 0.
			this.time = TimeFormatter.formatRelativeTime(json.optLong("ctime"));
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

			this.user.parseJson(json.optJSONObject("uinfo"));
			this.toUser.parseJson(json.optJSONObject("toUser"));

			if (!TextUtils.isEmpty(toUser.userName)) {
				// The prefix is three characters. For user name "Li" the text starts "回复@Li" and
				// the blue span 2..5 covers "@Li", on top of the primary span over the whole
				// string.
				String tempContent = "回复@" + toUser.userName + content;
				spannedContent = new PDSpannableStringBuilder(tempContent);
				spannedContent.setSpan(primaryColorSpan, 0, tempContent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannedContent.setSpan(blueColorSpan, 2, 3 + toUser.userName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannedContent = new PDSpannableStringBuilder(content);
				spannedContent.setSpan(primaryColorSpan, 0, content.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
	}

	public ArrayList<PicModel> getPicModels(){
		ArrayList<PicModel> picModels = new ArrayList<PicModel>();
		// Loops over picThumbs and uses each thumbnail as both id and thumbnail link, paired with
		// the source URL at the same index.
		for(int i = 0; i<picThumbs.size(); i++){
			PicModel picModel = new PicModel();
			picModel.id = picThumbs.get(i);
			picModel.thumbLink = picThumbs.get(i);
			picModel.srcLink = picUrls.get(i);
			picModels.add(picModel);
		}
		return picModels;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CommentModel && ((CommentModel) o).id == this.id;
	}

	  @Override
	    public int hashCode() {
	        return id;
	    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeStringList(this.picUrls);
		dest.writeStringList(this.picThumbs);
		dest.writeString(this.time);
		dest.writeParcelable(this.user, flags);
		dest.writeParcelable(this.toUser, flags);
		dest.writeString(this.content);
		dest.writeParcelable(this.spannedContent, flags);
		dest.writeInt(this.replyId);
	}
}
