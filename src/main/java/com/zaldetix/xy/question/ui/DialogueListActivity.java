/*
 * Shows a paged list of dialogue records fetched from a fixed endpoint: a refresh asks for the
 * first page, and load-more sends the stored page number and time cursor. A title-bar action asks
 * ChatStateManager about message state and redraws the list when it reports true. A broadcast
 * receiver is registered for the activity's lifetime, and onSpChatPush refreshes the rows whose
 * question id matches a push.
 */
package com.zaldetix.xy.question.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.push.model.SpChatPushModel;
import com.zaldetix.xy.push.ui.SpQuestionPushReceiver;
import com.zaldetix.xy.question.model.DialogueModel;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogueListActivity extends BaseActivity {

    private PullRefreshLayout refreshLayout;
    private DialogueListAdapter dialogueAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
     */
    private SpQuestionPushReceiver pushReceiver = new SpQuestionPushReceiver();
    private int pageNumber = 0;
    /**
     * Paging cursor sent only by load-more requests; refresh requests omit pn and preTime.
     */
    private long preTime = 0;

    /**
     * With refresh true, the first page is requested and the adapter replaces its rows; otherwise
     * the stored cursor is sent and the new rows are appended.
     */
    private void loadDialogues(final boolean refresh) {
        ArbitraryUrlRequest request = new ArbitraryUrlRequest("http://app.example/payquestion/chatlist");
        request.addParam("rn", "15");
        if (!refresh) {
            request.addParam("pn", "" + pageNumber);
            request.addParam("preTime", "" + preTime);
        }
        apiClient.send(request, new ApiCallback() {
            ArrayList<DialogueModel> loaded = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String msg, boolean hasMore) {
                super.onSuccess(msg, hasMore);
                // Stores the paging values before checking errNo, so the next load-more sends them
                // even if this response reported an error.
                DialogueListActivity.this.pageNumber = pageNumber;
                DialogueListActivity.this.preTime = this.preTime;
                if (errNo == 0) {
                    // Passes !this.hasMore, which comes from the callback's base class, so the
                    // adapter can tell whether another page exists, and the cache flag.
                    dialogueAdapter.loadData(refresh, !this.hasMore, refreshLayout, loaded, hasMore);
                }

                // The spinner is cleared on every success. On failure it is cleared only for a
                // refresh.
                refreshLayout.setRefreshing(false);
            }


            @Override
            public void parseData(JSONObject data, boolean hasMore) throws JSONException {
                super.parseData(data, hasMore);
                JSONArray items = data.optJSONArray("list");
                if (items != null) {
                    int len = items.length();
                    for (int i = 0; i < len; ++i) {
                        // getJSONObject throws JSONException for an entry that is not an object,
                        // and this propagates out of parseData.
                        DialogueModel dialogueModel = new DialogueModel(items.getJSONObject(i));
                        loaded.add(dialogueModel);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_dialogue_list);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("特约专家服务记录");
        titleBar.setSubmitButtonText("全部已读");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is redrawn and the toast shown only when the listener reports true; the
                // reply comes through apiClient's handler.
                ChatStateManager.getInstance().checkStateExists(new ChatStateManager.AnyMsgListener() {
                    @Override
                    public void onAnyMsg(boolean b) {
                        if (b) {
                            dialogueAdapter.notifyDataSetChanged();
                            ToastHelper.getInstance().setText("全部已读:)").show();
                        }
                    }
                }, apiClient.getHandler());
            }
        });
        titleBar.bindActivity(this);
        refreshLayout = findViewById(R.id.listview);
        dialogueAdapter = new DialogueListAdapter(DialogueListActivity.this);
        refreshLayout.setAdapter(dialogueAdapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        refreshLayout.setRefreshing(true);
        loadDialogues(true);
    }

    /**
     * A field initializer, so it exists before initView registers it.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadDialogues(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {
            loadDialogues(false);
        }
    };

    public void onSpChatPush(final SpChatPushModel pushModel) {
        //更新与推送同一问题的条目
        if (dialogueAdapter != null) {
            dialogueAdapter.updateMatching(new RefreshAdapter.ItemMatcher<DialogueModel>() {
                @Override
                public boolean matches(int position, DialogueModel item) {
                    // Matches by question id, so every row for the pushed question is updated.
                    return pushModel.qid == item.qid;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only broadcasts with this exact action reach pushReceiver.
        registerReceiver(pushReceiver, new IntentFilter("PUSH_SPCHAT_ACTION"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so read state changed on another screen shows; this needs initView to
        // have created the adapter before onResume runs.
        dialogueAdapter.notifyDataSetChanged();
    }
}
