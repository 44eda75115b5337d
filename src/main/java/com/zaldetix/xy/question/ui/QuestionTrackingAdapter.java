/*
 * Shows mixed question and event cards for one tab and marks the card where the last stored
 * position was. scheduleKeyUpdate posts a task through the ApiClient that, after a delay of 100L,
 * stores a key for the first item under the tab's preference entry. getKey reads that entry back
 * and caches it, and bindCardView turns on the refresh marker for a card further down whose item
 * key matches.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.QuestionRequest;
import com.zaldetix.xy.question.widget.QuestionCardView;

public class QuestionTrackingAdapter extends RefreshAdapter<Object> {

    /**
     * Key of the item that was first when the last update ran; while empty, getKey reads it again
     * from SharedPrefs.
     */
    private String cachedKey;
    private QuestionRequest tabInfo;

    /**
     * Instantiates a new Question adapter.
     *
     * @param context the context
     * @param tabInfo the tab whose items this adapter shows
     */
    public QuestionTrackingAdapter(Context context, QuestionRequest tabInfo) {
        super(context);
        this.tabInfo = tabInfo;
    }

    /**
     * Keys join a type prefix and an id: a QuestionModel with qid 42 gives "1#42", an EventModel
     * with id 7 gives "2#7", and any other item gives "#".
     */
    private String buildKey(Object item) {
        StringBuilder sb = new StringBuilder();
        String flag;

        if (item instanceof QuestionModel) {
            QuestionModel qCard = (QuestionModel) item;
            flag = sb.append(1).append("#").append(qCard.qid).toString();
        } else if (item instanceof EventModel) {
            EventModel nCard = (EventModel) item;
            flag = sb.append(2).append("#").append(nCard.id).toString();
        } else {
            flag = "#";
        }
        return flag;
    }

    @Override
    protected BaseCardView createCardView(Context context, int viewType) {
        return new QuestionCardView(context, tabInfo);
    }

    public String getKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            // The value is stored under tabInfo.toString() with "#" as the default; once a
            // non-empty value is cached, the store is not read again.
            cachedKey = SharedPrefs.getInstance().getString(tabInfo.toString(), "#");
        }

        return cachedKey;
    }

    @Override
    protected void bindCardView(int position, BaseCardView cardView, Object item) {
        QuestionCardView qCard = (QuestionCardView)cardView;
        // The marker can only appear from position 2 onward: with "1#42" stored, a QuestionModel
        // with qid 42 at position 3 shows it, but the same item at position 1 does not.
        qCard.setRefreshVisible(position > 1 && buildKey(item).equals(getKey()));

        // In the "crop" tab even the first card gets hideFirstMarginAlt.
        if (position == 0 && !tabInfo.key.equals("crop")) {
            qCard.hideFirstMargin();
        } else {
            qCard.hideFirstMarginAlt();
        }
    }

    public void scheduleKeyUpdate(ApiClient client) {
        client.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Items are checked when the delayed task runs; if there are none, the stored key
                // and cache are left unchanged.
                if (getItemCount() != 0) {
                    Object item = getItem(0);
                    cachedKey = buildKey(item);
                    SharedPrefs.getInstance().putString(tabInfo.toString(), cachedKey);
                }
            }
        }, 100L);
    }

}
