/*
 * Shown after a question is submitted: it reads the question id, a count, the content and extra
 * text from the intent extras, lists articles fetched for that question, and opens a share popup.
 * initView sets up the title bar, whose submit button opens SubmitQuestionContentActivity to ask
 * another question, builds the adapter with icount, turns off dragging, starts loadArticles and
 * shows the share popup with an invite link built from the current user's id. Both icount and qid
 * are read in initView, so that code depends on initData having run first.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.request.PushResultRequest;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.SharePopupWindow;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSuccessActivity extends BaseActivity {

    /**
     * icount is handed to the adapter and qid is sent with the article request; getInt leaves both
     * at 0 when the extras lack them.
     */
    private int icount, qid;
    /**
     * content becomes the share title and timeline title, extro the share summary.
     */
    private String content, extro;

    private PullRefreshLayout refreshLayout;


    private QArticleAdapter adapter;

    /**
     * Every callback is empty, so the list is filled only once by loadArticles and never pages or
     * refreshes.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_question_success);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackButtonText("关闭");
        titleBar.setTitle("提问");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionSuccessActivity.this, SubmitQuestionContentActivity.class);
                startActivity(intent);
            }
        });
        titleBar.showSubmitButton();
        titleBar.setSubmitButtonText("继续提问");
        // Built with icount as read from the extras, before the list view is found.
        adapter = new QArticleAdapter(this, icount);

        refreshLayout = findViewById(R.id.list);
        refreshLayout.setAdapter(adapter);
        // Dragging is turned off to match the empty refresh callbacks above.
        refreshLayout.setAllowDragged(false);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        loadArticles();

        UserModel user = UserManager.getInstance().getUserModel();
        // This local name hides the field, which is why the field is reached through this.content.
        final ShareContent content = new ShareContent();
        content.title = this.content;
        content.summary = extro;
        content.timelineTitle = this.content;
        // The invite link carries the current user's id, so the share points at that user.
        content.setTargetUrl("http://api.example/h5/invite?uid=" + user.userId);

        SharePopupWindow sharePopupWindow = new SharePopupWindow(this, content);
        sharePopupWindow.setType(SharePopupWindow.SharePopupWindowType.question_succ);
        sharePopupWindow.show();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            icount = bundle.getInt("BUNDLE_ICOUNT");
            qid = bundle.getInt("BUNDLE_QID");
            content = bundle.getString("BUNDLE_CONTENT");
            extro = bundle.getString("BUNDLE_EXTRO");
        }
    }

    private void loadArticles() {
        // The loading view is hidden in both onError and onSuccess, so it goes away whichever way
        // the request ends.
        showLoading();
        PushResultRequest request = new PushResultRequest();
        request.addParam("qid", qid+"");
        apiClient.send(request, new ApiCallback(){

            // Created once per request, so the articles passed to the adapter come from this
            // response alone.
            ArrayList<ArticleModel> articles = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                adapter.loadData(true, true, refreshLayout, articles, fromCache);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject response, boolean fromCache) throws JSONException {
                super.parseData(response, fromCache);
                JSONArray data = response.optJSONArray("list");
                // A missing "list" array counts as empty, so the adapter is still called, with no
                // articles.
                for (int i = 0, len = data == null ? 0 : data.length(); i < len; i++) {
                    ArticleModel a = new ArticleModel(data.optJSONObject(i));
                    articles.add(a);
                }
            }
        });
    }
}
