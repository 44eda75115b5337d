/*
 * Lets the user write a new answer to a question, or edit an existing reply, as text plus up to
 * six pictures, and send it to the server. initData takes the question id, replier uid and
 * optional reply model from the intent extras, and initView builds the views. onCreate depends on
 * both having run, because it then fills the editor from the reply being edited or, for a new
 * answer, from a draft that ConfigStore loads asynchronously. onPause stores that draft for new
 * answers and removes it once a submit has succeeded. A successful submit posts an EventBus event
 * carrying the parsed reply and opens the question's detail list.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.cache.SubmitAnswerCache;
import com.zaldetix.xy.question.event.PauseEvent;
import com.zaldetix.xy.question.event.ReplyEvent;
import com.zaldetix.xy.question.event.ReplyUpdateEvent;
import com.zaldetix.xy.question.model.ReplyModel;
import com.zaldetix.xy.question.request.ModifyReplyRequest;
import com.zaldetix.xy.question.request.SendChatMessageRequest;
import com.zaldetix.xy.question.widget.ChufangPopupWindow;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAnswerActivity extends BaseSlideActivity implements View.OnClickListener,
        PicModelSelectGridView.PicSelectListener {
    private PicModelSelectGridView picGrid;
    private EditText contentEdit;
    private View rootLayout;
    /**
     * Null means a new answer; non-null means editing this reply. It selects the request type, the
     * event posted on success, and whether a draft is cached.
     */
    private ReplyModel replyModel;
    /**
     * Like replierUid, this defaults to 0 when the extra is absent.
     */
    private int questionId;
    private int replierUid;
    private ChufangPopupWindow snippetPopup;
    /**
     * When true, the activity closes as soon as it resumes.
     */
    private boolean finishOnResume;
    /**
     * Set only after a response with errNo 0; onPause reads it to choose between removing and
     * storing the draft.
     */
    private boolean submitted = false;
    public String title;

    /**
     * Records the sync statistics event only when a model is passed.
     */
    private void trackSyncWx(ReplyModel model) {
        if (model != null) {
            StatisticsUtils.onEvent("answer_detail_click_syncwx");
        }
    }

    /**
     * A new answer uses SendChatMessageRequest keyed by ruid, and an edit uses ModifyReplyRequest
     * keyed by rid. Both also send qid, content and the picture list, and the loading dialog stays
     * up until one of the callbacks hides it.
     */
    private void submitAnswer() {
        showLoading("发送中...");
        BaseRequest request;
        if (replyModel == null) {
            // 回答
            request = new SendChatMessageRequest();
            request.addParam("ruid", String.valueOf(replierUid));
        }
        else {
            // 修改
            request = new ModifyReplyRequest();
            request.addParam("rid", String.valueOf(replyModel.id));
        }
        request.addParam("qid", String.valueOf(questionId));
        request.addParam("content", contentEdit.getText().toString());
        request.addParam("pics", picGrid.getArrayString());
        apiClient.send(request, new ApiCallback() {
            // Filled by parseData from the response's "reply" object; both posted events carry
            // this same instance.
            ReplyModel reply = new ReplyModel();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                SubmitAnswerActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                SubmitAnswerActivity.this.hideLoading();
                // Any non-zero errNo only hides the loading, so the activity stays open with the
                // text intact.
                if (errNo == 0) {
                    // Set before finish() so that the onPause it triggers removes the draft
                    // instead of saving it again.
                    submitted = true;
                    ToastHelper.getInstance().setText("提交成功").show();
                    if (replyModel != null) {
                        EventBus.getDefault().post(new ReplyUpdateEvent(reply));
                    }
                    else {
                        EventBus.getDefault().post(new ReplyEvent(reply));
                    }
                    // Opens the detail list for the same question with the show-information flag
                    // set.
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID", questionId);
                    intent.putExtra("BUNDLE_SHOW_INFORMATION", true);
                    intent.setClass(SubmitAnswerActivity.this, QuestionDetailListActivity.class);
                    startActivity(intent);
                    finish();
                    trackSyncWx(reply);
                }
            }

            @Override
            public void parseData(JSONObject object, boolean fromCache) throws JSONException {
                super.parseData(object, fromCache);
                reply.parseJson(object.optJSONObject("reply"));
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_answer);
        final BaseTitleBar bar = findViewById(R.id.title_bar);
        contentEdit = findViewById(R.id.text);
        rootLayout = findViewById(R.id.layout);
        picGrid = findViewById(R.id.pic);
        // Routes the grid's item, add, delete and upload callbacks to this activity.
        picGrid.setImageSelectInterface(this);
        picGrid.setMaxSize(6);
        bar.setTitle("回答");
        bar.setSubmitButtonText("提交");
        bar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
        bar.setBackButtonText("取消");
        bar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any touch on the root layout opens the keyboard for the editor; returning false lets the
        // touch continue to other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyBoard(contentEdit);
                return false;
            }
        });
        snippetPopup = new ChufangPopupWindow(this);
    }

    @Override
    public void onItemClick(int position, PicModel model) {
        StatisticsUtils.onEvent("answer_detail_click_addimg");
    }

    @Override
    public void onItemRemoved(PicModel model) {

    }

    @Override
    protected void initData() {
        super.initData();
        Bundle data = getIntent().getExtras();
        // Without extras the ids stay 0 and replyModel stays null, so the screen acts as a new
        // answer. An exception here is ignored, leaving only the fields read before it.
        if (data != null) {
            try {
                questionId = data.getInt("BUNDLE_QID", 0);
                replierUid = data.getInt("BUNDLE_RUID", 0);
                replyModel = data.getParcelable("BUNDLE_ASK_EDIT_MODEL");
                title = data.getString("BUNDLE_TITLE", "来自2131165217的提问");
            }
            catch (Exception e) {

            }
        }

    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onDeleteDone() {

    }

    @Override
    public void onUploadComplete() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes picker results on to the grid so chosen images reach it.
        picGrid.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets useSnippet receive PauseEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (replyModel == null) {
            // The draft arrives later through the callback, on the handler given. An empty draft
            // leaves the editor untouched; otherwise the text is restored with the cursor at its
            // end, and its pictures are restored too.
            ConfigStore.loadAsync("KEY_SUBMIT_ANSWER_CACHE", new SubmitAnswerCache(), apiClient.getHandler(), new ConfigStore.ResultCallback<SubmitAnswerCache>() {
                @Override
                public void onCompleted(SubmitAnswerCache data) {
                    if (!data.isEmpty()) {
                        contentEdit.setText(data.content);
                        contentEdit.setSelection(data.content.length());
                        picGrid.setData(data.picModels);
                    }
                }
            });
        }
        else {
            // Edit mode shows the reply's current text, cursor at the end, and its pictures.
            contentEdit.setText(replyModel.content);
            contentEdit.setSelection(replyModel.content.length());
            picGrid.setData(replyModel.getPicModels());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the editor for the new intent, using the same branch on replyModel.
        if (replyModel == null) {
            // Same restore as in onCreate.
            ConfigStore.loadAsync("KEY_SUBMIT_ANSWER_CACHE", new SubmitAnswerCache(), apiClient.getHandler(), new ConfigStore.ResultCallback<SubmitAnswerCache>() {
                @Override
                public void onCompleted(SubmitAnswerCache data) {
                    if (!data.isEmpty()) {
                        contentEdit.setText(data.content);
                        contentEdit.setSelection(data.content.length());
                        picGrid.setData(data.picModels);
                    }
                }
            });
        }
        else {
            contentEdit.setText(replyModel.content);
            picGrid.setData(replyModel.getPicModels());
        }
    }

    @Override
    protected void onPause() {
        // After a successful submit the draft is dropped.
        if (submitted) {
            ConfigStore.remove("KEY_SUBMIT_ANSWER_CACHE");
        }
        else {
            // 退出时缓存
            if (replyModel == null) {
                SubmitAnswerCache cache = new SubmitAnswerCache();
                // Shallow copy of the grid's list: the stored draft keeps its own list, but the
                // PicModel objects are shared.
                cache.picModels = (ArrayList<PicModel>) picGrid.getData().clone();
                cache.content = contentEdit.getText().toString();
                // Only new answers are cached, so editing a reply never overwrites the draft.
                ConfigStore.store("KEY_SUBMIT_ANSWER_CACHE", cache);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
    }

    @Subscribe
    public void useSnippet(PauseEvent event) {
        contentEdit.setText(String.format("%s%s", contentEdit.getText().toString(), TimeFormatter.stripMarkers(event.model.content)));
        contentEdit.setSelection(contentEdit.length());
    }
}
