/*
 * Shows two entries that open lists of the current user's own questions and replies. Each tap,
 * when ClickUtils.isFastClick() returns false, reads the user model from UserManager. It then
 * starts the matching list screen with a BUNDLE_TYPE and the user's id as BUNDLE_UID.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.ui.QuestionListActivity;
import com.zaldetix.xy.question.ui.ReplyListOfUserActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

public class UserAskReplyActivity extends BaseSlideActivity implements View.OnClickListener {

    private View myAskView;
    private View myReplyView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_user_ask_reply);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("我的问答");
        titleBar.hideSubmitButton();

        myReplyView = findViewById(R.id.my_reply);
        myReplyView.setOnClickListener(this);
        myAskView = findViewById(R.id.my_ask);
        myAskView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // The views are told apart by identity, so they must be the same instances assigned in
            // initView.
            if (v == myAskView) {
                UserModel model = UserManager.getInstance().getUserModel();
                // If there is no user model, the tap does nothing and no screen is opened.
                if (model != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, QuestionListActivity.class);
                    // QuestionListActivity gets type 4 and ReplyListOfUserActivity gets type 0.
                    // Each target reads these extras by the names used here.
                    intent.putExtra("BUNDLE_TYPE", 4);
                    intent.putExtra("BUNDLE_UID", model.userId);
                    startActivity(intent);
                }
            } else if (v == myReplyView) {
                UserModel model = UserManager.getInstance().getUserModel();
                if (model != null) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_TYPE", 0);
                    intent.setClass(this, ReplyListOfUserActivity.class);
                    intent.putExtra("BUNDLE_UID", model.userId);
                    startActivity(intent);
                }
            }
        }
    }
}
