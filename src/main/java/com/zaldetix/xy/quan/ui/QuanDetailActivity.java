/*
 * Shows one topic followed by its comments in a pull-to-refresh list, and lets the user post a new
 * comment. loadComments is the single load path: lastId 0 fetches the topic with its first
 * comments, and any other value fetches a further page of comments. Its callback builds a list in
 * parseData and hands it to the adapter in onSuccess. initData reads the topic id from the
 * launching intent, and every request carries that id. Deleting a comment through QuanCmtCallback
 * and posting one both change the adapter's list, and the load-more offset is derived from that
 * list's size.
 */
package com.zaldetix.xy.quan.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.quan.model.QuanCmtModel;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.request.CommentListRequest;
import com.zaldetix.xy.quan.request.CommentSubmitRequest;
import com.zaldetix.xy.quan.request.TopicRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanDetailActivity extends BaseSlideActivity implements View.OnClickListener, QuanCmtCallback {
    private PullRefreshLayout refreshLayout;
    private QuanDetailAdapter adapter;
    private int topicId;
    private EditText commentEdit;
    private View submitButton;
    /**
     * Static, so it is shared by every instance; onResume clears it before reloading from the top,
     * so each time it is set causes one reload.
     */
    private static boolean needRefresh;

    /**
     * lastId 0 sends a TopicRequest keyed by "id", and any other value sends a CommentListRequest
     * keyed by "tid" with lastId as its cursor. Both use a page size of 15, which is also passed
     * to the adapter. refresh tells the adapter to replace the list rather than append, and
     * decides whether the error path stops the pull indicator.
     */
    private void loadComments(final int lastId, final boolean refresh) {
        BaseRequest request;
        if (lastId == 0) {
            request = new TopicRequest(15);
            request.addParam("id", topicId + "");
        } else {
            request = new CommentListRequest(15, lastId);
            request.addParam("tid", topicId + "");
        }
        apiClient.send(request, new ApiCallback() {
            // Each loadComments call creates its own callback, so overlapping loads never share or
            // overwrite one list.
            private ArrayList<Object> items;

            @Override
            public void onError(VolleyError volleyError) {
                // Only refreshing loads stop the pull-to-refresh indicator, but hideLoading runs
                // on every error.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String str, boolean fromCache) {
                // items is filled in parseData. This relies on parseData running before
                // onSuccess. If errNo is nonzero, items is an empty list and not null.
                adapter.loadData(refresh, 15, refreshLayout, items);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);

                items = new ArrayList<>();
                if (errNo == 0) {
                    // the topic itself heads the list only on a fresh load
                    if (refresh) {
                        QuanModel item = new QuanModel(jsonObject.optJSONObject("topic"));
                        items.add(item);
                    }
                    JSONArray array = jsonObject.optJSONArray("comments");
                    if (array != null) {
                        JSONObject jo;
                        for (int i = 0; i < array.length(); i++) {
                            // The cast assumes every array element is an object; any other element
                            // type throws a ClassCastException rather than a JSONException.
                            jo = (JSONObject) array.get(i);
                            QuanCmtModel item = new QuanCmtModel(jo);
                            items.add(item);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_quan_detail);

        commentEdit = findViewById(R.id.quan_submit_edittext);
        submitButton = findViewById(R.id.quan_submit_button);
        submitButton.setOnClickListener(this);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.hideSubmitButton();
        titleBar.setTitle("田园圈");

        refreshLayout = findViewById(R.id.quan_swipe_listview);
        titleBar.setGotoTop(refreshLayout);
        refreshLayout.setPreLoad(10);
        adapter = new QuanDetailAdapter(this, this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(0, true);
            }

            @Override
            public void onLoadMore() {
                // The list holds the topic header plus the comments, so the item count minus one
                // is the number of loaded comments. For example, a header and 15 comments give 16
                // items and lastId 15.
                loadComments(adapter.getItemCount() - 1, false);
            }

            @Override
            public void onLoadComplete(boolean isLoadMore) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // The first load goes through the refresh path, so the topic header is added to the head
        // of the list.
        showLoading();
        loadComments(0, true);
    }

    @Override
    public void onCommentDeleted(QuanCmtModel item) {
        // The adapter removes the given comment.
        adapter.removeItem(item);
    }

    @Override
    protected void initData() {
        super.initData();
        // If there are no extras, topicId stays 0 and requests send "0" as the id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topicId = bundle.getInt("BUNDLE_ID", 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Identical text on the same topic yields the same tag, and the tag is marked only after a
        // successful post.
        final String tag = QuanDetailActivity.class.getSimpleName() + topicId + commentEdit.getText().toString();
        // These checks run for any clicked view before the submit check, and either one returning
        // true drops the click.
        if (ClickUtils.isFastClick() || ClickUtils.isDuplicate(tag, 10000L)) return;
        if (view == submitButton) {
            CommentSubmitRequest request = new CommentSubmitRequest();
            request.addParam("tid", topicId + "");
            request.addParam("content", commentEdit.getText().toString());
            apiClient.send(request, new ApiCallback() {
                @Override
                public void onSuccess(String str, boolean fromCache) {
                    super.onSuccess(str, fromCache);
                    if (errNo == 0) {
                        commentEdit.setText("");
                        ToastHelper.getInstance().setText("发送成功！").show();
                        hideContentKeyboard();
                        ClickUtils.markClicked(tag);
                        // After a successful post, the new comment is fetched through the
                        // load-more path, starting from the current count, so it is appended
                        // without reloading the topic.
                        loadComments(adapter.getItemCount() - 1, false);
                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        if (needRefresh) {
            needRefresh = false;
            loadComments(0, true);
        }

        super.onResume();
    }
}
