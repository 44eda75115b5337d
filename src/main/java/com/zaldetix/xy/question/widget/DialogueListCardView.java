/*
 * Shows one dialogue entry as a card: avatar, user name, relative time, content and an unread
 * marker, and opens the matching chat screen when tapped. setInfo binds the model and starts an
 * asynchronous state query for its qid. The result is applied only if the card still shows that
 * qid. onClick relies on setInfo having stored a model.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.DialogueModel;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

public class DialogueListCardView extends BaseCardView implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private View redIconView;

    private DialogueModel dialogueModel;

    public DialogueListCardView(Context context) {
        super(context);
    }

    public DialogueListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogueListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        avatarView = findView(R.id.card_dialogue_av);
        nameView = findView(R.id.card_dialogue_name);
        timeView = findView(R.id.card_dialogue_time);
        contentView = findView(R.id.card_dialogue_content);
        redIconView = findView(R.id.red_icon);
        // Only the whole inner view is clickable; its click opens the chat.
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_dialogue_list;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so the chat screen is not opened twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == getInnerView()) {
            Intent intent = new Intent(getContext(), SpQuestionChatActivity.class);
            // The chat activity receives only the qid.
            intent.putExtra("BUNDLE_QID", dialogueModel.qid);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof DialogueModel) {
            dialogueModel = (DialogueModel) object;
            dialogueModel.user.loadAvatar(avatarView, true);
            nameView.setText(dialogueModel.user.userName);
            timeView.setText(TimeFormatter.formatRelativeTime(dialogueModel.ctime));
            contentView.setText(dialogueModel.content);
            // The marker is hidden first, so a reused card does not keep the previous entry's
            // marker while the query is pending.
            redIconView.setVisibility(GONE);
            // The result is delivered through the handler passed here, taken from the hosting
            // activity's API client.
            ChatStateManager.getInstance().queryQid(dialogueModel.qid, getBaseActivity().apiClient.getHandler(),
                    new ChatStateManager.QidStateListener() {
                        @Override
                        public void onQidState(int qid, boolean isStateOn) {
                            // The card may have been rebound to another dialogue before the answer
                            // arrives, so a result for an older qid is ignored.
                            if (qid == dialogueModel.qid) {
                                redIconView.setVisibility(isStateOn ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
        }
    }
}
