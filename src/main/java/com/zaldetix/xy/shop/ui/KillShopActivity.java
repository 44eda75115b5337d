/*
 * Sends a report about one shop. initData reads the shop id from the "sid" extra, defaulting to 0.
 * The title bar's submit button sends that id with the typed feedback while a loading indicator is
 * shown. On errNo 0 it closes the screen and shows a toast. shopId is read when the button is
 * clicked, so it does not matter whether initView or initData runs first.
 */
package com.zaldetix.xy.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.shop.request.AccuseRequest;
import com.zaldetix.xy.utils.ClickUtils;

public class KillShopActivity extends BaseSlideActivity {

    private EditText feedbackInput;
    private int shopId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_kill_shop);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("举报");
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so one report is not sent twice.
                if (!ClickUtils.isFastClick()) {
                    showLoading();
                    AccuseRequest request = new AccuseRequest();
                    request.addParam("sid", shopId + "");
                    request.addParam("feedback", feedbackInput.getText().toString());
                    apiClient.send(request, new ApiCallback() {
                        @Override
                        public void onError(VolleyError volleyError) {
                            // Hides the loading indicator on failure as well, so it never stays on
                            // screen.
                            hideLoading();
                            super.onError(volleyError);
                        }

                        @Override
                        public void onSuccess(String response, boolean fromCache) {
                            super.onSuccess(response, fromCache);
                            if (errNo == 0) {
                                finish();
                                ToastHelper.getInstance().setText("举报成功！").show();
                            }
                            // Runs after every success reply, including those with a nonzero
                            // errNo. In that case the screen stays open with the text kept.
                            hideLoading();
                        }
                    });
                }
            }
        });
        feedbackInput = findViewById(R.id.kill_user_text);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shopId = extras.getInt("sid", 0);
        }
    }
}
