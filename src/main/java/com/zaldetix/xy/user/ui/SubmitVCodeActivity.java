/*
 * Sends an invite code typed by the user with a VcodeRequest when the submit button is tapped. On
 * a response with errNo 0 the screen closes and a success toast is shown. No loading view is shown
 * and no error handler is added, so a failed request leaves the screen open without feedback from
 * this code.
 */
package com.zaldetix.xy.user.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.request.VcodeRequest;
import com.zaldetix.xy.utils.ClickUtils;

public class SubmitVCodeActivity extends BaseSlideActivity {

    private EditText inviteCodeInput;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_code);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("设置邀请码");
        titleBar.setSubmitButtonText("确定");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    // ClickUtils.isFastClick() gates this call, so rapid taps do not send the code
                    // more than once.
                    submitInviteCode();
                }
            }
        });

        inviteCodeInput = findViewById(R.id.register_input);
        inviteCodeInput.setHint("输入邀请码，设置后不可修改");
    }

    private void submitInviteCode() {
        VcodeRequest request = new VcodeRequest();
        // The code is sent as typed, with no empty or format check.
        request.addParam("code", inviteCodeInput.getText().toString());

        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String response, boolean isCache) {
                super.onSuccess(response, isCache);
                if (errNo == 0) {
                    finish();
                    // The application context is used because the toast is created after finish
                    // has been called on this activity.
                    Toast.makeText(getApplicationContext(), "邀请码填写成功！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
