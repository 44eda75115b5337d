/*
 * Lets the user give a reason for leaving a paid question chat and posts it to the server.
 * initData reads the question id and the change-expert value from the intent extras. initView
 * builds the title bar and wires its submit button to submitCancel. submitCancel rejects an empty
 * reason, then sends qid, changexpert and reason. On success (errNo 0) it drops the flow bar for
 * the old question; if the response carried a new qid, it shows a flow bar for that question and
 * opens its detail screen, then closes.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionChatCancelActivity extends BaseActivity {

    /**
     * Assigned in initView; submitCancel reads it, so submitting is only possible once the view is
     * built.
     */
    private EditText cancelReasonEdit;

    /**
     * Both stay 0 when the activity starts without extras.
     */
    private int questionId;
    private int changeExpert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void submitCancel() {
        final ArbitraryUrlRequest request = new ArbitraryUrlRequest("https://api.service.example/payquestion/submit/cancelchat");
        // Trimming makes a whitespace-only reason count as empty, e.g. "   " becomes "" and only
        // the toast is shown; no request is sent.
        String reason = cancelReasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastHelper.getInstance().setText("请填写理由").show();
            return;
        }
        // Integers are sent as decimal strings, e.g. questionId 42 becomes "42".
        request.addParam("qid", questionId + "");
        request.addParam("changexpert", changeExpert + "");
        request.addParam("reason", reason);
        apiClient.send(request, new ApiCallback() {
            // id of the follow-up question returned by the server, if any
            int qid;
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String data, boolean refresh) {
                super.onSuccess(data, refresh);
                // errNo is set on the ApiCallback; any nonzero value leaves the screen open with
                // no extra feedback here.
                if (errNo == 0) {
                    // The flow bar for the cancelled question is removed before a flow bar for any
                    // new question is shown.
                    PushWindowController.getInstance().removeFlowBarIfMatch(questionId);
                    ToastHelper.getInstance().setText("提交成功").show();
                    // qid stays 0 when parseData found no usable "qid", so no detail screen is
                    // opened in that case.
                    if (qid > 0) {
                        PushWindowController.getInstance().showFlowBar(qid);
                        Intent intent = new Intent(QuestionChatCancelActivity.this, SpQuestionDetailActivity.class);
                        intent.putExtra("BUNDLE_QID", qid);
                        startActivity(intent);
                    }
                    // The screen closes on every successful response, whether or not a new
                    // question was opened.
                    finish();
                }
            }

            @Override
            public void parseData(JSONObject jsonData, boolean refresh) throws JSONException {
                super.parseData(jsonData, refresh);
                // optInt yields 0 when "qid" is missing or not numeric, which onSuccess treats as
                // no follow-up question.
                qid = jsonData.optInt("qid");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.activity_question_chat_cancel);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("确定要离开吗");
        titleBar.setBackButtonText("取消");
        titleBar.showSubmitButton();
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submitCancel();
            }
        });

        cancelReasonEdit = findViewById(R.id.chat_cancel_edit);

    }


    @Override
    protected void initData() {
        super.initData();
        // getExtras returns null when the intent has no extras, hence the check.
        Bundle bundle =  getIntent().getExtras();
        if(bundle != null) {
            questionId =  bundle.getInt("BUNDLE_QID", 0);
            changeExpert = bundle.getInt("BUNDLE_CH_EX_CA",0);
        }
    }
}
