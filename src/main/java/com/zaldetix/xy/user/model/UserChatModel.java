/*
 * Holds one chat message between two users: its text, the from and to ids, the send time, picture
 * lists and the link words to highlight. The constructor takes the JSON plus the two UserModel
 * objects of the conversation, stores them, and sets cardType by comparing the receiver's id with
 * the message's fromuid. getPics zips three parallel picture lists into PicModel objects.
 * getSpannableContent turns the stored link words into WikiLinkSpan ranges over the message text.
 * Unlike the other models here, it is not Parcelable.
 */
package com.zaldetix.xy.user.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.question.model.LinkWordModel;
import com.zaldetix.xy.question.widget.WikiLinkSpan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserChatModel {
    public int id;
    public String content = "";
    public int toUid;
    public int fromUid;
    public long sendTime;
    public String intro;
    public String eventExtra;
    public final ArrayList<String> pics = new ArrayList<String>();
    public UserModel sender = new UserModel();
    public UserModel receiver = new UserModel();

    /**
     * Set only by parseJson, so it stays null after the no-argument constructor.
     */
    private CardType cardType;
    public final ArrayList<String> picUrls = new ArrayList<String>();
    public final ArrayList<String> picThumbs = new ArrayList<String>();
    private final ArrayList<LinkWordModel> links = new ArrayList<LinkWordModel>();

    public enum CardType {
        TYPE_CHAT_RECEIVER,
        TYPE_CHAT_SENDER
    }

    public UserChatModel() {

    }

    public UserChatModel(JSONObject json, int uid, UserModel sender, UserModel receiver) {
        parseJson(json, uid, sender, receiver);
    }

    /**
     * The uid argument is not read. A null receiver makes the id check throw. The catch swallows
     * that, so the picture and link lists stay empty.
     */
    private void parseJson(JSONObject json, int uid, UserModel sender, UserModel receiver) {
        try {
            this.sender = sender;
            this.receiver = receiver;
            id = json.optInt("id", 0);
            content = json.optString("content", "");
            toUid = json.optInt("touid");
            fromUid = json.optInt("fromuid");
            sendTime = json.optLong("sendtime");
            intro = json.optString("intro");
            eventExtra = json.optString("eventextra");

            // A message whose fromuid equals receiver.userId is marked TYPE_CHAT_SENDER, and any
            // other is marked TYPE_CHAT_RECEIVER. For example, receiver.userId 7 with fromuid 7
            // gives SENDER.
            if (this.receiver.userId == fromUid) {
                cardType = CardType.TYPE_CHAT_SENDER;
            } else {
                cardType = CardType.TYPE_CHAT_RECEIVER;
            }

            JSONArray array1 = json.optJSONArray("pics");
            if (array1 != null) {
                for (int i = 0; i < array1.length(); i++) {
                    pics.add(array1.getString(i));
                }
            }

            array1 = json.optJSONArray("picUrls");
            if (array1 != null) {
                picUrls.clear();
                for (int i = 0; i < array1.length(); i++) {
                    picUrls.add(array1.getString(i));
                }
            }

            array1 = json.optJSONArray("picThumbs");
            if (array1 != null) {
                picThumbs.clear();
                for (int i = 0; i < array1.length(); i++) {
                    picThumbs.add(array1.getString(i));
                }
            }

            JSONArray array_links = json.optJSONArray("links");
            if (array_links != null) {
                links.clear();
                for (int i = 0; i < array_links.length(); i++) {
                    LinkWordModel model = new LinkWordModel(array_links.optJSONObject(i));
                    links.add(model);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Entry i combines pics[i], picThumbs[i] and picUrls[i]. picThumbs and picUrls therefore need
     * at least as many entries as pics, or get throws IndexOutOfBoundsException.
     */
    public ArrayList<PicModel> getPics() {
        ArrayList<PicModel> list = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            PicModel model = new PicModel();
            model.id = pics.get(i);
            model.thumbLink = picThumbs.get(i);
            model.srcLink = picUrls.get(i);
            list.add(model);
        }
        return list;
    }

    /**
     * For each link word, every non-overlapping occurrence in content gets a WikiLinkSpan, and the
     * search restarts at the end of the last match. For example, content "aa aa" with word "aa"
     * spans 0-2 and 3-5; indexOf from 5 then returns -1 and the loop stops.
     */
    public CharSequence getSpannableContent() {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        if (links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                LinkWordModel model = links.get(i);
                int startPos = 0;
                while (this.content.indexOf(model.word, startPos) >= 0) {
                    int start = this.content.indexOf(model.word, startPos);
                    int end = start + model.word.length();
                    startPos = end;
                    if (start >= 0) {
                        sb.setSpan(new WikiLinkSpan(model.url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return sb;
    }
}
