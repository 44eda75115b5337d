/*
 * Shows the user's current gold count and loads the rule page into an embedded web view.
 * loadScores reads scores and scorerule from a first-page reply in parseData. When errNo is 0,
 * onSuccess puts the count into scoreView and passes scorerule to the web view as a URL. Tapping
 * the rule view opens ScoreListDetailActivity.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.eshop.model.GoldDetailModel;
import com.zaldetix.xy.eshop.request.ScoreRequest;
import com.zaldetix.xy.web.NongysWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreHelpDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView scoreView;
	private TextView ruleView;

	private NongysWebView webView;
	private FrameLayout webContainer;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_score_help_detail);
		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);
		titleBar.hideSubmitButton();
		titleBar.setTitle("当前金币");

		ruleView = (TextView) getContentView().findViewById(R.id.gold_rule);
		ruleView.setOnClickListener(this);

		scoreView = (TextView) getContentView().findViewById(R.id.gold_jinb_num);
		scoreView.setOnClickListener(this);

		// The web view is built with the application instance and added to the layout container by
		// code.
		webView = new NongysWebView(PDApplication.getInstance(), this);
		webContainer = findViewById(R.id.inner_webview);
		webContainer.addView(webView);
		loadScores(true);
	}

	public void loadScores(final boolean first) {

		ScoreRequest request = new ScoreRequest();
		request.addParam("rn", "15");
		// A non-first load sends fixed values, pn 0 and preTime 0, instead of cursors.
		if (!first) {
			request.addParam("pn", "0");
			request.addParam("preTime", "0");
		}
		apiClient.send(request, new ApiCallback() {
			// Filled by parseData and read in onSuccess; each request has its own instance.
			GoldDetailModel detail = new GoldDetailModel();

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}

			@Override
			public void onSuccess(String body, boolean fromCache) {
				if (errNo == 0) {
					scoreView.setText("" + detail.amount);
					webView.loadUrl(detail.description);
				}
			}

			@Override
			public void parseData(JSONObject data, boolean hasMore)
					throws JSONException {
				super.parseData(data, hasMore);
				if (first) {
					detail.amount = data.optInt("scores");
					detail.description = data.optString("scorerule");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
        // Only the rule view opens the score list.
        if(v == ruleView) {
            Intent intent=new Intent();
            intent.setClass(this, ScoreListDetailActivity.class);
            startActivity(intent);
        }
        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
