/*
 * Represents one message in a question's conversation, parsed from JSON together with the asking
 * user and the answering expert. parse uses the message's uid to decide which side the message
 * belongs to, and getCardType exposes that. getPicModels joins three parallel picture lists into
 * PicModel objects. getLinkedContent marks every occurrence of each link word in the text with a
 * WikiLinkSpan.
 */
package com.zaldetix.xy.question.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.question.widget.WikiLinkSpan;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatModel {

	/**
	 * Which side of the conversation a message is attributed to.
	 */
	public static enum CardType {
		TYPE_CHAT_ASKER, TYPE_CHAT_REPLIER
	}

	public int event;
	public int eventCode;
	public String intro;
	public String eventExtra1;
	public String eventExtra2;
	public int id;
	public String content = "";
	public long sendTime;
	public int rid;
	public int uid;
	public final ArrayList<String> pics = new ArrayList<String>();
	public final ArrayList<String> picUrls = new ArrayList<String>();
	public final ArrayList<String> picThumbs = new ArrayList<String>();
	public boolean isVisible;
	public UserModel sender = new UserModel();
	public UserModel asker = new UserModel();
	public UserModel replier = new UserModel();
	public AddressModel address = new AddressModel();
	private CardType cardType;

	private final ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

	public ChatModel() {}

	public ChatModel(JSONObject json, int qid, UserModel user, UserModel expert) {
		parse(json, qid, user, expert);
	}

	/**
	 * Any exception stops parsing silently: fields set so far keep their values and the rest keep
	 * their defaults.
	 */
	private void parse(JSONObject json, int qid, UserModel user, UserModel expert) {
		try {
			asker = user;
			replier = expert;

			id = json.optInt("id", 0);
			content = json.optString("content", "");
			uid = json.optInt("uid");
			sendTime = json.optLong("sendtime");
			rid = json.optInt("rid");
			event = json.optInt("event");
			eventCode = json.optInt("eventcode");
			intro = json.optString("intro");
			eventExtra1 = json.optString("eventextra1");
			eventExtra2 = json.optString("eventextra2");
			address.parse(json.optJSONObject("address"));

			// A uid of 0 or less, including a missing uid that optInt reads as 0, counts as the
			// replier side while sender stays a blank UserModel. A uid that matches neither
			// participant leaves cardType null.
			if (uid <= 0) {
				cardType = CardType.TYPE_CHAT_REPLIER;
			} else if (uid == user.userId) {
				sender = user;
				cardType = CardType.TYPE_CHAT_ASKER;
			} else if (uid == expert.userId) {
				sender = expert;
				cardType = CardType.TYPE_CHAT_REPLIER;
			}

			JSONArray picArray = json.optJSONArray("pics");
			if (picArray != null) {
				for (int i = 0; i < picArray.length(); i++) {
					pics.add(picArray.getString(i));
				}
			}

			JSONArray picUrlArray = json.optJSONArray("picUrls");
			if (picUrlArray != null) {
				// Cleared first so a JSON array replaces the list instead of extending it; a
				// missing array keeps the current contents.
				picUrls.clear();
				for (int i = 0; i < picUrlArray.length(); i++) {
					picUrls.add(picUrlArray.getString(i));
				}
			}
			JSONArray picThumbArray = json.optJSONArray("picThumbs");
			if (picThumbArray != null) {
				picThumbs.clear();
				for (int i = 0; i < picThumbArray.length(); i++) {
					picThumbs.add(picThumbArray.getString(i));
				}
			}
			JSONArray linksArray = json.optJSONArray("links");
			if (linksArray != null) {
				linkWords.clear();
				for (int i = 0; i < linksArray.length(); i++) {
					LinkWordModel linkWordModel = new LinkWordModel(
							linksArray.optJSONObject(i));
					linkWords.add(linkWordModel);
				}
			}

		} catch (Exception e) {
		}
	}

	public CardType getCardType() {
		return cardType;
	}

	/**
	 * Builds one PicModel per entry of pics, taking the thumbnail and source link at the same
	 * index, so picThumbs and picUrls need at least as many entries as pics.
	 */
	public ArrayList<PicModel> getPicModels(){
		ArrayList<PicModel> picModels = new ArrayList<PicModel>();
		for(int i = 0; i<pics.size(); i++){
			PicModel picModel = new PicModel();
			picModel.id = pics.get(i);
			picModel.thumbLink = picThumbs.get(i);
			picModel.srcLink = picUrls.get(i);
			picModels.add(picModel);
		}
		return picModels;
	}

	public CharSequence getLinkedContent() {
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		if (linkWords.size() > 0) {
			for (int i = 0; i < linkWords.size(); i++) {
				LinkWordModel linkWordModel = linkWords.get(i);
				// The length check keeps an empty word from matching at the same position forever.
				// st moves past each match, so for content "aXaX" and word "aX" the spans land on
				// 0–2 and 2–4.
				for (int st = 0; linkWordModel.word.length() > 0
						&& content.indexOf(linkWordModel.word, st) >= 0;) {
					int start = content.indexOf(linkWordModel.word, st), end = start
							+ linkWordModel.word.length();
					st = end;
					if (start >= 0) {
						WikiLinkSpan wikiLinkSpan = new WikiLinkSpan(
								linkWordModel.url);
						builder.setSpan(wikiLinkSpan, start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return builder;
	}
}
