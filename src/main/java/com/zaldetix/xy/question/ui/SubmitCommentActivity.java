/*
 * Sends either a comment or a disagree entry on a reply, as text plus up to six pictures, chosen
 * by comparing the BUNDLE_TITLE extra with CommentListActivity.TYPE_COMMENT. initData reads the
 * target reply, question, user, parent comment and asker from the extras, and initView builds the
 * title bar and views from them. Both modes post to different endpoints with a disapproval flag of
 * 0 or 1. On success a CommentEvent carrying the parsed comment is posted. Disagree mode also
 * posts a CountHolder with the counts from the response, then the activity finishes.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.question.event.CommentEvent;
import com.zaldetix.xy.question.event.CountHolder;
import com.zaldetix.xy.question.model.CommentModel;
import com.zaldetix.xy.question.request.PlainUrlRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCommentActivity extends BaseSlideActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PicModelSelectGridView.PicSelectListener {
    private EditText contentEdit;
    private LinearLayout replyLayout;
    private PicModelSelectGridView picGrid;
    private String replyerName;
    /**
     * zanCount, hasZan and hasDisapproval are filled from the response by parseData and forwarded
     * in CountHolder.
     */
    private int zanCount;
    private int hasZan;
    private int hasDisapproval;
    private int questionId;
    private int replyId;
    /**
     * Id of the comment being replied to; 0 leaves tocid out of the request.
     */
    private int parentId;
    /**
     * Target user id; 0 leaves touid out of the request.
     */
    private int toUid;
    private String username;
    private String displayName;
    private int askerId;
    /**
     * 0 or 1 as set by onCheckedChanged, and sent as toasker.
     */
    private int anonymous = 0;
    private String title;

    private void submitComment() {
        // The key joins the target ids and the text, so the same text to the same target is
        // dropped within 10000 ms, as are fast clicks. For example, toUid 5, parentId 0, replyId
        // 12 and text "ok" give "SubmitCommentActivity5012ok".
        String key = SubmitCommentActivity.class.getSimpleName() + toUid + parentId + replyId + contentEdit.getText().toString();
        if (ClickUtils.isFastClick() || ClickUtils.isDuplicate(key, 10000L)) {
            return;
        }
        showLoading("发送中...");
        PlainUrlRequest request;
        if (isCommentMode()) {
            // 评论
            request = new PlainUrlRequest("http://app.example/question/submit/comment");
        }
        else {
            // 反对
            request = new PlainUrlRequest("http://app.example/question/submit/disagree2");
        }
        request.addParam("rid", String.valueOf(replyId));
        request.addParam("toasker", String.valueOf(anonymous));
        // Zero ids are left out of the request.
        if (toUid != 0) {
            request.addParam("touid", String.valueOf(toUid));
        }
        if (parentId != 0) {
            request.addParam("tocid", String.valueOf(parentId));
        }
        // Comment mode sends "0" and disagree mode sends "1".
        if (isCommentMode()) {
            request.addParam("disapproval", String.valueOf("0"));
        }
        else {
            request.addParam("disapproval", String.valueOf("1"));
        }
        request.addParam("content", contentEdit.getText().toString());
        request.addParam("pics", picGrid.getString());
        apiClient.send(request, new ApiCallback() {
            CommentModel comment = new CommentModel();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                SubmitCommentActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                SubmitCommentActivity.this.hideLoading();
                if (errNo == 0) {
                    EventBus.getDefault().post(new CommentEvent(comment));
                    // Only disagree mode changes the reply's counts, so only it posts CountHolder.
                    if (!isCommentMode()) {

                        EventBus.getDefault().post(new CountHolder(questionId, replyId, zanCount, hasDisapproval, hasZan));
                    }
                    finish();
                }
            }

            @Override
            public void parseData(JSONObject object, boolean fromCache) throws JSONException {
                super.parseData(object, fromCache);
                // The counts come from the top level of the response and the comment from its
                // "data" object.
                hasZan = object.optInt("haszan");
                hasDisapproval = object.optInt("hasdisapproval");
                zanCount = object.optInt("zancount");
                comment.parse(object.optJSONObject("data"));
                // Tags the comment with the reply id through its type field.
                comment.type = replyId;
            }
        });

    }

    /**
     * Only an exact match with TYPE_COMMENT counts as comment mode; any other title is disagree
     * mode. The title defaults to "评论" when its extra is absent.
     */
    private boolean isCommentMode() {
        return title.equals(CommentListActivity.TYPE_COMMENT);
    }

    /**
     * Both spans are built once, when the class loads, from the application instance's resources.
     */
    private static ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
            PDApplication.getInstance().getResources().getColor(R.color.master_text_color_1));
    private static ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(
            PDApplication.getInstance().getResources().getColor(R.color.master_text_color_blue));


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_comment);
        final BaseTitleBar bar = findViewById(R.id.title_bar);
        contentEdit = findViewById(R.id.text);
        replyLayout = findViewById(R.id.reply_lv);
        picGrid = findViewById(R.id.pic);
        picGrid.setImageSelectInterface(this);
        picGrid.setMaxSize(6);
        // With an empty display name the title reads "写" plus the mode title; otherwise it reads
        // "回复" plus the name.
        bar.setTitle(TextUtils.isEmpty(getDisplayName()) ? "写" + title : String.format("回复%s", getDisplayName()));
        bar.setSubmitButtonText("提交");
        bar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        bar.setBackButtonText("取消");
        // The reply layout is shown only when the signed-in user is the question's asker.
        if (UserManager.getInstance().getUserModel().userId != askerId) {
            replyLayout.setVisibility(View.GONE);
        }
        else {
            replyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(int position, PicModel model) {

    }

    @Override
    public void onItemRemoved(PicModel model) {
    }

    @Override
    protected void initData() {
        // Missing int extras default to 0, username to "" and title to "评论".
        Bundle data = getIntent().getExtras();
        if (data != null) {
            replyId = data.getInt("BUNDLE_RID", 0);
            questionId = data.getInt("BUNDLE_QID", 0);
            toUid = data.getInt("BUNDLE_TOUID", 0);
            username = data.getString("BUNDLE_USERNAME", "");
            parentId = data.getInt("BUNDLE_PID", 0);
            replyerName = data.getString("BUNDLE_REPLYER_NAME");
            askerId = data.getInt("BUNDLE_ASKER_ID", 0);
            title = data.getString("BUNDLE_TITLE", "评论");
        }
    }

    @Override
    public void onAddClick() {

    }

    /**
     * For example, "abc(提问者)" gives "abc", and a name without either suffix is returned unchanged.
     * The result is also kept in displayName.
     */
    public String getDisplayName() {
        // 去掉 "(提问者)" / "(回答者)" 后缀，两者长度均为 5
        if (username.endsWith("(提问者)") ||
                username.endsWith("(回答者)")) {
            displayName = username.substring(0, username.length() - 5);
        }
        else {
            displayName = username;
        }
        return displayName;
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means 1 and unchecked means 0, the value later sent as toasker.
        if (isChecked) {
            anonymous = 1;
        }
        else {
            anonymous = 0;
        }
    }
    

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
    }
}
