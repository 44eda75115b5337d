/*
 * Turns one comment JSON object into public fields, picture lists and a styled copy of its text.
 * The JSON constructor fills the fields, then buildSpans marks link words in the text with
 * WikiLinkSpan. getSpannableContent hands that builder out, and getPicModels zips the three
 * picture lists into PicModel objects. An exception during parsing stops it silently, leaving the
 * fields filled so far.
 */
package com.zaldetix.xy.question.model;

import android.text.Spanned;

import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.widget.PDSpannableStringBuilder;
import com.zaldetix.xy.question.widget.WikiLinkSpan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class CommentModel2 {
    public int id;

    private long sendTime;

    public int picCount;
    public int linkCount;
    public int isReply;

    public final ArrayList<String> pics = new ArrayList<String>();
    public final ArrayList<String> picUrls = new ArrayList<String>();
    public final ArrayList<String> picThumbs = new ArrayList<String>();

    private String content = "";
    private final ArrayList<LinkWordModel> linkWords = new ArrayList<LinkWordModel>();

    private PDSpannableStringBuilder spannedContent;

    public CommentModel2() {
    }

    public CommentModel2(JSONObject json) {
        parseJson(json);
    }

    /**
     * Missing keys fall back to 0 or empty values through the opt calls. Any exception, for
     * example from a null json, is swallowed, and buildSpans is then skipped, so spannedContent
     * stays null.
     */
    private void parseJson(JSONObject json) {
        try {
            id = json.optInt("id");
            sendTime = json.optLong("sendtime");
            content = json.optString("content", "");
            isReply = json.optInt("isreply");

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
            buildSpans();
        } catch (Exception e) {
        }
    }

    // Every occurrence of each link word gets a span.
    private void buildSpans() {
        spannedContent = new PDSpannableStringBuilder(content);
        if (linkWords.size() > 0) {
            for (int i = 0; i < linkWords.size(); i++) {
                LinkWordModel linkWord = linkWords.get(i);
                int nStart = 0, nEnd = 0;
                // The length check keeps an empty word from looping forever: indexOf of an empty
                // string returns the start position itself, so nEnd would equal nStart and the
                // search would never advance.
                while (linkWord.word.length() > 0) {
                    nStart = content.indexOf(linkWord.word, nStart);
                    if (nStart >= 0) {
                        nEnd = nStart + linkWord.word.length();
                        if (nStart >= 0) {
                            spannedContent.setSpan(new WikiLinkSpan(linkWord.url), nStart, nEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Searching resumes at the end of the match, so matches never overlap: in
                        // "aphid on aphid" the word "aphid" gets spans at 0 to 5 and 9 to 14, then
                        // indexOf returns -1 and the loop breaks.
                        nStart = nEnd;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pairs entries by index and is driven by pics, so picThumbs and picUrls must hold at least as
     * many entries as pics, or get throws IndexOutOfBoundsException.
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
    public PDSpannableStringBuilder getSpannableContent() {
        // Null when the default constructor was used or when parsing failed before buildSpans ran.
        return this.spannedContent;
    }

}
