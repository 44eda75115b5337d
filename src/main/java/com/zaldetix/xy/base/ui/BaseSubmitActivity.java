/*
 * Full-screen text editor for an existing TextView. launchEditor stores the target and limits in
 * static fields and starts this activity; initView reads them to build the title bar and input;
 * the confirm button copies the input back into the target before finishing. Because the arguments
 * live in static fields, a later launchEditor call overwrites those of a screen not yet built.
 * finish clears the target, title and hint.
 */
package com.zaldetix.xy.base.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetix.xy.R;

/*
 * 基本输入页 内容输入修改,需传入目标TextView.
 */
public class BaseSubmitActivity extends BaseSlideActivity {
    private TextView alertView;
    private EditText inputEdit;

    private static String hint;
    private static int maxLines;
    private static int minLines;
    private static TextView targetView;
    private static int maxLength;
    private static String title;

    /**
     * minLines and maxLines shape the input box; maxLength caps the characters typed and appears
     * in the counter.
     */
    public static void launchEditor(TextView target, String title, int minLines, int maxLines, int maxLength, String hint) {
        targetView = target;
        BaseSubmitActivity.title = title;
        BaseSubmitActivity.maxLength = maxLength;
        BaseSubmitActivity.maxLines = maxLines;
        BaseSubmitActivity.minLines = minLines;
        BaseSubmitActivity.hint = hint;
        Intent intent = new Intent(target.getContext(), BaseSubmitActivity.class);
        target.getContext().startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        // Editors of two lines or fewer also get the status bar adjustment.
        if (maxLines <= 2) titleBar.adjustForStatusBar(this);
        titleBar.setSubmitButtonText("确定");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            public void onClick(View v) {
                if (targetView != null) targetView.setText(inputEdit.getText().toString());
                finish();
            }
        });
        alertView = findViewById(R.id.alert);
        inputEdit = findViewById(R.id.text);
        // title may be null. Only the exact title "手机号" switches to the phone keypad.
        if ("手机号".equals(title))
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Shows characters typed over the limit, for example "12/50" for 12 characters
                // with maxLength 50.
                alertView.setText(String.format("%s/%s", s.length(), maxLength));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        inputEdit.setHint(hint);
        inputEdit.setMinLines(minLines);
        inputEdit.setMaxLines(maxLines);
        // The filter enforces maxLength, also on the text copied in from the target on the next
        // line.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (targetView != null) inputEdit.setText(targetView.getText());
        // Places the cursor at the end of the prefilled text.
        inputEdit.setSelection(inputEdit.length());
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the target stops a later screen from writing into the old view; the line limits
        // and maxLength keep their values.
        targetView = null;
        title = "";
        hint = "";
    }
}
