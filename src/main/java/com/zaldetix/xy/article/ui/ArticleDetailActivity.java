/*
 * Shows one article in a web view with a native bar for likes, favorites, comments and sharing.
 * initData reads the article id and push marker from the intent. initView then builds the views,
 * loads the page and calls loadArticle, whose parsed ArticleModel fills the bar counts and the
 * share content. Likes, favorites and comments each send a request and, on success, call
 * loadArticle again. The bar switches between article mode and a comment input, and touching the
 * page or finishing a comment returns it to article mode.
 */
package com.zaldetix.xy.article.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.request.ArticleDetailRequest;
import com.zaldetix.xy.article.request.CommentPostRequest;
import com.zaldetix.xy.article.request.FavoRequest;
import com.zaldetix.xy.article.request.ZanRequest;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.SharePopupWindow;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.utils.UrlParser;
import com.zaldetix.xy.web.NongysWebView;
import com.zaldetix.xy.web.WebInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ArticleDetailActivity extends BaseSlideActivity implements View.OnClickListener {

	/**
	 * Id of the shown article. It is 0 until initData reads the "id" extra, and setArticleId
	 * replaces it when the page moves to another article.
	 */
	private int articleId = 0;

	ShareContent shareData;
	SharePopupWindow sharePopupWindow;

	public ArticleModel article;

	private NongysWebView webView;
	private FrameLayout webContainer;
	private RelativeLayout commentLayout;
	private RelativeLayout articleLayout;
	private TextView articleTv;
	private TextView shareTv;
	private TextView zanTv;
	private TextView commentTv;
	private View commentSubmitRoot;
	private EditText commentEdit;
	/**
	 * Holds the "fr" extra: an empty or null value selects the normal load, and anything else
	 * selects the push variant in initView.
	 */
	private String from;

	//如果是文章的地址，分析地址中的id字段
	public static int parseArticleId(String detailUrl) {
		// Stays 0 when the URL matches neither prefix, has no id parameter, has a non-numeric id,
		// or is null, because every such failure ends in the outer catch. A URL ending in
		// Article?id=42 gives 42.
		int id = 0;
		try {
			if (detailUrl.startsWith("http://h5xy.zaldetix.com/question/Article?id=") ||
					detailUrl.startsWith("http://xy.zaldetix.com/article?id=")) {
				int argsStart = detailUrl.indexOf("?");
				Map<String, String[]> params = new HashMap<String, String[]>();
				if (argsStart > 0) {
					try {
						UrlParser.parseQuery(params, detailUrl.substring(argsStart + 1), "UTF-8");
					} catch (Exception e) {
					}
				}
				String id_str = params.get("id")[0];
				id = Integer.valueOf(id_str);
			}
		} catch (Throwable e) {
		}
		return id;
	}

	/**
	 * Posts a comment with a loading indicator. On errNo 0 it clears the input, opens the comment
	 * list and shows a toast. Any success response reloads the article and returns the bar to
	 * article mode, while an error only hides the indicator and leaves the input open with its
	 * text.
	 */
	private void sendComment(int articleId, String content) {
		CommentPostRequest request = new CommentPostRequest();
		request.addParam("articleid", articleId + "");
		request.addParam("content", content);
		showLoading("发送中...");
		apiClient.send(request, new ApiCallback() {
			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				hideLoading();
			}

			@Override
			public void onSuccess(String result, boolean delivery) {
				super.onSuccess(result, delivery);
				if (errNo == 0) {
					commentEdit.setText("");
					Intent intent = new Intent();
					intent.setClass(ArticleDetailActivity.this, ArticleCmtListActivity.class);
					intent.putExtra("id", ArticleDetailActivity.this.articleId);
					startActivity(intent);
					ToastHelper.getInstance().setText("评论成功!").show();
				}
				hideLoading();
				loadArticle(false);
				updateCommentBar();
				articleLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Requests article details, adding frompush=1 for a push launch. parseData replaces article
	 * and refreshes the share content. onSuccess then shows the comment root and writes the counts
	 * and the favorite label from that article, doing nothing while no article has been parsed.
	 */
	private void loadArticle(boolean fromPush) {
		ArticleDetailRequest request = new ArticleDetailRequest();
		request.addParam("id", articleId + "");
		if (fromPush) {
			request.addParam("frompush", "1");
		}
		apiClient.send(request, new ApiCallback() {
			@Override
			public void onSuccess(String result, boolean delivery) {
				super.onSuccess(result, delivery);
				if (article == null) {
					return;
				}

				commentSubmitRoot.setVisibility(View.VISIBLE);
				commentTv.setText(String.format("评论 %s", article.cmtCount));
				zanTv.setText(String.format("赞 %s", article.zanCount));

				if (article.favo) {
					shareTv.setText("已收藏");
				} else {
					shareTv.setText("收藏");
				}
			}

			@Override
			public void parseData(JSONObject data, boolean fromCache) throws JSONException {
				super.parseData(data, fromCache);
				article = new ArticleModel(data.optJSONObject("data"));
				updateShareData();
			}

		});
	}

	// Back in article mode: the keyboard opened for the comment input is put away.
	private void updateCommentBar() {
		hideKeyBoard(commentEdit);
	}

	/**
	 * Copies the picture, title and excerpt into the ShareContent created in initView, so it needs
	 * initView to have run and article to be set.
	 */
	private void updateShareData() {
		shareData.imageUrl = article.picUrl;
		shareData.title = article.title;
		shareData.summary = article.excerpt;
		shareData.timelineTitle = article.title;
		shareData.setTargetUrl(getArticleUrl());
	}

	/**
	 * Sends a like request for the current id. Only errNo 0 triggers a reload, which refreshes the
	 * like count.
	 */
	private void toggleZan() {
		ZanRequest request = new ZanRequest(articleId);
		apiClient.send(request, new ApiCallback() {
			@Override
			public void onSuccess(String result, boolean delivery) {
				super.onSuccess(result, delivery);
				if (errNo == 0) {
					loadArticle(false);
				}
			}
		});
	}

	private void toggleFavo() {
		if (article == null) {
			return;
		}
		// Sends 1 when the last loaded article is a favorite and 0 otherwise.
		FavoRequest request = new FavoRequest(articleId, article.favo ? 1 : 0);
		apiClient.send(request, new ApiCallback() {
			@Override
			public void onSuccess(String result, boolean delivery) {
				super.onSuccess(result, delivery);
				if (errNo == 0) {
					loadArticle(false);
				}
			}
		});
	}

	/**
	 * Builds the share popup, title bar, web view and bottom bar, then loads the page and the
	 * article data. It reads articleId and from, which must already hold their intent values.
	 */
	@Override
	@SuppressLint("WrongViewCast")
	protected void initView() {
		setContentView(R.layout.activity_article_detail);

		shareData = new ShareContent();
		sharePopupWindow = new SharePopupWindow(this, shareData);
		sharePopupWindow.setType(SharePopupWindow.SharePopupWindowType.artcile);

		titleBar = findViewById(R.id.title_bar);
		titleBar.setTitle("致富经");
		titleBar.showSubmitButton();
		titleBar.setSubmitButtonText("分享");
		titleBar.setSubmitOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					StatisticsUtils.onEvent("news_detail_share");
					sharePopupWindow.show();
				}
			}
		});

		commentSubmitRoot = findViewById(R.id.shop_cmt_submit_root);

		webView = new NongysWebView(PDApplication.getInstance(), this);
		webContainer = findViewById(R.id.inner_webview);
		commentLayout = findViewById(R.id.submit_pinglun_layout);  // 评论view
		commentLayout.setOnClickListener(this);
		articleLayout = findViewById(R.id.artcile_layout);
		articleTv = findViewById(R.id.artcile_tv);
		articleTv.setOnClickListener(this);
		webContainer.addView(webView);


		commentEdit = findViewById(R.id.shop_cmt_submit_edittext);
		TextView commentOkTv = findViewById(R.id.shop_cmt_submit_button);
		commentOkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					sendComment(articleId, commentEdit.getText().toString());
				}
			}
		});
		updateCommentBar();

		shareTv = findViewById(R.id.artcile_share_tv);
		shareTv.setOnClickListener(this);

		zanTv = findViewById(R.id.artcile_zan_tv);
		zanTv.setOnClickListener(this);

		commentTv = findViewById(R.id.artcile_pinglun);
		commentTv.setOnClickListener(this);

		// Replaces the listener set just above, so a like tap goes to toggleZan behind its own
		// guard instead of the shared onClick, which has no branch for zanTv.
		zanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					toggleZan();
				}
			}
		});


		// A push launch appends &frompush=1 to the page URL and flags the detail request the same
		// way.
		if (TextUtils.isEmpty(from)) {
			webView.loadUrl(getArticleUrl());
			loadArticle(false);
		} else {
			webView.loadUrl(getArticleUrl() + "&frompush=1");
			loadArticle(true);
		}


		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setAppCacheEnabled(true);
		// 512 * 1024 * 100 = 52,428,800 bytes of app cache.
		webView.getSettings().setAppCacheMaxSize(512 * 1024 * 100);
		// Page script reaches WebInterface under the name Android, and the interface is built with
		// the article id held at this moment.
		webView.addJavascriptInterface(new WebInterface(this, articleId), "Android");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Any touch on the page closes the comment input. Returning false lets the web view still
		// handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				articleLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.GONE);
				updateCommentBar();
				return false;
			}
		});
	}

	public void setArticleId(int id) {
		articleId = id;
		webView.loadUrl(getArticleUrl());
		loadArticle(false);
	}

	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			articleId = extras.getInt("id");
			from = extras.getString("fr", "");
		}
		super.initData();
	}

	public void onUrlChanged(String url) {
		// A new positive id switches articles, and anything else, such as the same id or a
		// non-article URL parsed to 0, only reloads the bar data. With articleId 7, a URL ending
		// in Article?id=42 calls setArticleId(42).
		int newArticleId = parseArticleId(url);
		if (articleId != newArticleId && newArticleId > 0) {
			setArticleId(newArticleId);
		} else {
			loadArticle(false);
		}
	}


	public String getArticleUrl() {
		return "http://h5xy.zaldetix.com/question/Article?id=" + articleId;
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick()) {
			if (v == articleTv) {
				articleLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
				showKeyBoard(commentEdit);
			} else if (v == commentTv) {
				Intent intent = new Intent();
				intent.setClass(this, ArticleCmtListActivity.class);
				intent.putExtra("id", articleId);
				startActivity(intent);
			} else if (v == shareTv) {          // 收藏
				StatisticsUtils.onEvent("news_detail_fav");
				toggleFavo();
			}
		}
	}


	@Override
	protected void onDestroy() {
		if (webContainer != null) {
			webContainer.removeAllViews();
			if (webView != null) {
				webView.destroy();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushNotifyIds.cancelQuanNotify(articleId);
	}
}
