package com.zaldetix.xy.question.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.event.StopEvent;
import com.zaldetix.xy.question.model.ContentModel;
import com.zaldetix.xy.question.request.DeleteSnippetRequest;
import com.zaldetix.xy.question.ui.SnippetEditActivity;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * One saved draft (snippet). A tap edits it; "使用" returns its text to the chat screen that opened
 * the list (result code 3, BUNDLE_SELECT_SNIPPET); "删除" deletes it on the server and posts a
 * StopEvent so the list drops it.
 */
public class SnippetCardView extends BaseCardView implements View.OnClickListener {
    private TextView contentView;
    private View useButton;
    private View deleteButton;

    private ContentModel snippet;

    public SnippetCardView(Context context) {
        super(context);
    }

    public SnippetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnippetCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        contentView = findView(R.id.snippet_content);
        useButton = findView(R.id.snippet_use);
        deleteButton = findView(R.id.snippet_delete);
        getInnerView().setOnClickListener(this);
        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_snippet;
    }

    public void setShowUseButton(boolean show) {
        useButton.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick() || snippet == null) {
            return;
        }
        if (v == useButton) {
            Intent data = new Intent();
            data.putExtra("BUNDLE_SELECT_SNIPPET", snippet.content);
            Activity activity = getBaseActivity();
            activity.setResult(3, data);
            activity.finish();
        } else if (v == deleteButton) {
            deleteSnippet();
        } else if (v == getInnerView()) {
            Intent intent = new Intent(getContext(), SnippetEditActivity.class);
            intent.putExtra("BUNDLE_KEY_MODEL", 0);
            intent.putExtra("BUNDLE_KEY_ID", snippet.id);
            intent.putExtra("BUNDLE_KEY_CONTENT", snippet.content);
            getContext().startActivity(intent);
        }
    }

    private void deleteSnippet() {
        final ContentModel deleted = snippet;
        DeleteSnippetRequest request = new DeleteSnippetRequest();
        request.addParam("id", "" + deleted.id);
        getBaseActivity().apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                if (errNo == 0) {
                    EventBus.getDefault().post(new StopEvent(deleted));
                } else {
                    ToastHelper.getInstance().setText("删除失败").show();
                }
            }
        });
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof ContentModel) {
            snippet = (ContentModel) info;
            contentView.setText(snippet.content);
        }
    }
}
