/*
 * SMS-code sign-in screen. The login button checks the phone number, requests a code with
 * SmsCodeRequest and registers a content observer on the SMS store. When errNo is 0, the request
 * callback shows a LoginSmsPopup for that number. Incoming messages that match the observer's
 * pattern have a four-character code cut out and passed to the popup through fillCode. At most one
 * observer is registered at a time; it is unregistered before a new one and in onDestroy. The
 * static loggedIn flag closes the screen in onResume, as on the password screen.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.SmsObserver;
import com.zaldetix.xy.user.request.SmsCodeRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.PhoneUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;
import com.zaldetix.xy.wxapi.QQLoginHelper;
import com.zaldetix.xy.wxapi.WeChatHelper;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener {

	private View closeButton;
	private View quickLoginButton;
	private View loginButton;
	private View qqLoginButton;
	private View wxLoginButton;
	private View passwordLoginButton;

	private EditText phoneEdit;
	/**
	 * Replaced on each login tap, after the previous one is unregistered.
	 */
	private SmsCodeObserver smsObserver;
	/**
	 * Kept across requests so a popup already on screen is reused rather than stacked.
	 */
	private LoginSmsPopup smsLoginHelper;
	public static boolean loggedIn = false;

	/**
	 * Inner rather than static so it can reach smsLoginHelper of the enclosing activity.
	 */
	private class SmsCodeObserver extends SmsObserver {

		public SmsCodeObserver(Context context, ApiClient apiClient) {
			super(context, apiClient);
		}

		@Override
		public boolean isSmsMatch(String address, String person, String body) {
			// An empty or null body fails the TextUtils check before contains runs; a body must
			// hold both fixed markers to count.
			return !TextUtils.isEmpty(body) && body.contains("验证码为")
					&& body.contains("【2131165217】");
		}

		@Override
		public void onSmsReceived(String address, String person, String body) {
			try {
				// Takes exactly four characters after the first marker: if the marker ends at
				// index 10, the code is substring(10, 14). A body that ends too soon, or a null
				// popup, throws, and the catch drops that message.
				String code = body.substring(
						body.indexOf("验证码为") + "验证码为".length(),
						body.indexOf("验证码为") + "验证码为".length() + 4);
				smsLoginHelper.fillCode(code);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login_new);

		phoneEdit = findViewById(R.id.phone);
		// Deferred like the password screen's prefill, so the number appears after the current
		// main-thread work.
		phoneEdit.post(new Runnable() {
			@Override
			public void run() {
				phoneEdit.setText(DensityUtils.getPhoneNumber());
			}
		});
		phoneEdit.setVisibility(View.VISIBLE);

		quickLoginButton = findViewById(R.id.login_button_quick);
		quickLoginButton.setOnClickListener(this);
		
		loginButton = findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		qqLoginButton = findViewById(R.id.login_qq);
		qqLoginButton.setOnClickListener(this);

		wxLoginButton = findViewById(R.id.login_wx);
		wxLoginButton.setOnClickListener(this);

		passwordLoginButton = findViewById(R.id.login_password);
		passwordLoginButton.setOnClickListener(this);
	}

	@Override
	public void playEnterAnim(int pendingEnterAnim, int pendingExitAnim) {
		overridePendingTransition(R.anim.pulltorefresh_slide_in_from_bottom,
				R.anim.activity_oncreate_exit);
	}

	@Override
	public void playExitAnim(int pendingEnterAnim, int pendingExitAnim) {
		overridePendingTransition(R.anim.activity_finish_enter,
				R.anim.pulltorefresh_slide_out_to_bottom);
	}

	public void requestSmsCode() {
		// The number is read from the field at send time, so edits after the tap change what is
		// requested.
		SmsCodeRequest smsRequest = new SmsCodeRequest(phoneEdit.getText()
				.toString());
		apiClient.send(smsRequest, new ApiCallback() {
			@Override
			public void onSuccess(String rawString, boolean isCache) {
				super.onSuccess(rawString, isCache);

				if (errNo == 0) {
					// The popup is rebuilt with the current phone number unless it is already
					// visible. It is only shown if not already visible.
					if (smsLoginHelper == null || !smsLoginHelper.isShown()) {
						smsLoginHelper = new LoginSmsPopup(LoginNewActivity.this,
								phoneEdit.getText().toString());
					}
					if (!smsLoginHelper.isShown())
						smsLoginHelper.show();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick())
			return;

		if (v == closeButton) {
			finish();
		}
		
		// Opens NongysWebViewActivity with a fixed URL under the BUNDLE_COMMON_WEBVIEW_URL extra;
		// this screen stays open.
		if (v == quickLoginButton) {
			Intent intent = new Intent();
			intent.setClass(this, NongysWebViewActivity.class);
			String url = "http://www.example/h5/user/terms";
			intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", url);
			startActivity(intent);
		}
		if (v == loginButton) {
			String phone = phoneEdit.getText().toString();
			// An invalid number only shows a toast; no request is sent and no observer is
			// registered.
			if (PhoneUtils.isValidPhone(phone)) {
				showLoading("验证码已发送");
				requestSmsCode();
				// Unregistering first keeps repeated taps from leaving several observers on the
				// SMS store.
				if (smsObserver != null) {
					getContentResolver().unregisterContentObserver(smsObserver);
				}
				smsObserver = new SmsCodeObserver(this, apiClient.getHandler());
				// The true flag also delivers changes for URIs below SMS_URI.
				getContentResolver().registerContentObserver(
						SmsObserver.SMS_URI, true, smsObserver);
				// The overlay is hidden right after the request is queued; the popup appears
				// later, from requestSmsCode's callback.
				hideLoading();
			} else {
				ToastHelper.getInstance().setText(getText(R.string.valid_phone))
						.show();
			}
		} else if (v == qqLoginButton) {
			new QQLoginHelper().login(this);
		} else if (v == wxLoginButton) {
			WeChatHelper.loginWeChat();
		} else if (v == passwordLoginButton) {
			// The password screen closes itself on sign-in, so this one gives way to it.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the observer stops receiving changes once the
		// screen is gone.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same consume-and-close step as the password screen, using this class's own static flag.
		if (loggedIn) {
			loggedIn = false;
			finish();
		}
	}
}
