/*
 * Sends free-text feedback from two input fields as a FeedbackRequest through apiClient when the
 * title bar's submit button is tapped. A loading indicator covers the request, and the screen
 * closes only when the response callback finds errNo equal to 0.
 */
package com.zaldetix.xy.feedback.ui;

import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.feedback.request.FeedbackRequest;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseSlideActivity {

    private EditText content;
    private EditText reason;
    
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_feedback);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("意见反馈");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        // The listener reads content and reason only when tapped, so assigning them further down
        // in initView is early enough.
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickUtils.isFastClick()) { return; }

                showLoading();
                FeedbackRequest request = new FeedbackRequest();
                request.addParam("content", content.getText().toString());
                request.addParam("userinfo", reason.getText().toString());
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideLoading();
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(String json, boolean isFromCache) {
                        super.onSuccess(json, isFromCache);
                        if (errNo == 0) {
                            finish();
                        }
                        hideLoading();
                    }
                });

            }
        });

        content = findViewById(R.id.kill_user_text);
        reason = findViewById(R.id.kill_user_reason);
    }
    
}
