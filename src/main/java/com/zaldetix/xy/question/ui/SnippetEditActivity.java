/*
 * Edits or creates a text snippet and saves it to the server. initData reads a mode, the starting
 * text and a draft id from the extras, and initView fills the editor. The submit button calls
 * submit, which sends an edit request for mode 0 and an add request otherwise. On a successful
 * save the result is announced on EventBus and the screen closes; on failure the screen stays open
 * with the text intact.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.question.event.ResumeEvent;
import com.zaldetix.xy.question.event.StartEvent;
import com.zaldetix.xy.question.model.ContentModel;
import com.zaldetix.xy.question.request.AddSnippetRequest;
import com.zaldetix.xy.question.request.EditSnippetRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SnippetEditActivity extends BaseSlideActivity {
    private EditText editText;
    /**
     * Defaults to 1 (create) when no extras are given, matching the default in initData.
     */
    private int model = 1;
    private int draftId = 0;
    private String initialContent = "";


    private void submit() {
        // The raw text is what the server receives; only the copy posted in the event goes through
        // TimeFormatter.stripMarkers.
        final String content = editText.getText().toString();
        BaseRequest req;
        if (model == 0) {
            req = new EditSnippetRequest();
            req.addParam("id", "" + draftId);
            req.addParam("content", content);
        } else {
            req = new AddSnippetRequest();
            req.addParam("content", content);
        }
        showLoading("保存中...");
        apiClient.send(req, new ApiCallback() {
            // Filled by parseData from the reply's id key, or 0 if the key is absent. Only the
            // create branch uses it, because an edit keeps draftId.
            int id;
            ContentModel contentModel = new ContentModel();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String jsonString, boolean fromCache) {
                super.onSuccess(jsonString, fromCache);
                if (errNo == 0) {
                    // The event type follows model == 1: StartEvent carries a new snippet with the
                    // server's id, and ResumeEvent otherwise carries the existing draft id.
                    if (model == 1) {
                        contentModel.id = this.id;
                        contentModel.content = TimeFormatter.stripMarkers(content);
                        EventBus.getDefault().post(new StartEvent(contentModel));
                    } else {
                        contentModel.id = draftId;
                        contentModel.content = TimeFormatter.stripMarkers(content);
                        EventBus.getDefault().post(new ResumeEvent(contentModel));
                    }
                    finish();
                }

                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                id = data.optInt("id");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_snippet_edit);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("我的草稿");
        titleBar.setSubmitButtonText("保存");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick repeat tap is skipped, so a double tap sends one save rather than two.
                if(!ClickUtils.isFastClick()) {
                    submit();
                }
            }
        });

        editText = findViewById(R.id.snippet_text);
        editText.setText(initialContent);
        // Puts the cursor after the prefilled text.
        editText.setSelection(editText.length());
    }

    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            model = b.getInt("BUNDLE_KEY_MODEL", 1);
            initialContent = b.getString("BUNDLE_KEY_CONTENT", "");
            draftId = b.getInt("BUNDLE_KEY_ID", 0);
        }
    }
}
