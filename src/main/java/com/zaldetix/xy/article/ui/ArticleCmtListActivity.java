/*
 * Shows the comments of one article in a pull-to-refresh list and lets the user post a new
 * comment. initData reads the article id from the launching intent's extras. initView builds the
 * list, wires refresh and load-more to loadComments, and starts a first load. postComment sends
 * the typed text, and on success it clears the input and reloads the first page so the new comment
 * is listed.
 */
package com.zaldetix.xy.article.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.request.CommentListRequest;
import com.zaldetix.xy.article.request.CommentPostRequest;
import com.zaldetix.xy.article.model.ArticleCmtModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCmtListActivity extends BaseSlideActivity {
    private PullRefreshLayout refreshLayout;
    private ArticleCmtAdapter commentAdapter;
    private EditText commentInput;

    /**
     * Stays 0 when the intent carries no extras; each request sends whatever value this field
     * holds at call time.
     */
    private int articleId = 0;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_article_cmt);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        refreshLayout = findViewById(R.id.shop_cmt_listview);

        commentAdapter = new ArticleCmtAdapter(this);
        refreshLayout.setAdapter(commentAdapter);

        titleBar.setTitle(R.string.article_cmt_title);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onRefresh() {
                loadComments(0, 15, articleId, -1);
            }

            @Override
            public void onLoadComplete(boolean hasMore) {

            }

            @Override
            public void onLoadMore() {
                // Load-more passes the current item count as the offset together with the
                // adapter's last id, which selects the four-argument request form.
                loadComments(commentAdapter.getItemCount(), 15, articleId,
                        commentAdapter.getLastArticleId());
            }

        });

        commentInput = findViewById(R.id.shop_cmt_submit_edittext);
        TextView commitButton = findViewById(R.id.shop_cmt_submit_button);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick reports as too quick are ignored.
                if (!ClickUtils.isFastClick()) {
                    postComment(articleId, commentInput.getText().toString());
                }
            }
        });

        hideContentKeyboard();
        loadComments(0, 15, articleId, -1);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            articleId = bundle.getInt("id");
        }
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadComments(final int offset, final int count, final int articleId, int lastId) {
        CommentListRequest request;
        // Only a positive lastId uses the four-argument request. Refresh passes -1, and a lastId
        // of 0 also falls back to the offset-only form.
        if (lastId > 0)
            request = new CommentListRequest(offset, count, articleId, lastId);
        else
            request = new CommentListRequest(offset, count, articleId);
        apiClient.send(request, new ApiCallback() {
            ArrayList<ArticleCmtModel> comments;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Unlike the article list, a failed load of any page, not only the first, stops
                // the refresh indicator.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                // The page size passed on is fixed at 15, which matches every caller's count. The
                // comments list comes from parseData, with one ArticleCmtModel per list entry.
                commentAdapter.loadData(offset == 0, 15, refreshLayout, comments);
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONArray jsonArray = data.optJSONArray("list");
                comments = new ArrayList<ArticleCmtModel>();

                // A missing list array yields an empty list rather than null.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArticleCmtModel comment = new ArticleCmtModel(jsonArray.optJSONObject(i));
                        comments.add(comment);
                    }
                }
            }
        });
    }

    private void postComment(int articleId, String content) {
        CommentPostRequest request = new CommentPostRequest();
        // The id is sent as its decimal string and the content exactly as typed, with no trimming.
        request.addParam("articleid", articleId + "");
        request.addParam("content", content);
        // The loading overlay is shown before sending and hidden on both the error and success
        // paths.
        showLoading("发送中...");
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, false);
                // Only errNo 0 counts as posted; otherwise the typed text is left in the input.
                if (errNo == 0) {
                    commentInput.setText("");
                    loadComments(0, 15, ArticleCmtListActivity.this.articleId, -1);
                }
                hideLoading();
                hideContentKeyboard();
            }
        });
    }
}
