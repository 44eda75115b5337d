/*
 * Edits the user's personal signature and saves it with UpdateInfoRequest under the express key.
 * The box starts with the cached value from UserManager. After a response with errNo 0, parseData
 * stores the returned JSON as the user info and onSuccess finishes the activity. The loading
 * dialog is hidden whether the request succeeds or fails.
 */
package com.zaldetix.xy.user.ui;

import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.UpdateInfoRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitQianmingActivity extends BaseSlideActivity {
    private EditText signatureEdit;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_qianming);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("个人签名");
        titleBar.setSubmitButtonText("保存");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;
                hideContentKeyboard();
                showLoading("保存中");
                UpdateInfoRequest request = new UpdateInfoRequest();
                // modifies tells the request which profile field changes; here it is express, and
                // the text is sent under that same key.
                request.addParam("modifies", "express");
                request.addParam("express", signatureEdit.getText().toString());
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String content, boolean fromCache) {
                        super.onSuccess(content, fromCache);
                        // The screen closes only on errNo 0; on any other code the edit stays on
                        // screen.
                        if (errNo == 0)
                            finish();
                        hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject retJson, boolean hasNewContent) throws JSONException {
                        super.parseData(retJson, hasNewContent);
                        if (errNo == 0) {
                            // Stores the whole response as user info, so the cached user model
                            // reflects the server's copy after the save.
                            UserManager.getInstance().writeUserInfo(retJson.toString());
                        }
                    }
                });
            }
        });

        signatureEdit = findViewById(R.id.userinfo_qianming);
        // Shows the cached signature and moves the cursor to the end so typing continues after it.
        signatureEdit.setText(UserManager.getInstance().getUserModel().express);
        signatureEdit.setSelection(signatureEdit.getText().length());
    }
}
