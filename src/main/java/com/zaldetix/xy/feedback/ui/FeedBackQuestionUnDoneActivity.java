/*
 * Lets the user report that a question was not resolved, with two optional toggle rows and free
 * text; the question is identified by qid from the intent extras. Unlike a radio pair, each row
 * toggles itself: selecting one clears the other, but tapping a selected row just deselects it, so
 * both can end up unselected. option follows the most recent selection and is sent in a
 * ResolveQuestionRequest with resolve fixed at "-1", qid and the text. On errNo 0 a toast is shown
 * and the screen closes.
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
 * 反馈未解决问题
 */
public class FeedBackQuestionUnDoneActivity extends BaseSlideActivity {

    private int qid;

    /**
     * The two flags are never both true; both may be false.
     */
    private boolean yesSelected = true;
    private boolean noSelected = false;

    /**
     * Set only when a row becomes selected, so deselecting keeps the last value: selecting No (0)
     * and then tapping No again still sends 0.
     */
    private int option = 1; // 1 - 第一个选项，0 - 第二个选项

    private EditText content;
    private View yesIcon;
    private View noIcon;

    /**
     * Selecting Yes clears noSelected, paints both icons and sets option to 1; deselecting only
     * repaints the Yes icon and leaves noSelected and option untouched. selectNo mirrors this with
     * option 0.
     */
    private void selectYes(boolean select) {
        this.yesSelected = select;

        if(yesSelected) {
            noSelected = false;
            yesIcon.setBackgroundResource(R.drawable.icon_question_extra_select);
            noIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);

            option = 1;
        }else {
            yesIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);
        }
    }

    private void selectNo(boolean select) {
        this.noSelected = select;

        if(noSelected) {
            yesSelected = false;

            noIcon.setBackgroundResource(R.drawable.icon_question_extra_select);
            yesIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);

            option = 0;
        }else {
            noIcon.setBackgroundResource(R.drawable.icon_question_extra_unselect);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_feedback_question_undone);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("反馈");
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) { return; }

                showLoading();

                ResolveQuestionRequest request = new ResolveQuestionRequest();
                request.addParam("qid", ""+qid);
                request.addParam("resolve", "-1");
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

                // Inverts the current state, so a second tap on a selected row deselects it.
                selectYes(!yesSelected);
            }
        });

        noIcon = findViewById(R.id.feedback_icon_no);
        findViewById(R.id.feedback_icon_no_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()) { return; }

                selectNo(!noSelected);
            }
        });

        // With the defaults, selectYes(true) marks Yes and sets option 1, then selectNo(false)
        // only repaints the No icon, leaving Yes selected.
        selectYes(yesSelected);
        selectNo(noSelected);
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Stays 0 when the extras or the key are missing.
            qid = bundle.getInt("BUNDLE_QID", 0);
        }
    }
}
