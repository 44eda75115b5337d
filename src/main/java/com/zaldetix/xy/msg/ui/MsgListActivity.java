package com.zaldetix.xy.msg.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.msg.model.MsgChatModel;
import com.zaldetix.xy.msg.model.MsgModel;
import com.zaldetix.xy.msg.request.ChatUserListRequest;
import com.zaldetix.xy.msg.request.MessageListRequest;
import com.zaldetix.xy.msg.widget.ChatCardListener;
import com.zaldetix.xy.msg.widget.MsgActionListener;
import com.zaldetix.xy.msg.widget.MsgCardView;
import com.zaldetix.xy.msg.widget.MsgChatCardView;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.ui.MsgCountPushReceiver;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message centre: replies, trends and notices (MsgCardView rows that open what they tell
 * of) and the private chats (MsgChatCardView rows that open ChatActivity). Each tab shows the
 * unread count kept in PushMsgModel ("KEY_PUSH_MSG"); opening a tab clears its count. While the
 * screen lives, a count push refreshes the badges through MsgCountPushReceiver.
 */
public class MsgListActivity extends BaseSlideActivity implements View.OnClickListener, MsgActionListener, ChatCardListener {
    private static final int PAGE_SIZE = 15;
    private static final int TAB_REPLY = 0;
    private static final int TAB_TRENDS = 1;
    private static final int TAB_NOTICE = 2;
    private static final int TAB_CHAT = 3;

    private final TextView[] tabViews = new TextView[4];
    private final View[] badgeViews = new View[4];
    private int currentTab = TAB_REPLY;
    private long lastTime;

    private PullRefreshLayout refreshLayout;
    private View emptyView;
    private MsgAdapter adapter;
    private final MsgCountPushReceiver countReceiver = new MsgCountPushReceiver();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_msg_list);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("消息");
        titleBar.hideSubmitButton();

        tabViews[TAB_REPLY] = findViewById(R.id.msg_tab_reply);
        tabViews[TAB_TRENDS] = findViewById(R.id.msg_tab_trends);
        tabViews[TAB_NOTICE] = findViewById(R.id.msg_tab_notice);
        tabViews[TAB_CHAT] = findViewById(R.id.msg_tab_chat);
        badgeViews[TAB_REPLY] = findViewById(R.id.msg_tab_reply_count);
        badgeViews[TAB_TRENDS] = findViewById(R.id.msg_tab_trends_count);
        badgeViews[TAB_NOTICE] = findViewById(R.id.msg_tab_notice_count);
        badgeViews[TAB_CHAT] = findViewById(R.id.msg_tab_chat_count);
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        emptyView = findViewById(R.id.msg_empty);

        refreshLayout = findViewById(R.id.msg_listview);
        titleBar.setGotoTop(refreshLayout);
        adapter = new MsgAdapter(this, this, this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }

            @Override
            public void onLoadMore() {
                load(false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onLoadComplete(boolean canLoadMore) {
            }
        });

        registerReceiver(countReceiver, new IntentFilter("PUSH_MSGCOUNT_REFRSH_UI_ACTION"));
        selectTab(TAB_REPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCounts(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(countReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i] && i != currentTab) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
        }
        clearCount(tab);
        adapter.clear();
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        load(true);
    }

    /**
     * Opening a tab reads its messages, so its unread count goes back to 0.
     */
    private void clearCount(int tab) {
        switch (tab) {
            case TAB_REPLY:
                PushMsgModel.updateReplyCount(0);
                break;
            case TAB_TRENDS:
                PushMsgModel.updateTrendsCount(0);
                break;
            case TAB_NOTICE:
                PushMsgModel.updateNoticeCount(0);
                break;
        }
        badgeViews[tab].setVisibility(View.GONE);
    }

    /**
     * Shows the unread counts of the tabs. With reload, the open tab is loaded again when it has
     * unread messages.
     */
    public void refreshCounts(final boolean reload) {
        ConfigStore.loadAsync("KEY_PUSH_MSG", new PushMsgModel(), apiClient.getHandler(), new ConfigStore.ResultCallback<PushMsgModel>() {
            @Override
            protected void onCompleted(PushMsgModel model) {
                super.onCompleted(model);
                int[] counts = {model.replyCount, model.trendsCount, model.noticeCount};
                for (int i = 0; i < counts.length; i++) {
                    badgeViews[i].setVisibility(counts[i] > 0 && i != currentTab ? View.VISIBLE : View.GONE);
                }
                if (reload && currentTab != TAB_CHAT && counts[currentTab] > 0) {
                    clearCount(currentTab);
                    load(true);
                }
            }
        });
        ChatStateManager.getInstance().queryAnyMsg(apiClient.getHandler(), new ChatStateManager.QidStateListener() {
            @Override
            public void onQidState(int qid, boolean hasMsg) {
                badgeViews[TAB_CHAT].setVisibility(hasMsg && currentTab != TAB_CHAT ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void load(final boolean refresh) {
        if (refresh) {
            lastTime = 0;
        }
        final int tab = currentTab;
        ApiCallback callback = new ApiCallback() {
            final ArrayList<Object> items = new ArrayList<>();
            long pageLastTime;

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONArray list = data.optJSONArray("list");
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    if (tab == TAB_CHAT) {
                        MsgChatModel chat = new MsgChatModel(item);
                        pageLastTime = chat.latestTime;
                        items.add(chat);
                    } else {
                        MsgModel msg = new MsgModel(item);
                        pageLastTime = msg.createTime;
                        items.add(msg);
                    }
                }
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                // A page of a tab that is no longer open is dropped.
                if (tab != currentTab) {
                    return;
                }
                if (items.size() > 0) {
                    lastTime = pageLastTime;
                }
                adapter.loadData(refresh, PAGE_SIZE, refreshLayout, items);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }
        };
        if (tab == TAB_CHAT) {
            apiClient.send(new ChatUserListRequest(lastTime, PAGE_SIZE), callback);
        } else {
            apiClient.send(new MessageListRequest(tab + 1, lastTime, PAGE_SIZE), callback);
        }
    }

    @Override
    public void onAction(MsgModel model) {
        StatisticsUtils.onEvent("msg_click_" + model.type);
    }

    private static class MsgAdapter extends RefreshAdapter<Object> {
        private static final int TYPE_MSG = 0;
        private static final int TYPE_CHAT = 1;
        private final MsgActionListener actionListener;
        private final ChatCardListener chatListener;

        MsgAdapter(Context context, MsgActionListener actionListener, ChatCardListener chatListener) {
            super(context);
            this.actionListener = actionListener;
            this.chatListener = chatListener;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof MsgChatModel ? TYPE_CHAT : TYPE_MSG;
        }

        @Override
        protected BaseCardView createCardView(Context context, int type) {
            return type == TYPE_CHAT ? new MsgChatCardView(context, chatListener) : new MsgCardView(context, actionListener);
        }

        @Override
        protected void bindCardView(int position, BaseCardView cardView, Object item) {
        }
    }
}
