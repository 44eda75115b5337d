/*
 * Password sign-in screen: initView wires every button to onClick, prefills the phone field and
 * sends focus to the password field once the number is valid. The login button sends a
 * LoginRequest. When errNo is 0, parseData stores the response JSON through UserManager, and
 * onSuccess sets the static loggedIn flag, posts a SimpleEvent and closes the screen. The flag is
 * public and static, and onResume clears it and closes the screen whenever it is set. Third-party
 * sign-in, registration, password reset, SMS sign-in and a customer-service call dialog are also
 * reached from here.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.TranslateTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.LoginRequest;
import com.zaldetix.xy.utils.AppIdProvider;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.PhoneUtils;
import com.zaldetix.xy.wxapi.QQLoginHelper;
import com.zaldetix.xy.wxapi.WeChatHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onClick tells these buttons apart by comparing the tapped view against each field by
	 * identity.
	 */
	private View closeButton;
	private View registerButton;
	private View loginButton;
	private View quickLoginButton;
	private View resetPasswordButton;
	private View qqLoginButton;
	private View wxLoginButton;
	private View faqButton;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private CallPopupWindow servicePhoneDialog;

	/**
	 * Static, so every instance and any other class reads and writes the same value; onResume
	 * consumes it.
	 */
	public static boolean loggedIn = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		// A sign-in made before this screen opened does not close it.
		loggedIn = false;

		// The inherited titleBar field is cast, so the layout's title_bar view must be a
		// TranslateTitleBar or the cast throws ClassCastException.
		titleBar = findViewById(R.id.title_bar);
		((TranslateTitleBar) titleBar).bindActivity(this, true);
		((TranslateTitleBar) titleBar).setTransparent(false);

		phoneEdit = findViewById(R.id.phone);
		// Posting defers the fill to a later turn of the main thread's queue. By then the watcher
		// and passwordEdit below are set, so a valid prefilled number moves focus to the password
		// field.
		phoneEdit.post(new Runnable() {
			@Override
			public void run() {
				phoneEdit.setText(DensityUtils.getPhoneNumber());
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A valid number moves focus on. An invalid one warns only at exactly 11
				// characters: ten characters stay silent, an invalid 11-character string shows the
				// toast, and a twelfth character silences it again.
				if (PhoneUtils.isValidPhone(s.toString())) {
					passwordEdit.requestFocus();
				} else {
					if (s.length() == 11) {
						ToastHelper.getInstance()
								.setText(getText(R.string.valid_phone)).show();
					}
				}
			}
		});

		passwordEdit = findViewById(R.id.password);

		closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		
		registerButton = findViewById(R.id.reg);
		registerButton.setOnClickListener(this);
		
		loginButton = findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		qqLoginButton = findViewById(R.id.login_qq);
		qqLoginButton.setOnClickListener(this);
		
		wxLoginButton = findViewById(R.id.login_wx);
		wxLoginButton.setOnClickListener(this);

		faqButton = findViewById(R.id.login_faq);
		faqButton.setOnClickListener(this);

		// Built once here and reused each time the help button is tapped.
		servicePhoneDialog = new CallPopupWindow(LoginActivity.this, "0000-00000000", "0000-00000000", "是否拨打免费客服热线阐述您的问题");
		
		resetPasswordButton = findViewById(R.id.login_button_reset);
		resetPasswordButton.setOnClickListener(this);
		
		quickLoginButton = findViewById(R.id.login_button_quick);
		quickLoginButton.setOnClickListener(this);
		
	}
	
	/**
	 * Ignores the passed animation ids and slides the screen in from the bottom.
	 */
	@Override
	public void playEnterAnim(int pendingEnterAnim, int pendingExitAnim) {
		overridePendingTransition(R.anim.pulltorefresh_slide_in_from_bottom, R.anim.activity_oncreate_exit);
	}
	
	/**
	 * Ignores the passed ids and slides the screen out to the bottom on exit.
	 */
	@Override
	public void playExitAnim(int pendingEnterAnim, int pendingExitAnim) {
		overridePendingTransition(R.anim.activity_finish_enter, R.anim.pulltorefresh_slide_out_to_bottom);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtils reports as fast clicks are dropped before any branch runs.
		if (ClickUtils.isFastClick())
			return;
		
		if (v == closeButton){
			finish();
		} else if (v == loginButton) {
			// Final so the anonymous callback can re-check the number that was submitted.
			final String phone = phoneEdit.getText().toString();

			LoginRequest request = new LoginRequest();
			request.addParam("phone", CryptoUtils.encrypt(phone));
			request.addParam("pwd", passwordEdit.getText().toString());
			request.addParam("aid", AppIdProvider.getAppId());

			// The loading overlay is hidden at the end of onSuccess, whatever errNo is.
			showLoading("登录中，请稍后");

			apiClient.send(request, new ApiCallback() {
				@Override
				public void onSuccess(String rawString, boolean isCache) {
					super.onSuccess(rawString, isCache);

					// errNo is set by the super calls. Even on success, the screen closes only if
					// the submitted phone is valid; otherwise a toast shows and the screen stays
					// open.
					if (errNo == 0) {
						if (PhoneUtils.isValidPhone(phone)) {
							LoginActivity.loggedIn = true;
							// Subscribers to SimpleEvent on the default EventBus learn of the
							// sign-in.
							EventBus.getDefault().post(new SimpleEvent());
							finish();
						} else {
							ToastHelper.getInstance()
									.setText(getText(R.string.valid_phone)).show();
						}
					}
					
					hideLoading();
				}

				@Override
				public void parseData(JSONObject jsonObject, boolean isCache)
						throws JSONException {
					super.parseData(jsonObject, isCache);
					if (errNo == 0) {
						// The whole response object is handed to UserManager as a string.
						UserManager.getInstance().writeUserInfo(
								jsonObject.toString());
					}
				}
			});
		} else if (v == qqLoginButton) {
			new QQLoginHelper().login(this);
		} else if (v == wxLoginButton) {
			WeChatHelper.loginWeChat();
		} else if (v == faqButton) {
			servicePhoneDialog.show();
		} else if (v == registerButton) {
			// Registration opens on top of this screen, which stays in the back stack.
			startActivity(new Intent(this, Register1Activity.class));
		} else if(v == resetPasswordButton) {
			// Password reset and SMS sign-in replace this screen by finishing it after the start.
			Intent intent = new Intent();
			intent.setClass(this, ResetPassword1Activity.class);
			startActivity(intent);
			finish();
		} else if(v == quickLoginButton) {
			Intent intent = new Intent();
			intent.setClass(this, SmsLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen after the flag was set clears it and closes the screen.
		// Clearing first keeps the next instance from closing at once.
		if (loggedIn){
			loggedIn = false;
			finish();
		}
	}

}
