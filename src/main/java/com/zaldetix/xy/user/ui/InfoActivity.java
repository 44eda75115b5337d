/*
 * Builds a screen with a title bar, a fixed heading text and the app content text read from the
 * UserManager singleton.
 */
package com.zaldetix.xy.user.ui;

import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.UserManager;

public class InfoActivity extends BaseActivity {

	private TextView versionText;
	private TextView contentText;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_info);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);
		titleBar.setTitle("新版本说明");
		titleBar.showButtons();

		versionText = findViewById(R.id.info_vertion);
		contentText = findViewById(R.id.info_content);

		versionText.setText("关于2131165217");
		// The content is read once when the view is built, so it reflects whatever UserManager
		// holds at that moment.
		contentText.setText(UserManager.getInstance().getAppContent());
	}
}
