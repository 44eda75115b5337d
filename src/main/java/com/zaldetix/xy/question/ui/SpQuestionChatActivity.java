/*
 * Shows the chat for one paid question, identified by qid, and lets the user send text, pictures,
 * camera photos or an event message into it. loadChat asks the server for the conversation; its
 * parseData step fills the shared fields completedState, commented and changeExpert and the asker
 * and replier models, then onSuccess feeds the adapter and rebuilds the title menu, header banner
 * and evaluate prompt. Each successful send or finish request calls loadChat again with preLoad
 * false, so the list reloads without being cleared first. Role checks compare replier.userId with
 * the logged-in user, and onLayoutChange sizes the tool panel from changes in the content view's
 * height.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.imageselect.ImageSelectActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.UploadCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.push.ui.SpQuestionPushReceiver;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.question.request.ExtraUrlRequest;
import com.zaldetix.xy.question.request.PayQuestionSendChatMessageRequest;
import com.zaldetix.xy.question.widget.AgreePopupWindow;
import com.zaldetix.xy.question.widget.ChatActionCallback;
import com.zaldetix.xy.question.widget.ChatMenuPopupWindow;
import com.zaldetix.xy.question.widget.EvaluatePopupWindow;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.ui.AddressEditctivity;
import com.zaldetix.xy.store.expert.ui.PayOrderListActivity;
import com.zaldetix.xy.store.expert.ui.StoreMainActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three tool buttons, the layout-change listener for the
 * content view, and the ChatActionCallback handed to the adapter, whose callbacks open other
 * screens for this qid.
 */
public class SpQuestionChatActivity extends BaseActivity implements
    View.OnClickListener, View.OnLayoutChangeListener, ChatActionCallback {

  /**
   * Read from the BUNDLE_QID extra in initData and 0 when absent; loadChat ignores any call whose
   * qid differs from this value.
   */
  private int qid;
  /**
   * Paging cursor sent as preTime; 0 asks for the first page, and it only moves when a response
   * carries a non-empty list.
   */
  private long preCreateTime = 0;

  /**
   * Filled from the response only on a preLoad request; every ChatModel built later shares these
   * two instances.
   */
  private UserModel asker = new UserModel();
  private UserModel replier = new UserModel();

  private BaseTitleBar titleBar;
  private ChatMenuPopupWindow menuPopup;
  private EvaluatePopupWindow evaluatePanel;
  private QuestionChatAdapter chatAdapter;
  private PullRefreshLayout refreshLayout;
  private EditText chatEditText;
  private ImageView sendButton;
  private View toolbar, photoView, cameraView, buyView;
  /**
   * Target file for a camera shot, rebuilt from a timestamp on each tool click and reassigned per
   * image while uploading.
   */
  private String cameraPath = "";

  private AgreePopupWindow chatWidget;
  private TextView headText;
  private View chatLineView;

  /**
   * Server "completed" value, 0 when missing; 1, 2 and 3 pick the menu entries, and 2 also gates
   * the evaluate prompt and the buy warning.
   */
  private int completedState;
  private boolean commented;
  private boolean changeExpert;
  /**
   * Whether the tool panel should be shown when the content view next grows; set by toggleToolbar
   * and cleared when the view shrinks.
   */
  private boolean toolbarVisible = false;

  /**
   * Registered in onCreate for PUSH_SPCHAT_ACTION and unregistered in onDestroy, so it only
   * listens while this activity exists.
   */
  private SpQuestionPushReceiver pushReceiver = new SpQuestionPushReceiver();

  @Override
  protected void initView() {

    super.initView();
    setContentView(R.layout.activity_question_chat);

    // Lets onLayoutChange resize the tool panel whenever the content view changes height.
    getContentView().addOnLayoutChangeListener(this);

    titleBar = findViewById(R.id.title_bar);
    titleBar.setTitle("提问详情");

    headText = findViewById(R.id.chat_head_text_view);
    chatLineView = findViewById(R.id.chat_line_view);

    chatEditText = findViewById(R.id.chat_edit_view);
    sendButton = findViewById(R.id.chat_submit_send_view);

    toolbar = findViewById(R.id.toolbar);
    refreshLayout = findViewById(R.id.listview);
    // Dragging is off and every method of refreshListener is empty, so pulling the list never
    // loads older pages.
    refreshLayout.setAllowDragged(false);
    chatAdapter = new QuestionChatAdapter(this, this);
    refreshLayout.setAdapter(chatAdapter);

    photoView = findViewById(R.id.toolbar_photo);
    photoView.setOnClickListener(this);
    cameraView = findViewById(R.id.toolbar_camera_photo);
    cameraView.setOnClickListener(this);
    buyView = findViewById(R.id.toolbar_buy);
    buyView.setOnClickListener(this);

    View touch = findViewById(R.id.touch);
    // Any touch on this view closes the tool panel and keyboard; returning false lets the touch
    // continue to other handlers.
    touch.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        hideToolbar();
        return false;
      }
    });

    refreshLayout.setOnVerticalRefreshListener(refreshListener);

    chatEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        // Rebinds the send button on every edit: with text it sends, with an empty box it toggles
        // the tool panel.
        sendButton.setImageResource(editable.length() > 0 ? R.drawable.icon_chat_send_image : R.drawable.icon_chat_tool);
        sendButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // editable is the live buffer, so the length is checked when tapped, not when the
            // listener was set.
            if (editable.length() > 0) {
              sendText();
            } else {
              toggleToolbar();
            }
          }
        });
      }
    });
    // Setting empty text fires afterTextChanged once, giving the send button its tool icon and
    // click listener before any typing.
    chatEditText.setText("");

    chatWidget = new AgreePopupWindow(this);
    menuPopup = new ChatMenuPopupWindow(this);
    evaluatePanel = new EvaluatePopupWindow(this);

    // The first load clears the list, shows the loading dialog and is the only call that passes
    // true for the evaluate prompt.
    loadChat(qid, true, true);
  }

  @Override
  public void onJsonReceived(JSONObject json) {

    // Builds a ChatModel from the pushed JSON with the current qid and participants and refreshes
    // the title and banner from it.
    updateHeader(new ChatModel(json, qid, asker, replier));
  }

  @Override
  public void onChatSent(ChatModel model) {

    // Opens the album screen on the message's pictures, starting at the first one.
    Intent intent = new Intent();
    intent.setClass(SpQuestionChatActivity.this, AlbumActivity.class);
    intent.putParcelableArrayListExtra("BUNDLE_PICS", model.getPicModels());
    intent.putExtra("BUNDLE_POSITION", 0);
    startActivity(intent);
  }

  @Override
  protected void initData() {

    super.initData();
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // Left at 0 when the intent has no extras, which loadChat then uses as the question id.
      qid = extras.getInt("BUNDLE_QID", 0);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    registerReceiver(pushReceiver, new IntentFilter("PUSH_SPCHAT_ACTION"));
  }

  @Override
  protected void onDestroy() {

    // Unregisters before super.onDestroy, matching the registration made in onCreate.
    unregisterReceiver(pushReceiver);
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {

    // The old id is kept so the chat is reloaded, cleared first, only when the new intent changed
    // qid.
    int oldQid = qid;
    super.onNewIntent(intent);
    if (oldQid != qid) {
      loadChat(qid, true);
    }
  }

  /**
   * All callbacks are empty; with dragging disabled, this listener has no effect on loading.
   */
  private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
    @Override
    public void onLoadComplete(boolean refresh) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView parent, int state) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
  };

  public void loadChat(int qid, boolean preLoad) {

    // Passes false for the evaluate prompt, so reloads after sends or finishing never pop the
    // panel.
    loadChat(qid, preLoad, false);
  }

  public void loadChat(final int qid, final boolean preLoad, final boolean evaluateGuide) {

    // Drops a request for any question other than the one on screen.
    if (qid != this.qid) return;

    // A preLoad resets the cursor so the request sends preTime 0, and the list is emptied before
    // the reload.
    if (preLoad) preCreateTime = 0;

    if (preLoad) {
      chatAdapter.clear();
      showLoading("加载中...");
    }
    ExtraUrlRequest request = new ExtraUrlRequest("http://api.example/payquestion/chat");
    request.addParam("qid", "" + this.qid);
    request.addParam("ruid", "" + currentUserId());
    request.addParam("preTime", "" + preCreateTime);
    apiClient.send(request, new ApiCallback() {

      // Per-request state: parseData fills these and onSuccess reads them on the same callback
      // instance.
      ChatModel lastEvent;
      ArrayList<ChatModel> chatModels = new ArrayList<>();

      @Override
      public void onError(VolleyError error) {

        super.onError(error);
        hideLoading();
      }

      @Override
      public void parseData(JSONObject response, boolean fromDiskCache) throws JSONException {

        super.parseData(response, fromDiskCache);

        // These shared fields are written here, before onSuccess uses them for the menu, prompt
        // and header.
        completedState = response.optInt("completed", 0);
        commented = response.optBoolean("commented");
        changeExpert = response.optBoolean("changexpert");

        // Participants are parsed only on a fresh load; later reloads reuse the models parsed
        // then.
        if (preLoad) {
          asker.parseJson(response.optJSONObject("asker"));
          replier.parseJson(response.optJSONObject("replier"));
        }

        lastEvent = new ChatModel(response.optJSONObject("lastevent"), SpQuestionChatActivity.this.qid, asker, replier);

        JSONArray listMessage = response.optJSONArray("list");
        if (listMessage != null && listMessage.length() > 0) {
          for (int i = 0, count = listMessage.length(); i < count; i++) {
            ChatModel model = new ChatModel(listMessage.optJSONObject(i), SpQuestionChatActivity.this.qid, asker, replier);
            chatModels.add(model);
          }
          // The cursor advances only when the list has items; an empty page leaves it as it was.
          preCreateTime = response.optLong("preCreateTime");
        }
      }

      @Override
      public void onSuccess(String errMsg, boolean emptyResult) {

        super.onSuccess(errMsg, emptyResult);
        // errNo is read after super.onSuccess; every UI update below runs only when it is 0.
        if (errNo == 0) {

          // For any state other than 1, the floating bar for this qid is removed.
          if (completedState != 1) {
            PushWindowController.getInstance().removeFlowBarIfMatch(SpQuestionChatActivity.this.qid);
          }
          // The first flag is computed after parseData, so it is true only when the cursor is
          // still 0, for example a fresh load whose list came back empty.
          chatAdapter.loadData(preCreateTime == 0, true, refreshLayout, chatModels, emptyResult);
          // Keeps the newest item in view after each load.
          refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1);

          updateMenu();
          showEvaluateGuide(evaluateGuide);

          // Only the replier sees the buy button.
          buyView.setVisibility(isCurrentUserReplier() ? View.VISIBLE : View.GONE);

          updateHeader(lastEvent);
          // Clears this qid's entry in ChatStateManager once a load succeeds.
          ChatStateManager.getInstance().clearQid(SpQuestionChatActivity.this.qid,
              apiClient.getHandler(), null);
        }
        // Runs on success and on a non-zero errNo alike, so the loading dialog is always closed.
        hideLoading();
      }
    });
  }

  @Override
  public void onReset() {

    // Opens the evaluation screen with the replier's id and this qid, the same extras used by the
    // evaluate prompt.
    Intent intent = new Intent(this, EvaluateActivity.class);
    intent.putExtra("BUNDLE_UID", replier.userId);
    intent.putExtra("BUNDLE_QID", qid);
    startActivity(intent);
  }

  /**
   * Because only the first load in initView passes true, the prompt can appear at most once, on
   * opening. Example: an asker opens a chat with completedState 2, commented false and
   * changeExpert false, and the panel shows.
   */
  private void showEvaluateGuide(boolean evaluateGuide) {

    // 提问者一方：会话已完成、未评价且未换专家时提示去评价
    if (!isCurrentUserReplier() && completedState == 2 && !commented && evaluateGuide && !changeExpert) {
      // The confirm listener is attached after show; confirming dismisses the panel and opens the
      // evaluation screen.
      evaluatePanel.show();
      evaluatePanel.setConfirmListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          evaluatePanel.dismiss();
          Intent intent = new Intent(SpQuestionChatActivity.this, EvaluateActivity.class);
          intent.putExtra("BUNDLE_UID", replier.userId);
          intent.putExtra("BUNDLE_QID", qid);
          startActivity(intent);
        }
      });
    }
  }

  private void updateHeader(final ChatModel model) {

    // Any open menu popup is closed because its entries may no longer match the new state.
    menuPopup.dismiss();

    // 标题显示对方的昵称
    if (replier.userId != UserManager.getInstance().getUserModel().userId) {
      titleBar.setTitle(replier.userName);
    } else if (asker.userId != UserManager.getInstance().getUserModel().userId) {
      titleBar.setTitle(asker.userName);
    }

    // A null model hides both the banner and its divider line.
    if (model == null) {
      headText.setVisibility(View.GONE);
      chatLineView.setVisibility(View.GONE);
    } else {

      // Event 1 shows an address prompt to the non-replier side; event 5 shows a solution prompt
      // to the replier; every other event hides the banner.
      switch (model.event) {
        case 1: {
          if (!isCurrentUserReplier()) {
            headText.setVisibility(View.VISIBLE);
            chatLineView.setVisibility(View.VISIBLE);
            headText.setText("请填写收货地址");
            headText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chat_head_adress, 0, 0, 0);
            headText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Hands the event's message id to onIndexSelected, which opens the address editor.
                onIndexSelected(model.id);
              }
            });
          } else {
            headText.setVisibility(View.GONE);
            chatLineView.setVisibility(View.GONE);

          }
        }
        break;
        case 5: {
          if (isCurrentUserReplier()) {
            headText.setVisibility(View.VISIBLE);
            chatLineView.setVisibility(View.VISIBLE);
            headText.setText("收货地址已填写,点击开具解决方案");
            headText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chat_head_adress, 0, 0, 0);
            headText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // The event's address is stored in AddressManager2 before the store screen opens,
                // as onAddressPicked also does.
                AddressManager2.getInstance().setAddress(model.address);
                Intent intent = new Intent(SpQuestionChatActivity.this, StoreMainActivity.class);
                intent.putExtra("BUNDLE_QID", qid);
                intent.putExtra("BUNDLE_MSGID", model.id);
                intent.putExtra("BUNDLE_UID", replier.userId);
                startActivity(intent);
              }
            });
          } else {
            headText.setVisibility(View.GONE);
            chatLineView.setVisibility(View.GONE);
          }
        }
        break;
        default: {
          headText.setVisibility(View.GONE);
          chatLineView.setVisibility(View.GONE);
        }
        break;
      }
    }
  }

  /**
   * A shown panel with a height above 0 switches back to the keyboard; otherwise the keyboard is
   * hidden and the panel shown. The height comes from onLayoutChange, so a panel that is visible
   * but 0 high is treated as closed.
   */
  private void toggleToolbar() {

    if (toolbar.getVisibility() == View.VISIBLE && getToolbarHeight() > 0) {
      showKeyBoard(chatEditText);
      toolbarVisible = false;
      chatEditText.requestFocus();
    } else {
      hideKeyBoard(chatEditText);
      toolbarVisible = true;
      toolbar.setVisibility(View.VISIBLE);
      chatEditText.clearFocus();
    }

    if (refreshLayout != null) {
      // Scrolls to the newest message after either switch.
      refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1);
    }
  }

  private void hideToolbar() {

    // Leaves toolbarVisible unchanged; only onLayoutChange and toggleToolbar write it.
    toolbar.setVisibility(View.GONE);
    hideKeyBoard(chatEditText);
  }

  private void sendText() {

    // Whitespace-only input is trimmed to empty and not sent.
    String content = chatEditText.getText().toString().trim();
    if (!TextUtils.isEmpty(content)) {
      sendMessage(qid, currentUserId(), "", content);
      // Clearing the box fires the text watcher, which puts back the tool icon and the toggle
      // action.
      chatEditText.setText("");
    }
  }

  private void sendMessage(int qid, int ruid, String pics) {

    // Picture-only message: content is sent empty, and event and code are 0.
    sendMessage(qid, ruid, pics, "");
  }

  private void sendMessage(int qid, int ruid, String pics, String content) {

    // Plain message: event and eventcode are both sent as 0.
    sendMessage(qid, ruid, pics, content, 0, 0);
  }

  /**
   * Every field is sent as a string parameter; on success the chat reloads without clearing, and
   * the loading dialog is closed either way.
   */
  private void sendMessage(int qid, int ruid, String pics, String content, int event, int eventCode) {

    PayQuestionSendChatMessageRequest request = new PayQuestionSendChatMessageRequest();

    request.addParam("qid", "" + qid);
    request.addParam("ruid", "" + ruid);
    request.addParam("pics", pics);
    request.addParam("content", content);
    request.addParam("event", "" + event);
    request.addParam("eventcode", "" + eventCode);
    apiClient.send(request, new ApiCallback() {

      @Override
      public void onError(VolleyError error) {

        super.onError(error);
        hideLoading();
      }

      @Override
      public void onSuccess(String errMsg, boolean emptyResult) {

        super.onSuccess(errMsg, emptyResult);
        if (errNo == 0) {
          loadChat(SpQuestionChatActivity.this.qid, false);
        }
        // Also closes the dialog opened by sendImages, since the image path ends here.
        hideLoading();
      }
    });
  }

  /**
   * Uploads each listed image on a background task, waits until every upload callback has
   * reported, then sends all URLs in one message.
   */
  private void sendImages(final Intent data) {

    showLoading("图片发送中...");

    new BackgroundTask(apiClient.getHandler()) {

      ArrayList<String> uploadedUrls = new ArrayList<>();
      // Counts uploads not yet reported; each success, failure or skipped file lowers it by one.
      int pendingCount = 0;

      @Override
      protected Object doInBackground() {

        return uploadImages();
      }

      protected Boolean uploadImages() {

        try {
          ArrayList<String> images = data.getStringArrayListExtra("BUNDLE_IMAGEARRAY");
          // A missing list makes images null, and the exception that follows is caught, so the
          // task returns false.
          pendingCount = images.size();
          for (String uri : images) {
            cameraPath = uri;
            String filePath = ImageLoader.compressImage(cameraPath);
            // An empty compressed path fails the whole batch at once, without waiting for uploads
            // already started.
            if (TextUtils.isEmpty(filePath)) return false;
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
              apiClient.uploadFile(file, new UploadCallback() {
                @Override
                public void onFailure(String msg) {

                  super.onFailure(msg);
                  pendingCount--;
                }

                @Override
                public void onSuccess(String imgUrl) {

                  super.onSuccess(imgUrl);
                  uploadedUrls.add(imgUrl);
                  pendingCount--;
                }
              });
            } else {
              // A missing or empty file is counted as done with no URL, so the batch cannot
              // succeed.
              pendingCount--;
            }
          }

          // 等待所有上传回调结束，或请求被取消
          while (true) {
            // Polls every 10 ms until all callbacks have reported or the handler is cancelled.
            if (pendingCount <= 0) break;
            if (apiClient.getHandler().isCancelled()) break;
            Thread.sleep(10);
          }

          // Success needs one URL per image: with 3 images and 1 failed upload, 2 is not 3, so the
          // result is false.
          return uploadedUrls.size() == images.size();
        } catch (Exception ignored) {
        }

        return false;
      }

      @Override
      protected void onResult(Object result) {

        // The background result is always a Boolean from uploadImages.
        handleResult((Boolean) result);
      }

      protected void handleResult(Boolean success) {

        super.onResult(success);
        if (success) {
          // Joins the URLs with commas and no trailing comma: with URLs a and b the string is
          // "a,b".
          StringBuilder builder = new StringBuilder();
          int size = uploadedUrls.size();
          for (int index = 0; index < size; ++index) {
            builder.append(uploadedUrls.get(index));
            if (index < (size - 1)) {
              builder.append(",");
            }
          }
          sendMessage(qid, currentUserId(), builder.toString());
        } else {
          // On failure the dialog is closed here, because no send follows to close it.
          ToastHelper.getInstance().setText("上传失败，请重试！").show();
          hideLoading();
        }
      }

    }.execute();
  }

  // 构建收货地址
  @Override
  public void onIndexSelected(int msgId) {

    // Opens the address editor with the message id, qid and the replier's id as ruid.
    Intent intent = new Intent(this, AddressEditctivity.class);
    intent.putExtra("msgid", msgId);
    intent.putExtra("qid", qid);
    intent.putExtra("ruid", replier.userId);
    startActivity(intent);
  }

  // 构建新的solution
  @Override
  public void onAddressPicked(int msgId, AddressModel address) {

    // The chosen address is stored in AddressManager2 before the store screen opens.
    AddressManager2.getInstance().setAddress(address);
    Intent intent = new Intent(this, StoreMainActivity.class);
    intent.putExtra("BUNDLE_QID", qid);
    intent.putExtra("BUNDLE_MSGID", msgId);
    intent.putExtra("BUNDLE_UID", replier.userId);
    startActivity(intent);
  }

  // 去结算
  @Override
  public void onTextEntered(int msgId, String ticket) {

    // Passes the ticket string on to the order list together with qid, message id and the
    // replier's id.
    Intent intent = new Intent(this, PayOrderListActivity.class);
    intent.putExtra("BUNDLE_QID", qid);
    intent.putExtra("BUNDLE_MSGID", msgId);
    intent.putExtra("BUNDLE_UID", replier.userId);
    intent.putExtra("BUNDLE_PAY_TICKET", ticket);
    startActivity(intent);
  }

  @Override
  protected void onPause() {

    super.onPause();
    // Leaving the screen shows the floating bar for this qid; onResume hides it again.
    PushWindowController.getInstance().showFlowBarIfMatch(qid);
  }

  @Override
  protected void onResume() {

    super.onResume();
    PushWindowController.getInstance().hideFlowBarIfMatch(qid);
    // Coming back also cancels any reply notification for this qid.
    cancelReplyNotification();
  }

  public void cancelReplyNotification() {

    PushNotifyIds.cancelReplyNotify(qid);
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    // Compares the old and new heights. Example: a view going from 1000 to 1800 px high gives
    // offset 800, well above the 10 dp threshold.
    int offset = Math.abs(bottom - top - oldBottom + oldTop);
    // oldBottom above 0 skips the first layout, when no earlier size exists.
    if (offset > DensityUtils.dpToPx(10.0F) && oldBottom > 0) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
      if (oldBottom > bottom) {
        // When the view shrinks, the panel collapses to 0 and is marked hidden.
        params.height = 0;
        toolbarVisible = false;
      } else {
        // When the view grows, the panel takes the gained height and is shown only if
        // toggleToolbar asked for it.
        params.height = Math.abs(oldBottom - bottom);
        if (toolbarVisible) toolbar.setVisibility(View.VISIBLE);
        else toolbar.setVisibility(View.GONE);
      }
      toolbar.setLayoutParams(params);

      if (refreshLayout != null) {
        refreshLayout.scrollToPosition(chatAdapter.getItemCount() - 1);
      }
    }
  }

  private int currentUserId() {

    return UserManager.getInstance().getUserModel().userId;
  }

  private boolean isCurrentUserReplier() {

    // The positive-id check means a replier id of 0 or below never matches, even when the current
    // user id is the same.
    return replier.userId > 0 && replier.userId == currentUserId();
  }

  /**
   * Rebuilds the title menu from completedState and the user's role; default cases leave the menu
   * as the previous load set it.
   */
  private void updateMenu() {

    if (isCurrentUserReplier()) {
      switch (completedState) {
        case 1: {
          // State 1 for the replier gives one entry, which ends the question through
          // finishQuestion.
          titleBar.showTitleMenuBtn();
          titleBar.setMenuIcon(R.drawable.icon_more);
          titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              menuPopup.show();
              menuPopup.setMenuTexts("服务完成", "");
              menuPopup.setAnchorView(titleBar.getTitleMenuBtn());
              menuPopup.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  menuPopup.dismiss();
                  finishQuestion();
                }
              });
            }
          });
        }
        break;
        case 2:
        case 3: {
          titleBar.hideTitleMenuBtn();
          titleBar.hideTitleMenuBtn();
        }
        break;
        default:
          break;
      }
    } else {
      // Once the expert was changed, the asker gets no menu at all.
      if (changeExpert) {
        titleBar.hideTitleMenuBtn();
        titleBar.hideTitleMenuBtn();
      } else {
        switch (completedState) {
          case 1:
          case 2: {
            titleBar.showTitleMenuBtn();
            titleBar.setMenuIcon(R.drawable.icon_more);
            titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                menuPopup.show();
                // completedState and commented are read when the menu opens, so the entries follow
                // the latest load.
                if (completedState == 1) {
                  menuPopup.setMenuTexts("取消会话", "换个专家");
                } else {
                  if (commented) {
                    menuPopup.setMenuTexts("查看评价", "换个专家");
                  } else {
                    menuPopup.setMenuTexts("去评价", "换个专家");
                  }
                }
                menuPopup.setAnchorView(titleBar.getTitleMenuBtn());
                menuPopup.setCancelClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    menuPopup.dismiss();
                    // In state 1 the first entry opens the cancel screen with flag 0; in state 2
                    // it opens the evaluation screen.
                    if (completedState == 1) {
                      Intent intent = new Intent(SpQuestionChatActivity.this, QuestionChatCancelActivity.class);
                      intent.putExtra("BUNDLE_QID", qid);
                      intent.putExtra("BUNDLE_CH_EX_CA", 0);
                      startActivity(intent);
                    } else {
                      Intent intent = new Intent(SpQuestionChatActivity.this, EvaluateActivity.class);
                      intent.putExtra("BUNDLE_UID", replier.userId);
                      intent.putExtra("BUNDLE_QID", qid);
                      startActivity(intent);
                    }
                  }
                });
                menuPopup.setFinishClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    menuPopup.dismiss();
                    Intent intent = new Intent(SpQuestionChatActivity.this, QuestionChatCancelActivity.class);
                    intent.putExtra("BUNDLE_QID", qid);
                    // The second entry opens the cancel screen with flag 1, the same as the only
                    // entry in state 3.
                    intent.putExtra("BUNDLE_CH_EX_CA", 1);
                    startActivity(intent);
                  }
                });
              }
            });
          }
          break;
          case 3: {
            titleBar.showTitleMenuBtn();
            titleBar.setMenuIcon(R.drawable.icon_more);
            titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                menuPopup.show();
                menuPopup.setMenuTexts("换个专家", "");
                menuPopup.setAnchorView(titleBar.getTitleMenuBtn());
                menuPopup.setCancelClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    menuPopup.dismiss();
                    Intent intent = new Intent(SpQuestionChatActivity.this, QuestionChatCancelActivity.class);
                    intent.putExtra("BUNDLE_QID", qid);
                    intent.putExtra("BUNDLE_CH_EX_CA", 1);
                    startActivity(intent);
                  }
                });
              }
            });
          }
          break;
          default:
            break;
        }
      }
    }
  }

  private void finishQuestion() {

    // Ends the question on the server; no loading dialog is shown, and only a success reloads the
    // chat.
    ExtraUrlRequest request = new ExtraUrlRequest("http://api.example/payquestion/submit/finish");
    request.addParam("qid", "" + qid);
    apiClient.send(request, new ApiCallback() {

      @Override
      public void parseData(JSONObject jsonObject, boolean emptyResult) throws JSONException {

        super.parseData(jsonObject, emptyResult);

      }

      @Override
      public void onError(VolleyError error) {

        super.onError(error);

      }

      @Override
      public void onSuccess(String errMsg, boolean emptyResult) {

        super.onSuccess(errMsg, emptyResult);
        if (errNo == 0) {
          loadChat(qid, false);
        }
      }
    });
  }

  private int getToolbarHeight() {

    // Returns the layout-param height, which onLayoutChange sets to 0 or to the gained height.
    return toolbar.getLayoutParams().height;
  }

  @Override
  public void onClick(View view) {

    // Taps that come too soon after the previous one are ignored.
    if (!ClickUtils.isFastClick()) {
      if (buyView == view) {
        toggleToolbar();

        // In state 2, once comments exist, a toast replaces the send; otherwise an event-1 message
        // with code 0 and no text is sent.
        if (completedState == 2 && commented) {
          ToastHelper.getInstance().setText("当前会话中您不能再次发送解决方案邀请").show();
        } else {
          sendMessage(qid, currentUserId(), "", "", 1, 0);
        }

      } else if (photoView == view) {
        toggleToolbar();

        // A timestamped file path in the external cache is made before opening the selector, and
        // passed to it along with a 9-image limit.
        String imageName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        cameraPath = StoragePaths.getExternalCachePath() + "/" + imageName;

        hideKeyBoard(chatEditText);
        Intent intent = new Intent();
        intent.setClass(this, ImageSelectActivity.class);
        intent.putExtra("BUNDLE_QID", qid);
        intent.putExtra("BUNDLE_CAMERA_PATH", cameraPath);
        intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", 9);
        startActivityForResult(intent, 1);
      } else if (cameraView == view) {
        String imageName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        cameraPath = StoragePaths.getExternalCachePath() + "/" + imageName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int requestCode = 2;

        File imageFile = new File(cameraPath);
        if (Build.VERSION.SDK_INT >= 24) {
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Uri tempUri = FileProvider.getUriForFile(SpQuestionChatActivity.this, "com.zaldetix.xy.fileprovider", imageFile);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        } else {
          intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }
        startActivityForResult(intent, requestCode);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    try {

      switch (requestCode) {
        case 1:
        case 2:
          // Request code 1 sends the selected images. Request code 2 sends the captured camera
          // photo.
          if (requestCode == 1 && data != null) {
            sendImages(data);
          } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The camera file is wrapped under the same extra key the selector uses, so sendImages
            // handles both the same way.
            Intent captured = new Intent();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(cameraPath);
            captured.putStringArrayListExtra("BUNDLE_IMAGEARRAY", paths);
            sendImages(captured);
          }
          break;
        case 3:
          // A snippet is appended to the current text only when the result code is 3.
          if (resultCode == 3 && data != null) {
            Bundle b = data.getExtras();
            String s = b.getString("BUNDLE_SELECT_SNIPPET", "");
            String oldText = chatEditText.getText().toString();
            chatEditText.setText(oldText + s);
          }
          break;
      }

    } catch (Exception ignore) {
    }
  }
}
