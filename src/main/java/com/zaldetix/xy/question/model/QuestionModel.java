package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.widget.PDSpannableStringBuilder;
import com.zaldetix.xy.question.widget.WikiLinkSpan;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：一个问题（普通提问与特约专家提问共用）
 */
public class QuestionModel implements Parcelable {

    public int qid;

    /**
     * 问题标题与补充描述
     */
    public String title = "";
    public String content = "";
    public String extra = "";

    public UserModel asker = new UserModel();

    public ArrayList<String> pics = new ArrayList<String>();
    public ArrayList<String> picUrls = new ArrayList<String>();
    public ArrayList<String> picThumbs = new ArrayList<String>();

    /**
     * 轮播显示时当前图片的下标
     */
    public int picIndex;

    public String address = "";
    public String district = "";
    public double lat;
    public double lng;

    public long askTime;
    public long updateTime;
    public int modifyCount;

    public int replyCount;
    public int likeCount;
    public int followCount;

    /**
     * 想知道答案的人数
     */
    public int inviteCount;

    /**
     * 当前用户还可以回答（尚未回答过）
     */
    public boolean canReply;

    /**
     * 当前用户已有的回答，用于编辑
     */
    public ReplyModel myReply;

    /**
     * 特约专家提问的状态：0 等待专家，1 对话中，2 已结束，3 已取消
     */
    public int questionState;

    /**
     * 特约专家提问结束后是否已评价
     */
    public boolean commented;

    public boolean isOfficial;
    public boolean anonymous;
    public boolean editable;
    public boolean favorited;
    public boolean feedbackEnabled;
    public boolean hasDescription;
    public boolean hasTags;

    /**
     * 本地记录：邀请回答的引导是否已看过，不来自服务器
     */
    public boolean invitationChecked;

    public ArrayList<QuestionTagModel> tags = new ArrayList<QuestionTagModel>();
    public ArrayList<CropItemModel> cropItems = new ArrayList<CropItemModel>();

    private ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

    public QuestionModel() {
    }

    public QuestionModel(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            qid = json.optInt("qid");
            title = json.optString("title", "");
            content = json.optString("content", "");
            extra = json.optString("extra", "");
            asker = new UserModel(json.optJSONObject("asker"));
            address = json.optString("address", "");
            district = json.optString("district", "");
            lat = json.optDouble("lat", 0);
            lng = json.optDouble("lon", 0);
            askTime = json.optLong("asktime");
            updateTime = json.optLong("updatetime");
            modifyCount = json.optInt("modifycount");
            replyCount = json.optInt("replycount");
            likeCount = json.optInt("likecount");
            followCount = json.optInt("followcount");
            inviteCount = json.optInt("invitecount");
            canReply = json.optBoolean("canreply");
            questionState = json.optInt("status");
            commented = json.optBoolean("commented");
            isOfficial = json.optBoolean("isofficial");
            anonymous = json.optBoolean("isanonymous");
            editable = json.optBoolean("editable");
            favorited = json.optBoolean("is_fav");
            feedbackEnabled = json.optBoolean("feedback");

            JSONObject myReplyJson = json.optJSONObject("myreply");
            myReply = myReplyJson == null ? null : new ReplyModel(myReplyJson);

            readStrings(json.optJSONArray("pics"), pics);
            readStrings(json.optJSONArray("picUrls"), picUrls);
            readStrings(json.optJSONArray("picThumbs"), picThumbs);
            picIndex = 0;

            tags.clear();
            JSONArray tagsJson = json.optJSONArray("tags");
            if (tagsJson != null) {
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(new QuestionTagModel(tagsJson.optJSONObject(i)));
                }
            }

            cropItems.clear();
            JSONArray cropsJson = json.optJSONArray("crops");
            if (cropsJson != null) {
                for (int i = 0; i < cropsJson.length(); i++) {
                    cropItems.add(new CropItemModel(cropsJson.optJSONObject(i)));
                }
            }

            linkWords.clear();
            JSONArray linksJson = json.optJSONArray("links");
            if (linksJson != null) {
                for (int i = 0; i < linksJson.length(); i++) {
                    linkWords.add(new LinkWordModel(linksJson.optJSONObject(i)));
                }
            }

            hasDescription = !TextUtils.isEmpty(extra);
            hasTags = tags.size() > 0;
        } catch (Exception e) {
        }
    }

    private static void readStrings(JSONArray array, ArrayList<String> out) {
        out.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                out.add(array.optString(i));
            }
        }
    }

    /**
     * Marks the first occurrence of each link word in text.
     */
    private PDSpannableStringBuilder buildSpans(String text) {
        PDSpannableStringBuilder builder = new PDSpannableStringBuilder(text == null ? "" : text);
        if (text != null) {
            for (int i = 0; i < linkWords.size(); i++) {
                LinkWordModel linkWord = linkWords.get(i);
                if (TextUtils.isEmpty(linkWord.word)) {
                    continue;
                }
                int start = text.indexOf(linkWord.word);
                if (start >= 0) {
                    builder.setSpan(new WikiLinkSpan(linkWord.url), start, start + linkWord.word.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * 标题，关键词转换为链接
     */
    public CharSequence getTitleText() {
        return buildSpans(title);
    }

    /**
     * 问题内容，关键词转换为链接
     */
    public PDSpannableStringBuilder getContentSpan() {
        return buildSpans(content);
    }

    public String getAskTimeText() {
        return TimeFormatter.formatRelativeTime(askTime);
    }

    public String getEditTimeText() {
        return String.format("于 %s 重新编辑", TimeFormatter.formatRelativeTime(updateTime));
    }

    /**
     * Pairs the three lists by index; a missing thumbnail or url stays empty.
     */
    public ArrayList<PicModel> getPicModels() {
        ArrayList<PicModel> models = new ArrayList<PicModel>();
        for (int i = 0; i < pics.size(); i++) {
            PicModel model = new PicModel();
            model.id = pics.get(i);
            model.thumbLink = i < picThumbs.size() ? picThumbs.get(i) : "";
            model.srcLink = i < picUrls.size() ? picUrls.get(i) : "";
            models.add(model);
        }
        return models;
    }

    /**
     * How the pictures are laid out on a card: 0 = none, 1 = one image, 2 = two-column grid (2 or
     * 4 pictures), 3 = three-column grid (3, 5 or 6 pictures), 4 = one image at picIndex with a
     * "more" marker (over 6 pictures).
     */
    public int getPicType() {
        int count = pics.size();
        if (count == 0) {
            return 0;
        } else if (count == 1) {
            return 1;
        } else if (count == 2 || count == 4) {
            return 2;
        } else if (count <= 6) {
            return 3;
        }
        return 4;
    }

    /**
     * Moves picIndex one picture to the left or right, wrapping round at both ends, and returns
     * the url of the picture now shown.
     */
    public String switchPic(boolean left) {
        ArrayList<PicModel> models = getPicModels();
        if (models.size() == 0) {
            return "";
        }
        picIndex = (picIndex + (left ? -1 : 1) + models.size()) % models.size();
        return models.get(picIndex).srcLink;
    }

    /**
     * Two questions are equal when their qids match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof QuestionModel) {
            return ((QuestionModel) o).qid == qid;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return qid;
    }

    protected QuestionModel(Parcel in) {
        qid = in.readInt();
        title = in.readString();
        content = in.readString();
        extra = in.readString();
        asker = in.readParcelable(UserModel.class.getClassLoader());
        pics = in.createStringArrayList();
        picUrls = in.createStringArrayList();
        picThumbs = in.createStringArrayList();
        picIndex = in.readInt();
        address = in.readString();
        district = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        askTime = in.readLong();
        updateTime = in.readLong();
        modifyCount = in.readInt();
        replyCount = in.readInt();
        likeCount = in.readInt();
        followCount = in.readInt();
        inviteCount = in.readInt();
        canReply = in.readByte() != 0;
        myReply = in.readParcelable(ReplyModel.class.getClassLoader());
        questionState = in.readInt();
        commented = in.readByte() != 0;
        isOfficial = in.readByte() != 0;
        anonymous = in.readByte() != 0;
        editable = in.readByte() != 0;
        favorited = in.readByte() != 0;
        feedbackEnabled = in.readByte() != 0;
        hasDescription = in.readByte() != 0;
        hasTags = in.readByte() != 0;
        invitationChecked = in.readByte() != 0;
        tags = in.createTypedArrayList(QuestionTagModel.CREATOR);
        cropItems = in.createTypedArrayList(CropItemModel.CREATOR);
        linkWords = in.createTypedArrayList(LinkWordModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(qid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extra);
        dest.writeParcelable(asker, flags);
        dest.writeStringList(pics);
        dest.writeStringList(picUrls);
        dest.writeStringList(picThumbs);
        dest.writeInt(picIndex);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeLong(askTime);
        dest.writeLong(updateTime);
        dest.writeInt(modifyCount);
        dest.writeInt(replyCount);
        dest.writeInt(likeCount);
        dest.writeInt(followCount);
        dest.writeInt(inviteCount);
        dest.writeByte((byte) (canReply ? 1 : 0));
        dest.writeParcelable(myReply, flags);
        dest.writeInt(questionState);
        dest.writeByte((byte) (commented ? 1 : 0));
        dest.writeByte((byte) (isOfficial ? 1 : 0));
        dest.writeByte((byte) (anonymous ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeByte((byte) (feedbackEnabled ? 1 : 0));
        dest.writeByte((byte) (hasDescription ? 1 : 0));
        dest.writeByte((byte) (hasTags ? 1 : 0));
        dest.writeByte((byte) (invitationChecked ? 1 : 0));
        dest.writeTypedList(tags);
        dest.writeTypedList(cropItems);
        dest.writeTypedList(linkWords);
    }

    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };
}
