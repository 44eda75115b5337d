/*
 * Represents one reply to a question, filled either from a JSON object or from a Parcel, with its
 * text copied into a builder whose link words carry WikiLinkSpan marks. Both paths finish by
 * calling buildSpans on the content just read, unless an exception cuts them short, so
 * getSpannableContent reflects that content. A parcel round trip carries exactly the fields
 * writeToParcel writes, in that order. getPicModels zips the three picture lists, and the time
 * getters format replyTime and updateTime through TimeFormatter. Equality and hashing use id only.
 */
package com.zaldetix.xy.question.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.widget.PDSpannableStringBuilder;
import com.zaldetix.xy.question.widget.WikiLinkSpan;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* 类描述：某一问题的回复内容
 */
public class ReplyModel implements Parcelable {

    public int id;

    public ArrayList<String> pics = new ArrayList<String>();
    public ArrayList<String> picUrls = new ArrayList<String>();
    public ArrayList<String> picThumbs = new ArrayList<String>();

    public int qid;

    public long replyTime;

    /**
     * 回复文案
     */
    public String content = "";

    /**
     * 点赞数
     */
    public int zanCount;

    /**
     * 点踩数
     */
    public int disapprovalCount;

    /**
     * 评论数
     */
    public int cmtCount;

    /**
     * 是否已关注
     */
    public int isFollow;

    /**
     * 是否已加精，默认为0
     */
    public int isGood;

    /**
     * 是否已打赏
     */
    public int rewarded;

    /**
     * 是否已赞
     */
    public boolean hasZan;

    /**
     * 是否已踩
     */
    public boolean hasDisapproval;

    /**
     * 是否已收藏
     */
    public boolean isFav;

    /**
     * 最新更新的修改时间啊
     */
    public long updateTime;

    public int modifyCount;

    /**
     * Replaced by parseJson and by the Parcel constructor, so this initializer only matters for
     * the default constructor.
     */
    public UserModel replier = new UserModel();

    /**
     * Nothing in this class fills poster, so it stays the empty UserModel from this initializer
     * unless a caller assigns it.
     */
    public UserModel poster = new UserModel();

    public ArrayList<RewardModel> rewardUsers = new ArrayList<RewardModel>();
    private ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

    /**
     * isAnonymous and status are not set by parseJson or carried through the parcel, so a copy
     * made through the parcel gets false and 0 whatever the source held.
     */
    public boolean isAnonymous;

    /**
     * 是否被推荐回复
     */
    public boolean isRecommended;

    /**
     * 是否官方回复
     */
    public boolean isOfficial;

    public boolean isGoodFlag;

    public int status = 0;
    private PDSpannableStringBuilder spannedContent;

    public ReplyModel() {
    }

    public ReplyModel(JSONObject json) {
        parseJson(json);
    }

    /**
     * Public, so it can refill an existing instance. Calling it again appends to pics, while
     * picUrls, picThumbs, linkWords and rewardUsers are replaced only when their key is present.
     * An exception anywhere stops parsing silently, so later fields keep their previous values,
     * and if it happens before buildSpans, spannedContent is not rebuilt.
     */
    public void parseJson(JSONObject json) {
        try {
            id = json.optInt("id");
            qid = json.optInt("qid");
            replyTime = json.optLong("replytime");
            content = json.optString("content", "");
            replier = new UserModel(json.optJSONObject("replier"));
            zanCount = json.optInt("zancount");
            disapprovalCount = json.optInt("disapproval");
            updateTime = json.optLong("updatetime");
            modifyCount = json.optInt("modifycount");
            cmtCount = json.optInt("cmtcount");
            // Flags stored as ints in the JSON become booleans when greater than zero. isofficial
            // and is_fav are read as JSON booleans instead.
            isRecommended = json.optInt("istuijian") > 0;
            isOfficial = json.optBoolean("isofficial");
            // is_good is read twice, as the boolean isGoodFlag and as the raw int isGood.
            isGoodFlag = json.optInt("is_good") > 0;
            hasZan = json.optInt("haszan") > 0;
            isFav = json.optBoolean("is_fav");
            hasDisapproval = json.optInt("hasdisapproval") > 0;
            isFollow = json.optInt("isfollow");
            isGood = json.optInt("is_good");
            rewarded = json.optInt("rewarded");

            JSONArray picsJson = json.optJSONArray("pics");
            if (picsJson != null) {
                for (int i = 0; i < picsJson.length(); i++) {
                    pics.add(picsJson.getString(i));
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

            JSONArray linksJson = json.optJSONArray("links");
            if (linksJson != null) {
                linkWords.clear();
                for (int i = 0; i < linksJson.length(); i++) {
                    LinkWordModel linkWord = new LinkWordModel(linksJson.optJSONObject(i));
                    linkWords.add(linkWord);
                }
            }

            // Runs after linkWords is filled and before the reward list, so a failure while
            // parsing rewards does not leave spannedContent unset.
            buildSpans();

            JSONArray rewardJson = json.optJSONArray("rewardusers");
            if (rewardJson != null) {
                rewardUsers.clear();
                for (int i = 0; i < rewardJson.length(); i++) {
                    RewardModel reward = new RewardModel(rewardJson.optJSONObject(i));
                    rewardUsers.add(reward);
                }
            }

        } catch (Exception e) {
        }
    }

    // Only the first occurrence of each link word gets a span.
    private void buildSpans() {
        spannedContent = new PDSpannableStringBuilder(content);
        if (linkWords.size() > 0) {
            for (int i = 0; i < linkWords.size(); i++) {
                LinkWordModel linkWord = linkWords.get(i);
                int nStart = 0, nEnd = 0;
                // With an empty word, indexOf returns 0, a zero-length span is set at 0 and the
                // loop breaks, so it cannot spin. For the content "mite on mite" and the word
                // "mite", only 0 to 4 is marked.
                while (true) {
                    nStart = content.indexOf(linkWord.word, nStart);
                    if (nStart >= 0) {
                        nEnd = nStart + linkWord.word.length();
                        if (nStart >= 0) {
                            spannedContent.setSpan(new WikiLinkSpan(linkWord.url), nStart, nEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    public String getReplyTimeText() {
        return TimeFormatter.formatRelativeTime(this.replyTime);
    }

    public static final Creator<ReplyModel> CREATOR = new Creator<ReplyModel>() {
        @Override
        public ReplyModel createFromParcel(Parcel source) {
            return new ReplyModel(source);
        }

        @Override
        public ReplyModel[] newArray(int size) {
            return new ReplyModel[size];
        }
    };

    /**
     * The read order must match writeToParcel field for field; any reorder shifts every later
     * value. Spans are rebuilt from the read content and poster is not read.
     */
    protected ReplyModel(Parcel in) {
        // An exception partway through is swallowed, leaving the remaining fields at their initial
        // values and skipping buildSpans.
        try {
            id = in.readInt();
            qid = in.readInt();
            modifyCount = in.readInt();
            zanCount = in.readInt();
            disapprovalCount = in.readInt();
            cmtCount = in.readInt();
            isFollow = in.readInt();
            isGood = in.readInt();
            rewarded = in.readInt();
            replyTime = in.readLong();
            updateTime = in.readLong();
            // Booleans travel as single bytes, with 1 for true, matching the writes in
            // writeToParcel.
            isRecommended = in.readByte() != 0;
            isOfficial = in.readByte() != 0;
            isGoodFlag = in.readByte() != 0;
            hasZan = in.readByte() != 0;
            hasDisapproval = in.readByte() != 0;
            isFav = in.readByte() != 0;
            content = in.readString();
            // These reassign the list fields to lists created from the parcel rather than filling
            // the initialized ones.
            pics = in.createStringArrayList();
            picUrls = in.createStringArrayList();
            picThumbs = in.createStringArrayList();
            linkWords = in.createTypedArrayList(LinkWordModel.CREATOR);
            rewardUsers = in.createTypedArrayList(RewardModel.CREATOR);
            // Uses UserModel's class loader so the Parcel can find the UserModel creator.
            replier = in.readParcelable(UserModel.class.getClassLoader());
            buildSpans();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ReplyModel) {
            return ((ReplyModel) o).id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Builds the edited-at text from updateTime by inserting the relative time into a fixed format
     * string.
     */
    public String getEditTimeText() {
        return String.format("于 %s 重新编辑", TimeFormatter.formatRelativeTime(updateTime));
    }

    /**
     * Driven by pics: picThumbs and picUrls need at least as many entries as pics, or get throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<PicModel> getPicModels() {
        ArrayList<PicModel> models = new ArrayList<PicModel>();
        for (int i = 0; i < pics.size(); i++) {
            PicModel model = new PicModel();
            model.id = pics.get(i);
            model.thumbLink = picThumbs.get(i);
            model.srcLink = picUrls.get(i);
            models.add(model);
        }
        return models;
    }

    /**
     * 返回关键词转换后的span
     */
    public PDSpannableStringBuilder  getSpannableContent() {
        // Null only if the default constructor was used or parsing failed before buildSpans ran.
        return this.spannedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract read back by the Parcel constructor. Adding a field
     * means adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(qid);
        dest.writeInt(modifyCount);
        dest.writeInt(zanCount);
        dest.writeInt(disapprovalCount);
        dest.writeInt(cmtCount);
        dest.writeInt(isFollow);
        dest.writeInt(isGood);
        dest.writeInt(rewarded);
        dest.writeLong(replyTime);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (isRecommended ? 1 : 0));
        dest.writeByte((byte) (isOfficial ? 1 : 0));
        dest.writeByte((byte) (isGoodFlag ? 1 : 0));
        dest.writeByte((byte) (hasZan ? 1 : 0));
        dest.writeByte((byte) (hasDisapproval ? 1 : 0));
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeString(content);
        dest.writeStringList(pics);
        dest.writeStringList(picUrls);
        dest.writeStringList(picThumbs);
        dest.writeTypedList(linkWords);
        dest.writeTypedList(rewardUsers);
        // flags passes straight through to the nested UserModel write.
        dest.writeParcelable(replier, flags);
    }
}
