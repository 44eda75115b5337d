/*
 * Lets a user post a comment with a star rating for the shop whose id arrives as the sid extra.
 * The rating is required, and its bar is visible, unless that id equals the user's own shop id;
 * onResume sets the bar's visibility. The submit button runs submitComment, which needs a login
 * and sends sid, content and rate. On errNo 0 it clears the text and closes the screen, and the
 * loading dialog is hidden on every outcome.
 */
package com.zaldetix.xy.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.shop.request.AddCommentRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

public class SubmitShopCmtActivity extends BaseSlideActivity {

    private EditText contentInput;
    private RatingBar ratingBar;
    private int shopId;

    private void submitComment(final int shopId) {
        if (!this.checkLogin()) {
            return;
        }

        // A zero rating is rejected only for other users' shops, matching onResume, which hides
        // the bar for the user's own shop.
        if (!(this.ratingBar.getRating() > 0) && this.shopId != UserManager.getInstance().getShopId()) {
            ToastHelper.getInstance().setText("请评价星级！").show();
            this.hideLoading();
            return;
        }

        this.showLoading("发送中...");
        AddCommentRequest reqData = new AddCommentRequest();
        reqData.addParam("sid", "" + shopId);
        reqData.addParam("content", this.contentInput.getText().toString());
        // Rate is sent as twice the stars cut to an int, e.g. 3.5 stars gives 7 and no stars gives
        // 0.
        reqData.addParam("rate", "" + (int)(this.ratingBar.getRating() * 2));

        apiClient.send(reqData, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                SubmitShopCmtActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean cache) {
                super.onSuccess(result, cache);

                // A nonzero errNo leaves the text and the screen as they are; only the loading
                // dialog goes away.
                if (this.errNo == 0) {
                    contentInput.setText("");
                    contentInput.clearFocus();
                    ToastHelper.getInstance().setText("评论成功！").show();
                    SubmitShopCmtActivity.this.finish();
                }
                SubmitShopCmtActivity.this.hideLoading();
            }

        });
    }

    private View ratingBarRoot;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_shop_cmt);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        this.ratingBar = findViewById(R.id.shop_cmtsubmit_ratingBar);
        this.ratingBarRoot = findViewById(R.id.shop_cmtsubmit_ratingBarRoot);
        titleBar.setTitle("评论");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtils.isFastClick()) {
                    // Taps in quick succession are dropped before any request is built.
                    submitComment(shopId);
                }
            }
        });

        this.contentInput = findViewById(R.id.kill_user_text);
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras or the sid key, shopId stays 0.
            this.shopId = extras.getInt("sid", 0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.ratingBarRoot.setVisibility(this.shopId == UserManager.getInstance().getShopId() ? View.GONE : View.VISIBLE);
    }
}
