package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.push.ui.UserChatPushReceiver;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserChatModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.ChatMsgListRequest;
import com.zaldetix.xy.user.request.SendChatMsgRequest;
import com.zaldetix.xy.user.widget.OnChatCardClickListener;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private chat with one user (extra BUNDLE_TOUID). A user chat push for this user
 * (PUSH_USER_CHAT_MSG_ACTION, through UserChatPushReceiver) loads the new messages and marks the
 * chat read. Without a login the screen sends the user to log in and closes.
 */
public class ChatActivity extends BaseSlideActivity implements View.OnClickListener, OnChatCardClickListener {
    private static final int PAGE_SIZE = 50;

    private int toUid;
    private int latestId;
    private int loadSize = PAGE_SIZE;
    private UserModel me = new UserModel();
    private UserModel other = new UserModel();

    private PullRefreshLayout refreshLayout;
    private EditText inputEdit;
    private View sendButton;
    private UserChatAdapter chatAdapter;
    private final UserChatPushReceiver pushReceiver = new UserChatPushReceiver();

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toUid = extras.getInt("BUNDLE_TOUID", 0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            finish();
            return;
        }
        me = UserManager.getInstance().getUserModel();
        setContentView(R.layout.activity_user_chat);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("私信");
        titleBar.hideSubmitButton();

        inputEdit = findViewById(R.id.chat_input);
        sendButton = findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.chat_listview);
        chatAdapter = new UserChatAdapter(this, this);
        refreshLayout.setAdapter(chatAdapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(toUid, true);
            }

            @Override
            public void onLoadMore() {
                // Older messages: the latest page grows by one page.
                loadSize += PAGE_SIZE;
                loadMessages(toUid, true);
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

        registerReceiver(pushReceiver, new IntentFilter("PUSH_USER_CHAT_MSG_ACTION"));
        loadMessages(toUid, true);
        markRead(toUid);
    }

    @Override
    protected void onDestroy() {
        if (refreshLayout != null) {
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }

    /**
     * Messages of the chat with ruid; a chat with another user than this screen's is ignored.
     * refresh reloads the latest loadSize messages, otherwise only the messages after the last one
     * shown are appended.
     */
    public void loadMessages(final int ruid, final boolean refresh) {
        if (ruid != toUid) {
            return;
        }
        final int afterId = refresh ? 0 : latestId;
        final int rn = loadSize;
        apiClient.send(new ChatMsgListRequest(ruid, afterId, rn), new ApiCallback() {
            final ArrayList<UserChatModel> items = new ArrayList<>();
            int pageLatestId;
            int count;

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONObject userJson = data.optJSONObject("user");
                if (userJson != null) {
                    other = new UserModel(userJson);
                }
                JSONArray list = data.optJSONArray("list");
                if (list == null) {
                    return;
                }
                count = list.length();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    UserChatModel model = new UserChatModel(item, ruid, me, other);
                    pageLatestId = Math.max(pageLatestId, model.id);
                    // Empty messages (no text and no picture) are not shown.
                    if (TextUtils.isEmpty(model.content) && model.picThumbs.isEmpty()) {
                        continue;
                    }
                    items.add(model);
                }
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                if (errNo != 0) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (!TextUtils.isEmpty(other.userName)) {
                    titleBar.setTitle(other.userName);
                }
                latestId = Math.max(refresh ? 0 : latestId, pageLatestId);
                if (refresh) {
                    chatAdapter.loadData(true, count < rn, refreshLayout, items, false);
                } else {
                    for (UserChatModel item : items) {
                        chatAdapter.appendItem(item);
                    }
                }
                if (chatAdapter.getItemCount() > 0) {
                    refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The chat with ruid counts as read: its unread mark and its notification go away.
     */
    public void markRead(int ruid) {
        ChatStateManager.getInstance().clearQid(ruid, apiClient.getHandler(), null);
        PushNotifyIds.cancelNoticeNotify(ruid);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton && !ClickUtils.isFastClick()) {
            sendMessage(inputEdit.getText().toString().trim());
        }
    }

    private void sendMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastHelper.getInstance().setText("请输入内容").show();
            return;
        }
        SendChatMsgRequest request = new SendChatMsgRequest();
        request.addParam("touid", "" + toUid);
        request.addParam("content", content);
        sendButton.setEnabled(false);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                sendButton.setEnabled(true);
                if (errNo == 0) {
                    inputEdit.setText("");
                    loadMessages(toUid, false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * A tapped picture opens the album with the message's pictures.
     */
    @Override
    public void onChatCardClick(UserChatModel model) {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putParcelableArrayListExtra("BUNDLE_PICS", model.getPics());
        intent.putExtra("BUNDLE_POSITION", 0);
        startActivity(intent);
    }
}
