/*
 * Edits the user's intro in a single text box and saves it with UpdateInfoRequest, naming intro as
 * the field being changed. On errNo 0, parseData writes the returned JSON into UserManager's
 * stored user info and onSuccess closes the screen. Loading is hidden on both success and error.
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

public class SubmitIntroActivity extends BaseSlideActivity {
	private EditText introEdit;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_submit_intro);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.setTitle("简介");
		titleBar.setSubmitButtonText("保存");
		titleBar.setBackButtonText("取消");
		titleBar.setSubmitOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickUtils.isFastClick())return;
				hideContentKeyboard();
				showLoading("保存中");
				UpdateInfoRequest request = new UpdateInfoRequest();
				// modifies names the field this request changes, and the new value goes under that
				// same key.
				request.addParam("modifies", "intro");
				request.addParam("intro", introEdit.getText().toString());
				apiClient.send(request, new ApiCallback() {
					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						hideLoading();
					}

					@Override
					public void onSuccess(String content, boolean fromCache) {
						super.onSuccess(content, fromCache);
						// Only errNo 0 closes the screen; any other code leaves the typed text in
						// place for another try.
						if (errNo == 0)
							finish();
						hideLoading();
					}

					@Override
					public void parseData(JSONObject retJson, boolean hasNewContent) throws JSONException {
						super.parseData(retJson, hasNewContent);
						if (errNo == 0) {
							UserManager.getInstance().writeUserInfo(retJson.toString());
						}
					}
				});
			}
		});

		introEdit = findViewById(R.id.userinfo_intro);
		// Pre-filled from the cached user model, with the cursor placed after the last character.
		introEdit.setText(UserManager.getInstance().getUserModel().intro);
		introEdit.setSelection(introEdit.getText().length());
	}
}
