/*
 * A form that blocks a user. It reads the target id and block type from the launching intent,
 * labels the chosen duration, and on submit sends the id, the type and the typed reason through
 * BlockUserRequest. A success toast and closing the screen happen only when errNo is 0. On errors
 * the loading indicator is hidden and the screen stays open.
 */
package com.zaldetix.xy.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.request.BlockUserRequest;
import com.zaldetix.xy.utils.ClickUtils;

public class BlockUserActivity extends BaseSlideActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_block_user);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("封禁用户");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        // The listener reads reasonInput only when tapped. Assigning that field after this point
        // in initView is therefore fine.
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                showLoading();
                BlockUserRequest request = new BlockUserRequest();
                // Numbers are turned into strings by concatenating with "". For example, userId 42
                // becomes "42".
                request.addParam("id", "" + userId);
                // btime carries the raw block type, so 7, 30, -1 or -2 go to the server as they
                // are.
                request.addParam("btime", "" + blockType);
                request.addParam("bcontent", reasonInput.getText().toString());
                apiClient.send(request, new ApiCallback(){
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String response, boolean isNotCache) {
                        super.onSuccess(response, isNotCache);
                        hideLoading();
                        if (errNo == 0) {
                            ToastHelper.getInstance().setText("封禁成功！").show();
                            finish();
                        }
                    }
                });
            }
        });
        durationView = findViewById(R.id.kill_user_text);
        // Each known type gets its own label: 7 and 30 days, -1 permanent, and -2 the device
        // variant. Any other value, including the 0 that a missing extra gives, keeps the layout's
        // default text.
        if (blockType == 7) {
            durationView.setText("封禁7天");
        } else if (blockType == 30) {
            durationView.setText("封禁30天");
        } else if (blockType == -1) {
            durationView.setText("永久封禁");
        } else if (blockType == -2) {
            durationView.setText("永久设备");
        }
        reasonInput = findViewById(R.id.kill_user_reason);
    }

    private EditText reasonInput;
    private TextView durationView;
    private int userId;
    private int blockType;

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when a key is absent, so a missing BUNDLE_UID sends id "0".
            userId = bundle.getInt("BUNDLE_UID");
            blockType = bundle.getInt("BUNDLE_BLOCK_TYPE");
        }
    }
}
