/*
 * Shows one paid question, identified by the id in the launching intent's extras, and lets the
 * user cancel it while it is still waiting for an expert. initData reads the id. initView builds
 * the views and requests the question detail. The detail callback fills the content, address, tag
 * strip and pictures, and it decides whether cancelling is offered. Cancelling goes through a
 * confirm popup and a cancel request; on success it removes the floating bar for this question and
 * closes the screen. Lifecycle hooks register a push receiver and toggle the floating bar, while
 * refresh and openChat are public entry points for reloading or switching to the chat screen.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.push.ui.SpQuestionPushReceiver;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.ExtraUrlRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SpQuestionDetailActivity extends BaseActivity {

    /**
     * Question id taken from the "BUNDLE_QID" extra; it stays 0 when the intent carries no extras.
     * Every request and flow-bar call in this class keys on it.
     */
    private int questionId;

    public RecyclerView biaoRecycler;

    private QuestionBiaoAdapter expertAdapter;

    private ConfirmPopupWindow confirmDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives the push broadcast
     * while this activity exists.
     */
    private SpQuestionPushReceiver pushReceiver = new SpQuestionPushReceiver();

    private TextView contentView;

    private TextView alertView;

    private TextView addressView;

    private PicModelGridView picGrid;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_sp_question_detail);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("问特约专家");
        titleBar.bindActivity(this);
        // The cancel button starts hidden and is shown only once the loaded detail reports a state
        // that can still be cancelled.
        titleBar.hideSubmitButton();

        titleBar.setSubmitButtonText("取消");

        confirmDialog = new ConfirmPopupWindow(this);
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is set again on every tap. It closes the popup first and
                // then sends the cancel request.
                confirmDialog.show();
                confirmDialog.setMessage("确认取消吗？");
                confirmDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        cancelQuestion();
                    }
                });
            }
        });

        biaoRecycler = findViewById(R.id.sp_biao_recyler);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Tags scroll in a single horizontal row.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        biaoRecycler.setLayoutManager(lm);
        expertAdapter = new QuestionBiaoAdapter(this);
        biaoRecycler.setAdapter(expertAdapter);

        contentView = findViewById(R.id.sp_card_content);
        addressView = findViewById(R.id.sp_card_address);
        alertView = findViewById(R.id.alert);
        picGrid = findViewById(R.id.sp_card_pic);
        picGrid.setMaxCount(4);

        // The request uses questionId as it stands at this point, so initData must already have
        // filled it.
        loadQuestionDetail();

    }

    private void cancelQuestion() {
        ExtraUrlRequest request = new ExtraUrlRequest("http://api.example/payquestion/submit/cancel");
        request.addParam("qid", "" + questionId);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                // errNo is treated as success only when it is 0; on any other value the screen
                // stays open and the flow bar is kept.
                if (errNo == 0) {
                    // Removes the floating bar for this question before closing, so a cancelled
                    // question leaves no bar behind.
                    PushWindowController.getInstance().removeFlowBarIfMatch(questionId);
                    SpQuestionDetailActivity.this.finish();
                }
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
            }
        });
    }

    private void loadQuestionDetail() {
        ExtraUrlRequest request = new ExtraUrlRequest("http://api.example/payquestion/detail");
        request.addParam("qid", "" + questionId);
        apiClient.send(request, new ApiCallback() {
            // Filled by parseData and then read by onSuccess for the same response.
            QuestionModel questionModel;

            @Override
            public void onError(VolleyError e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                if (errNo == 0) {
                    // States 0 and 1 mean the question is still waiting, so the waiting text shows
                    // and cancelling is allowed. Any other state shows the no-expert text, hides
                    // cancel and clears the reply notification for this id.
                    if (questionModel.questionState == 0 || questionModel.questionState == 1) {
                        alertView.setText("专家正在来的路上...");
                        titleBar.showSubmitButton();
                    } else {
                        alertView.setText("暂无专家应答！");
                        titleBar.hideSubmitButton();
                        PushNotifyIds.cancelReplyNotify(questionId);
                    }
                    contentView.setText(questionModel.content);
                    // An empty or null address falls back to a placeholder text.
                    addressView.setText(!TextUtils.isEmpty(questionModel.address) ? questionModel.address : "暂无地址");
                    // Clearing before adding keeps tags from piling up when refresh loads the
                    // detail again.
                    expertAdapter.clear();
                    expertAdapter.addAll(questionModel.tags);
                    // The grid is hidden when pics is null or empty, for example a question with
                    // no photos, so no empty box is left.
                    if (questionModel.pics != null && questionModel.pics.size() > 0) {
                        picGrid.setVisibility(View.VISIBLE);
                        picGrid.setPics(questionModel.getPicModels());
                    } else {
                        picGrid.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                questionModel = new QuestionModel(jsonObject.optJSONObject("question"));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            questionId = bundle.getInt("BUNDLE_QID", 0);
        }
    }

    public void openChat() {
        ToastHelper.getInstance().setText("专家正在问您解答").show();
        // Closes this screen and opens the chat screen with the same id under the same extra key.
        finish();
        Intent intent = new Intent(this, SpQuestionChatActivity.class);
        intent.putExtra("BUNDLE_QID", questionId);
        startActivity(intent);
    }

    public void refresh() {
        loadQuestionDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(pushReceiver, new IntentFilter("PUSH_SPCHAT_ACTION"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Showing the bar on pause and hiding it on resume means the floating bar for this
        // question is visible only while this screen is out of view.
        PushWindowController.getInstance().showFlowBarIfMatch(questionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushWindowController.getInstance().hideFlowBarIfMatch(questionId);
    }
}
