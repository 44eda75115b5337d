/*
 * Shows the conversation about one question between its asker and one replier, keyed by questionId
 * and replierId from the launch extras, and lets either of them send text, a picture or a saved
 * snippet. loadChatList is the only path that fills the list. A pageIndex of 0 replaces the
 * adapter contents and parses both users, while any other value appends the returned items.
 * Pull-to-refresh, onResume, a matching chat push and every successful send all end in
 * loadChatList, so the list is refreshed from the server rather than edited locally. The loading
 * dialog shown by a send or upload stays up until that follow-up load hides it.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.imageselect.ImageSelectActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.UploadCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.push.ui.ChatPushReceiver;
import com.zaldetix.xy.question.request.AddSnippetRequest;
import com.zaldetix.xy.question.request.ChatListRequest;
import com.zaldetix.xy.question.request.SendChatMessageRequest;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.question.widget.ChatEditFlowBar;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity extends BaseSlideActivity implements View.OnClickListener, View.OnLayoutChangeListener, ChatEditFlowBar.FlowBarCallback {

    /**
     * questionId and replierId default to 0 when the activity is started without extras, and
     * together they key every request, push filter and notification cancel in this class.
     */
    private int questionId;         // 问题id
    private int replierId;          // 回答者id
    private boolean fromQuestionDetail; // 是否从问题详情页过来

    private PullRefreshLayout refreshLayout;
    private EditText inputEdit;     // 输入文本信息
    private TextView submitButton;  // 提交按钮
    private View cameraButton;      // 拍照按钮
    private ChatListAdapter chatAdapter;

    /**
     * Holds the camera target path set in onClick, or the last path returned by image selection
     * under request code 1. onActivityResult compresses whatever path this holds.
     */
    private String imagePath = "";
    private View submitRoot ;       // 外层view
    private View toolbar;           // 标题bar

    /**
     * Set only while it is still 0, so it keeps the rid of the first parsed item with a nonzero
     * rid.
     */
    private int latestChatId;       // 最近一条聊天信息id

    private BaseTitleBar titleBar ;
    private ChatEditFlowBar flowBar ;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives
     * "PUSH_CHAT_MSG_ACTION" broadcasts while the page is in the foreground.
     */
    private final ChatPushReceiver pushReceiver = new ChatPushReceiver();

    // 提问者、回答者信息
    private UserModel askerModel = new UserModel() ;
    /**
     * Pages after the first take their asker and replier from these fields instead of from the
     * response.
     */
    private UserModel replierModel = new UserModel() ;

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_chat);

        // 对软键盘做出反应
        getContentView().addOnLayoutChangeListener(this) ;
        // 标题bar
        titleBar = findViewById(R.id.title_bar) ;
        titleBar.showButtons();
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setSubmitButtonText("问题详情") ;
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounces repeated taps so a fast double tap does not open two detail pages.
                if(!ClickUtils.isFastClick()){
                    if (fromQuestionDetail) {
                        // 如果是从问题详情页过来，点击"问题详情"直接返回
                        finish() ;
                    } else {
                        // 否则进入问题详情
                        Intent intent = new Intent() ;
                        // The question id is passed under "BUNDLE_QID", the same key initData
                        // reads.
                        intent.setClass(ChatListActivity.this,QuestionDetailListActivity.class) ;
                        intent.putExtra("BUNDLE_QID",questionId) ;
                        startActivity(intent);
                    }

                }
            }
        });

        // 底部工具栏
        submitRoot = findViewById(R.id.shop_cmt_submit_root) ;
        inputEdit = findViewById(R.id.shop_cmt_submit_edittext);
        inputEdit.requestFocus() ;
        submitButton = findViewById(R.id.shop_cmt_submit_button) ;
        submitButton.setOnClickListener(this);

        cameraButton = findViewById(R.id.chat_camera_button);
        cameraButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.chat_listview);
        titleBar.setGotoTop(refreshLayout);
        chatAdapter = new ChatListAdapter(this, this);
        refreshLayout.setAdapter(chatAdapter);
        // Only onRefresh does work here. It reloads with page index 0, the same full reload
        // onResume uses for a near-empty list.
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // 加载最新聊天
                loadChatList(questionId, replierId, 0,0);
            }


            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onLoadComplete(boolean succ) {

            }
        });

        // 二级菜单按钮
        flowBar = findViewById(R.id.chat_flow_bar);
        // The flow bar reports its copy and save actions back through onCopy and onSave.
        flowBar.setIChatFlowBarCallBack(this);


        findViewById(R.id.chat_baocunchufang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickUtils.isFastClick()) {
                    // Saves whatever text the input currently holds as a snippet.
                    saveSnippet(inputEdit.getText().toString()) ;
                }
            }
        });
        findViewById(R.id.chat_shiyongchufang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ChatListActivity.this, MySnippetListActivity.class);
                // Request code 3 is handled in onActivityResult, which appends the picked snippet
                // only when the result code is also 3.
                startActivityForResult(intent, 3) ;
            }
        });
        // The input bar stays hidden until a load shows that the current user is the asker or the
        // replier.
        submitRoot.setVisibility(View.GONE);

        // Listening on the input bar as well means its height changes also trigger the scroll to
        // the last message.
        submitRoot.addOnLayoutChangeListener(this);
        initInputBar() ;
        submitRoot.bringToFront();

        toolbar = findViewById(R.id.toolbar) ;
    }

    /**
     * The submit button is enabled only while the input holds text, so an empty message cannot be
     * sent.
     */
    private void initInputBar() {
        submitButton.setEnabled(inputEdit.getText().length() > 0);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Reloads only when both ids match this page, passing 500 and the current item count so the
     * new messages are appended instead of reloading the whole list.
     */
    public void onChatPushReceived(final int qid, final int ruid , final int chatId) {
        // 必须同时满足当前页面qid和ruid ，才需要刷新页面。
        if (this.questionId == qid && this.replierId == ruid ) {
            loadChatList(this.questionId, this.replierId, 500, chatAdapter.getItemCount());

            // 只清除这条qid+replyid的消息
            PushNotifyIds.cancelNotifyByPair(qid,ruid);

        }
    }

    @Override
    public void onCopy(ChatModel chatModel) {
        // Shows the action bar for the long-pressed message; its save action returns through
        // onSave.
        flowBar.show(chatModel);
    }

    /**
     * Collects parsed items and users in parseData so that onSuccess of the same callback can
     * apply them; each request creates its own instance.
     */
    private static class ChatResult {
        public final ArrayList<ChatModel> items = new ArrayList<>();
        public UserModel asker = new UserModel() ;
        public UserModel replier = new UserModel() ;
    }


    /**
     * A pageIndex of 0 means a full reload; callers pass the adapter item count for incremental
     * loads. For example, with 12 items shown, pageIndex 12 appends the returned items and then
     * scrolls to position 11 or later.
     */
    private void loadChatList(final int qid, final int ruid, final int lastId, final int pageIndex) {
        ChatListRequest listReq = new ChatListRequest(qid, ruid, lastId, pageIndex);
        apiClient.send(listReq, new ApiCallback() {

            final ChatResult result = new ChatResult();

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                if (pageIndex == 0) {
                    // 第一页时解析提问者和回答者
                    result.asker = askerModel.parseJson(data.optJSONObject("asker"));
                    result.replier = replierModel.parseJson(data.optJSONObject("replier"));
                } else {
                    result.asker = askerModel ;
                    result.replier = replierModel ;
                }

                final JSONArray itemsArr = data.optJSONArray("list");
                if (itemsArr != null) {
                    for (int i = 0; i < itemsArr.length(); i++) {
                        // Each item is built with the activity's questionId, not the qid argument,
                        // and shares the asker and replier chosen above.
                        final ChatModel item = new ChatModel(itemsArr.optJSONObject(i), questionId, result.asker, result.replier);

                        // 记录最近一条聊天信息
                        if (item.rid != 0 && latestChatId == 0){
                            latestChatId = item.rid ;
                        }
                        // 不显示空聊天信息
                        if ( (TextUtils.isEmpty(item.getLinkedContent())) || "null".equals(item.getLinkedContent()) ){
                            if (item.picUrls.size() <= 0){
                                continue ;
                            }
                        }

                        // Both branches append in server order; the first-page list then replaces
                        // the adapter data in onSuccess.
                        if (pageIndex == 0) {
                            // 第一页直接在末尾添加
                            result.items.add(item);
                        } else {
                            // 后续页同样在末尾添加
                            result.items.add(item);
                        }

                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only page 0 loads come from pull-to-refresh or a full reload, so only they stop
                // the refresh indicator.
                if (pageIndex == 0){
                    refreshLayout.setRefreshing(false);
                }
                super.onError(error);
                hideLoading() ;
            }

            @Override
            public void onSuccess(String resp, boolean fromCache) {
                super.onSuccess(resp, fromCache);

                // With no items, the title, input bar and adapter stay as they were and only the
                // loading dialog is hidden.
                if (result.items.size() > 0) {

                    // Compares both parsed users with the logged-in user to decide whether this
                    // user may write in the conversation.
                    boolean isAsker = result.asker.userId == UserManager.getInstance().getUserModel().userId ;
                    boolean isReplier =  result.replier.userId ==  UserManager.getInstance().getUserModel().userId ;

                    if (isAsker || isReplier) {
                        // The keyboard opens only when the input bar is not yet shown, so later
                        // reloads do not pop it up again.
                        if (!submitRoot.isShown()){
                            showKeyBoard(inputEdit) ;
                        }

                        if (isAsker ){
                            titleBar.setTitle("追问") ;
                        } else if (isReplier) {
                            titleBar.setTitle("回答") ;
                        }

                        submitRoot.setVisibility(View.VISIBLE);

                    } else {
                        // 既不是提问者也不是回答者，隐藏键盘
                        hideKeyBoard(inputEdit);
                    }

                    // The first page goes to the adapter in one loadData call, and the list then
                    // jumps to the last message.
                    if (pageIndex == 0) {
                        chatAdapter.loadData(true, 500, refreshLayout, result.items);
                        refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1) ;
                    } else {
                        // Later pages are added one item at a time after the existing ones.
                        final int size = result.items.size();
                        for (int i = 0; i < size; i++) {
                            chatAdapter.addChatModel(result.items.get(i));
                        }
                        refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1) ;
                    }

                }
                hideLoading() ;

                inputEdit.requestFocus();
            }

        });
    }

    private void submitChat(final int qid, final int ruid, final String content) {
        // Builds a key from the class, method, qid + ruid and the text, e.g. qid 7, ruid 3 and
        // "hi" give "[a:ChatListActivity|f:submitChat|p:10|v:hi]". The same key within 5000 ms is
        // refused with a toast.
        final String tag = String.format("[a:%s|f:%s|p:%s|v:%s]", ChatListActivity.class.getSimpleName(),"submitChat", qid + ruid, content);
        if (ClickUtils.isDuplicate(tag, 5L * 1000)) {
            ToastHelper.getInstance().setText("发送中，请稍后").show();
            return;
        }

        // The loading dialog is hidden by the reload's callbacks on success, or by the else and
        // onError branches below.
        showLoading((CharSequence) "发送中...") ;
        SendChatMessageRequest request = new SendChatMessageRequest();
        request.addParam("qid", qid + "");
        request.addParam("ruid", ruid + "");
        request.addParam("content", content);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String resp, boolean fromCache) {
                super.onSuccess(resp, fromCache);
                // An errNo of 0 is treated as success. The input is cleared only then, so failed
                // text stays in the box for another try.
                if (errNo == 0) {
                    loadChatList(questionId, replierId, 500,chatAdapter.getItemCount());
                    inputEdit.setText("");
                } else {
                    hideLoading() ;
                }
                // The duplicate key is cleared on every outcome, so the same text can be sent
                // again right after a reply.
                ClickUtils.clearFastClick(tag);
            }

            @Override
            public void onError(VolleyError error) {
                hideLoading() ;
                ClickUtils.clearFastClick(tag);
                super.onError(error);
            }
        });
    }

    /**
     * Sends the text to the server as a snippet, which can later be picked from
     * MySnippetListActivity. A toast confirms only when errNo is 0.
     */
    private void saveSnippet(String content) {
        AddSnippetRequest addReq = new AddSnippetRequest();
        addReq.addParam("content", content);


        showLoading((CharSequence) "保存中");
        apiClient.send(addReq, new ApiCallback() {
            @Override
            public void onSuccess(String resp, boolean fromCache) {

                super.onSuccess(resp,fromCache);

                if (errNo == 0) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show() ;
                }

                hideLoading() ;
            }

            @Override
            public void onError(VolleyError error) {

                hideLoading();

                super.onError(error);
            }
        });
    }

    /**
     * The pics parameter is a JSON array string of uploaded URLs, e.g. ["url"]. On success the
     * loading dialog from the upload stays until the reload finishes.
     */
    private void sendPics(int qid, int ruid, String pics ) {
        SendChatMessageRequest request = new SendChatMessageRequest() ;
        request.addParam("qid",qid+"") ;
        request.addParam("ruid",ruid+"") ;
        request.addParam("pics",pics) ;
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String resp, boolean fromCache) {

                super.onSuccess(resp,fromCache);

                if (errNo == 0) {
                        loadChatList(questionId, replierId, 500,chatAdapter.getItemCount());

                } else {
                    hideLoading();
                }

            }
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }
        });
    }


    @Override
    protected void initData(){
        // Without extras the ids stay 0 and fromQuestionDetail stays false.
        Bundle bundle = getIntent().getExtras() ;
        if (bundle != null) {
            questionId = bundle.getInt("BUNDLE_QID", 0) ;
            replierId = bundle.getInt("BUNDLE_RUID", 0) ;
            fromQuestionDetail = bundle.getBoolean("BUNDLE_FROM_QUESTION_DETAIL", false) ;
        }
    }

    @Override
    public void onSave(ChatModel chatModel) {
        saveSnippet(chatModel.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 share the upload path. Code 1 first replaces imagePath with the selected
        // image; code 2 uses imagePath as already set.
        switch (requestCode) {
            case 1://ImageSelect
            case 2: {
                if (requestCode == 1 && data != null) {//ImageSelect
                    try {
                        ArrayList<String> imageArray = data.getStringArrayListExtra("BUNDLE_IMAGEARRAY");
                        Iterator<String> imageArrayItr = imageArray.iterator();
                        // The loop leaves the last path in imagePath; the picker is opened with a
                        // limit of 1. If the extra is missing, the exception is caught and the
                        // camera path from onClick is kept.
                        while (imageArrayItr.hasNext()) {
                            imagePath = imageArrayItr.next();
                        }
                    } catch (Exception e) {

                    }
                }

                try {
                    // Nothing is uploaded and no dialog is shown when compression returns an empty
                    // path or the file is missing or zero bytes long.
                    final String imagePathNew = ImageLoader.compressImage(imagePath);

                    if (!TextUtils.isEmpty(imagePathNew)) {
                        File file = new File(imagePathNew);
                        if (file.exists()&& file.length()>0 ){
                            showLoading((CharSequence) "图片发送中");
                            // The uploaded URL is wrapped as a one-element JSON array and sent as
                            // a picture message; on upload failure only the dialog is hidden.
                            apiClient.uploadFile(file, new UploadCallback(){

                                @Override
                                public void onSuccess(String url) {

                                    super.onSuccess(url);
                                    sendPics(questionId, replierId,"[\""+url+"\"]");
                                }

                                @Override
                                public void onFailure(String msg) {
                                    super.onFailure(msg);
                                    hideLoading();
                                }
                            }) ;
                        }
                    }
                } catch (Exception e) {

                }

            }
            break;
            case 3:
                try {
                    // The snippet is appended to the existing text rather than replacing it, e.g.
                    // "abc" plus "xyz" gives "abcxyz".
                    if (resultCode == 3 && data != null) {
                        String old = inputEdit.getText().toString() ;
                        String contentNew = data.getExtras().getString("BUNDLE_SELECT_SNIPPET", "");

                        old += contentNew ;
                        inputEdit.setText(old) ;
                    }
                } catch(Exception e) {
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (!ClickUtils.isFastClick()){
            if (v == submitButton) {
                // 提交文字
                submitChat(questionId, replierId, inputEdit.getText().toString());
            } else if (v == cameraButton) {
                // The camera file name is built from the current time plus ".jpg" under the
                // external cache directory and passed to the picker as the capture target.
                String tempName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();

                tempName += ".jpg";
                imagePath = StoragePaths.getExternalCachePath() + "/" + tempName;

                hideKeyBoard(inputEdit);

                // 打开相册
                Intent intent = new Intent();
                intent.setClass(this, ImageSelectActivity.class);
                intent.putExtra("BUNDLE_CAMERA_PATH", imagePath);
                // Limits selection to one image; the existing comment reads "only pick one".
                intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", 1); // 只选一张
                startActivityForResult(intent, 1);

            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only height changes over 10 dp, such as the keyboard opening or closing, scroll to the
        // last message; small relayouts are ignored.
        if(Math.abs((bottom-top)-(oldBottom-oldTop)) > DensityUtils.dpToPx(10.0F) && refreshLayout != null) {
            refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1) ;
        }
    }

    @Override
    protected void onPause() {

        // Unregistering here balances the registration in onResume, since each resume registers
        // the receiver again.
        unregisterReceiver(pushReceiver) ;

        super.onPause();
    }

    @Override
    protected void onResume() {

        // 注册聊天推送广播
        final IntentFilter filter = new IntentFilter("PUSH_CHAT_MSG_ACTION");
        registerReceiver(pushReceiver, filter);

        // With fewer than two items the page does a full page-0 load. Otherwise it passes the item
        // count, e.g. 15, so only newer messages are appended.
        if (chatAdapter.getItemCount() < 2){
            loadChatList(questionId, replierId, 0,0);
        } else {
            loadChatList(questionId, replierId, 500,chatAdapter.getItemCount());
        }

        // 清除当前会话的通知
        PushNotifyIds.cancelNotifyByPair(questionId,replierId);

        super.onResume();
    }
}
