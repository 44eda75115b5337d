/*
 * Shows one question from the pool and lets the user take it. initData reads the question id from
 * the intent extras, and initView builds the header card and the horizontal tag row, then at once
 * requests the detail. The parsed QuestionModel is kept in question and drawn into the views, or
 * the screen closes when the error number is nonzero or the qid is not positive. Tapping the
 * bottom user bar, once question is loaded, sends a grab request. Success posts a
 * QuestionDeleteEvent and moves to the chat screen for this question; a failure carrying a
 * positive qid opens the chat for that other question and shows a toast.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.question.event.QuestionDeleteEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;
import com.zaldetix.xy.question.request.ExtraUrlRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 提问接单界面
* 点击底部用户栏接单; 接单失败且返回的qid为正数时, 打开该未完成的问答
*
* */

public class QuestionPoolDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The only view onClick reacts to; tapping it starts grabQuestion.
     */
    private RelativeLayout bottomUserLayout;
    public RecyclerView recyclerView;
    /**
     * Filled with question.tags each time a detail response succeeds.
     */
    private QuestionBiaoAdapter adapter;

    private CircleImageView avatarView;
    private TextView usernameView;
    private TextView timeView, contentView, addressView;
    private PicModelGridView picGridView;
    /**
     * Set from the "BUNDLE_QID" extra, 0 when absent; only loadDetail uses it, while grabQuestion
     * sends question.qid from the server's answer.
     */
    private int questionId;
    /**
     * Stays null until the first detail response is parsed, so taps on the bottom bar before then
     * are ignored.
     */
    private QuestionModel question;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_question_pool_detail);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("提问详情");

        titleBar.adjustForStatusBar(this);
        bottomUserLayout = findViewById(R.id.pool_bottom_user_layout);
        bottomUserLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.pool_biao_recyler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal so the tags sit in one sideways-scrolling row under the card.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new QuestionBiaoAdapter(this);
        recyclerView.setAdapter(adapter);

        avatarView = findViewById(R.id.pool_question_detail_card_av);       //头像
        usernameView = findViewById(R.id.pool_question_detail_card_username);
        timeView = findViewById(R.id.pool_card_time);
        contentView = findViewById(R.id.pool_card_content);
        addressView = findViewById(R.id.pool_card_address);
        picGridView = findViewById(R.id.pool_card_pic);
        picGridView.setColumnCount(4);

        // Called last so every view field is bound before the callback writes into it; the request
        // reads questionId, so it depends on initData having already set it.
        loadDetail();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            questionId = bundle.getInt("BUNDLE_QID", 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Drops a second tap that comes too soon, so one tap sends one grab request.
        if (ClickUtils.isFastClick()) return;

        if (view == bottomUserLayout) {
            if (question == null) return;
            grabQuestion();
        }
    }

    private void grabQuestion() {
        ArbitraryUrlRequest request = new ArbitraryUrlRequest("http://api.example/payquestion/submit/grab");
        request.addParam("qid", "" + question.qid);
        apiClient.send(request, new ApiCallback() {
            // Holds the id of another, unfinished question that the grab response may carry;
            // optInt gives 0 when the key is missing, so no jump happens then.
            int qid = 0;
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                // A zero error number means the grab worked; the event lets other screens drop
                // this question, and finish keeps Back from returning to a question already taken.
                if (errNo == 0) {
                    EventBus.getDefault().post(new QuestionDeleteEvent(question));
                    Intent intent = new Intent(QuestionPoolDetailActivity.this, SpQuestionChatActivity.class);
                    intent.putExtra("BUNDLE_QID", question.qid);
                    startActivity(intent);
                    finish();
                } else {
                    // Example: errNo 1 with qid 57 opens the chat for question 57 and leaves this
                    // screen open; with qid 0 nothing visible happens.
                    if (qid > 0) {  //有尚未完成的
                        Intent intent = new Intent(QuestionPoolDetailActivity.this, SpQuestionChatActivity.class);
                        intent.putExtra("BUNDLE_QID", qid);
                        startActivity(intent);
                        ToastHelper.getInstance().setText("您有尚未完成的服务!").show();
                    }
                }
            }

            @Override
            public void parseData(JSONObject response, boolean fromCache) throws JSONException {
                super.parseData(response, fromCache);
                qid = response.optInt("qid");
            }
        });
    }

    private void loadDetail() {
        ExtraUrlRequest request = new ExtraUrlRequest("http://api.example/payquestion/detail");
        request.addParam("qid", "" + questionId);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                // Relies on parseData having built question before this runs; for example errNo 0
                // with a question whose qid is 0 closes the screen.
                if (errNo == 0 && question.qid > 0) {
                    adapter.clear();
                    // Clearing first makes the tag row show only this response's tags, not tags
                    // added by an earlier load.
                    adapter.addAll(question.tags);
                    // The picture grid is hidden when the list is null or empty, so no blank grid
                    // space is left.
                    if (question.pics == null || question.pics.size() <= 0) {
                        picGridView.setVisibility(View.GONE);
                    } else {
                        picGridView.setVisibility(View.VISIBLE);
                        picGridView.setPics(question.getPicModels());
                    }
                    question.asker.loadAvatar(avatarView, true);
                    usernameView.setText(question.asker.userName);
                    // Empty signature and address fall back to fixed placeholder texts instead of
                    // blank fields.
                    timeView.setText(!TextUtils.isEmpty(question.asker.express) ? question.asker.express : "暂无签名");
                    contentView.setText(question.content);
                    addressView.setText(!TextUtils.isEmpty(question.address) ? question.address : "暂无地址");
                } else {
                    finish();                                       //当下不存在此问题
                }
            }

            @Override
            public void parseData(JSONObject response, boolean fromCache) throws JSONException {
                super.parseData(response, fromCache);
                // The model is built from the nested "question" object; the whole field is
                // replaced on every response.
                question = new QuestionModel(response.optJSONObject("question"));
            }
        });
    }
}
