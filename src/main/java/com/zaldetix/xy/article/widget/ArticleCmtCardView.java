/*
 * Binds a comment record to a card that shows its text, the commenter's name and avatar, and a
 * formatted send time. setInfo ignores data of any other type and leaves the views as they were.
 * initViews resolves the four views that setInfo writes into, so it must have run first.
 */
package com.zaldetix.xy.article.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleCmtModel;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.utils.ClickUtils;

public class ArticleCmtCardView extends BaseCardView implements View.OnClickListener {
    private TextView timeText;
    private TextView contentText;
    private CircleImageView avatarView;
    private TextView nameText;

    public ArticleCmtCardView(Context context) {
        super(context);
    }

    public ArticleCmtCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCmtCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        timeText = findView(R.id.shop_cmt_card_time);
        contentText = findView(R.id.content);
        avatarView = findView(R.id.shop_list_card_av);
        nameText = findView(R.id.name_art);
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_cmt_card_view;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) return;
    }

    @Override
    public void setInfo(Object data) {
        if (data instanceof ArticleCmtModel) {
            final ArticleCmtModel model = (ArticleCmtModel) data;
            contentText.setText(model.content);
            // model.user is read without a check, so a comment must carry a user to be bound.
            nameText.setText(model.user.userName);
            timeText.setText(model.formatSendTime());
            // The user model loads the avatar itself; it is given the target view and a true flag.
            model.user.loadAvatar(avatarView, true);
        }
    }
}
