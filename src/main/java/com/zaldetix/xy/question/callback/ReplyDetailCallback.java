/*
 * Listener contract for a reply detail screen: it is told when a reply model arrives and when an
 * extra card view is shown or hidden.
 */
package com.zaldetix.xy.question.callback;

import com.zaldetix.xy.question.model.ReplyModel;
import com.zaldetix.xy.question.widget.ReplyDetailExtraCardView;

public interface ReplyDetailCallback {
    void onReplyLoaded(ReplyModel replyModel);

    void onExtraCardShown(ReplyDetailExtraCardView extraCardView);

    void onExtraCardHidden(ReplyDetailExtraCardView extraCardView);

    /**
     * Asked by the caller before it shows an extra card.
     */
    boolean isExtraCardEnabled();
}
