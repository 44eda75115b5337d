/*
 * Callback through which reply views report a bound question detail card, a like on a reply, and
 * the deletion of a reply.
 */
package com.zaldetix.xy.question.widget;

import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.ReplyModel;

public interface ReplyActionCallback
{
    void onDetailBound(ReplyDetailExtraCardView cardView, QuestionModel model);
    void onReplyLike(ReplyModel model);
    void onReplyDelete(ReplyModel model);
}
