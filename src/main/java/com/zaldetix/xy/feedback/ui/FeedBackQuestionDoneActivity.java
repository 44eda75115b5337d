/*
 * Lets the user report that a question was resolved, choosing one of two options and adding
 * optional text; the question is identified by qid from the launching intent's extras. Tapping
 * either option row calls selectOption, which swaps the two icons' backgrounds and records option
 * as 1 or 0, so exactly one option is marked at a time. Submit sends a ResolveQuestionRequest with
 * resolve fixed at "1" plus qid, option and the text. On errNo 0 it shows a toast and closes.
 */
package com.zaldetix.xy.feedback.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.request.ResolveQuestionRequest;
import com.zaldetix.xy.utils.ClickUtils;

/**
 * 反馈已解决问题
 */
public class FeedBackQuestionDoneActivity extends BaseSlideActivity {

    /**
     * Stays 0 when the activity starts without extras or without BUNDLE_QID, and is then sent as
     * "0".
     */
    private int qid;
    private int option = 1; // 1 - 第一个选项，0 - 第二个选项

    private EditText content;
    private View yesIcon;
    private View noIcon;

    /**
     * true marks the first row and sets option to 1; false marks the second and sets option to 0.
     * Requires yesIcon and noIcon to be assigned already.
     */
    private void selectOption(boolean select) {
        if(select) {
            // 第一个处于选择状态
            yesIcon.setBackgroundResource(R.drawable.icon_question_extra_select);
            noIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);

            option = 1;
        }else {
            // 第二个处于选择状态
            noIcon.setBackgroundResource(R.drawable.icon_question_extra_select);
            yesIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);

            option = 0;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_feedback_question_done);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("反馈");
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) { return; }

                showLoading();

                ResolveQuestionRequest request = new ResolveQuestionRequest();
                // Numbers become strings by concatenation, e.g. qid 42 is sent as "42" and option
                // 0 as "0".
                request.addParam("qid", ""+qid);
                request.addParam("resolve", "1");
                request.addParam("option", ""+option);
                request.addParam("resolvestr", content.getText().toString());
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideLoading();
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(String json, boolean isFromCache) {
                        super.onSuccess(json, isFromCache);
                        if (errNo == 0) {
                            Toast.makeText(PDApplication.getInstance(), "将继续努力，为您提供好的解决方案", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        hideLoading();
                    }
                });
            }
        });

        content = findViewById(R.id.kill_user_text);

        yesIcon = findViewById(R.id.feedback_icon_yes);
        findViewById(R.id.feedback_icon_yes_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) { return; }

                selectOption(true);
            }
        });

        noIcon = findViewById(R.id.feedback_icon_no);
        findViewById(R.id.feedback_icon_no_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) { return; }

                selectOption(false);
            }
        });

        // Runs after both icons are found, so the first option starts selected, matching option's
        // initial value of 1.
        selectOption(true);
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            qid = bundle.getInt("BUNDLE_QID", 0);
        }
    }
}
