/*
 * An edit screen for the user's "haunt" field. The field is prefilled from the stored user model
 * with the cursor at the end. Saving sends an UpdateInfoRequest that names the field and carries
 * the new text. When errNo is zero, the returned data is stored through UserManager and the screen
 * closes. The loading indicator is hidden after both success and error.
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

public class SubmitChumoActivity extends BaseSlideActivity {

    private EditText chumoInput;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_chumo);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("常驻地");
        titleBar.bindActivity(this);
        titleBar.setSubmitButtonText("保存");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickUtils.isFastClick reports true, so rapid taps do not
                // send duplicate saves.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // The keyboard is hidden and loading is shown before the request is built, so the
                // indicator covers the whole network call.
                SubmitChumoActivity.this.hideContentKeyboard();
                SubmitChumoActivity.this.showLoading("保存中");
                UpdateInfoRequest request = new UpdateInfoRequest();
                // The "modifies" parameter names the field being changed, and the parameter of the
                // same name carries its new value.
                request.addParam("modifies", "haunt");
                request.addParam("haunt", chumoInput.getText().toString());

                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onSuccess(String responseString, boolean fromCache) {
                        super.onSuccess(responseString, fromCache);
                        if (errNo == 0) {
                            SubmitChumoActivity.this.finish();
                        }
                        // Runs whatever errNo is, so a save the server rejects hides the spinner
                        // and leaves the screen open for another try.
                        SubmitChumoActivity.this.hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject dataObject, boolean fromCache) throws JSONException {
                        super.parseData(dataObject, fromCache);
                        // The returned data replaces the stored user info only when errNo is zero,
                        // which is also the case where the screen closes.
                        if (errNo == 0) {
                            UserManager.getInstance().writeUserInfo(dataObject.toString());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        SubmitChumoActivity.this.hideLoading();
                    }
                });
            }
        });
        chumoInput = findViewById(R.id.userinfo_chumo);
        chumoInput.setText(UserManager.getInstance().getUserModel().haunt);
        // Puts the cursor after the prefilled text so typing appends to it.
        chumoInput.setSelection(chumoInput.getText().length());
    }
}
