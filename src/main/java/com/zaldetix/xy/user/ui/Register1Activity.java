/*
 * The first registration step. It validates the typed phone, then asks the server with
 * CheckPhoneRequest whether that phone is already registered. errNo 1 leads to PhoneLoginActivity,
 * and any other errNo in a success response leads to Register2Activity with the phone as
 * BUNDLE_PHONE. Both branches finish this screen.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.request.CheckPhoneRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.PhoneUtils;

public class Register1Activity extends BaseSlideActivity implements View.OnClickListener {

    private EditText phoneInput;

    private TextView submitButton;

    public static String phoneNumber = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_phonenumber);

        BaseTitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("填写手机号");
        titleBar.hideSubmitButton();
        titleBar.setBackButtonText("取消");

        phoneInput = this.findViewById(R.id.phone_number);
        // Posted to the view's queue, so DensityUtils.getPhoneNumber() fills the field after
        // initView returns.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.setText(DensityUtils.getPhoneNumber());
            }
        });
        phoneInput.setVisibility(View.VISIBLE);

        submitButton = this.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (ClickUtils.isFastClick())
            return;

        if (v == submitButton) {
            // Invalid input never reaches the network and only shows the valid_phone toast.
            if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
                showLoading("检测手机号是否注册");
                CheckPhoneRequest request = new CheckPhoneRequest();
                request.addParam("phone", CryptoUtils.encrypt(phoneInput.getText().toString()));
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onSuccess(String responseString, boolean isCachedData) {
                        super.onSuccess(responseString, isCachedData);
                        hideLoading();
                        // Only errNo 1 counts as registered; every other value in a success
                        // response, including nonzero ones, goes on to step two.
                        if (errNo == 1) {
                            // 已经注册
                            Intent intent = new Intent(Register1Activity.this, PhoneLoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // 没有注册
                            goToRegister2(phoneInput.getText().toString());
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // The overlay is hidden before the base error handling runs, so a failed
                        // check does not leave the screen blocked.
                        hideLoading();
                        super.onError(e);
                    }
                });


            } else {
                ToastHelper.getInstance().setText(getText(R.string.valid_phone)).show();
            }
        }
    }

    /**
     * Passes the phone under BUNDLE_PHONE, the key Register2Activity.initData reads. Finishing
     * here means back from step two skips this screen.
     */
    private void goToRegister2(final String phone) {
        Intent intent = new Intent();
        intent.setClass(this, Register2Activity.class);
        intent.putExtra("BUNDLE_PHONE", phone);
        startActivity(intent);
        finish();
    }
}
