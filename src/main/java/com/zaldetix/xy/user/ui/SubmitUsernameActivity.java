/*
 * Edits the user's name and saves it with an UpdateInfoRequest when the title bar's submit button
 * is tapped. The field starts with the name from UserManager and the cursor at its end. Before
 * sending, the keyboard is hidden and a loading view is shown. On errNo 0, parseData writes the
 * returned data through UserManager.writeUserInfo and onSuccess closes the screen. An error only
 * hides the loading view.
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

public class SubmitUsernameActivity extends BaseSlideActivity {

    private EditText usernameInput;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_username);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("用户名");
        titleBar.bindActivity(this);
        titleBar.setSubmitButtonText("保存");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only handled when ClickUtils.isFastClick() returns false, so repeated taps do
                // not send more than one save.
                if (!ClickUtils.isFastClick()) {
                    hideContentKeyboard();
                    showLoading("保存中");
                    UpdateInfoRequest request = new UpdateInfoRequest();
                    request.addParam("modifies", "name");
                    // The text is sent exactly as typed, with no trimming or empty check, so an
                    // empty field sends an empty name.
                    request.addParam("name", usernameInput.getText().toString());
                    apiClient.send(request, new ApiCallback() {
                        @Override
                        public void onError(VolleyError err) {
                            super.onError(err);
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String response, boolean isCache) {
                            super.onSuccess(response, isCache);
                            // Closing depends on errNo 0, but the loading view is hidden on every
                            // successful response.
                            if (errNo == 0) {
                                finish();
                            }
                            hideLoading();
                        }

                        @Override
                        public void parseData(JSONObject data, boolean isCache)
                                throws JSONException {
                            super.parseData(data, isCache);

                            if (errNo == 0) {
                                UserManager.getInstance().writeUserInfo(data.toString());
                            }
                        }
                    });
                }
            }
        });

        usernameInput = findViewById(R.id.username);
        usernameInput.setText(UserManager.getInstance().getUserModel().userName);
        // Puts the cursor after the last character. For a four-character name the selection index
        // is 4.
        usernameInput.setSelection(usernameInput.getText().length());
    }
}
