/*
 * Alert popup that shows the text given to its constructor in the popupwindow_aliapy layout. A
 * null or empty text is shown as an empty string. Any click on the root view dismisses the popup.
 * The text is set once in initViews, and the class offers no way to change it afterwards.
 */
package com.zaldetix.xy.store.expert.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AlertPopup;
import com.zaldetix.xy.base.ui.BaseActivity;

public class AliPayPopup extends AlertPopup {

    private String content;
    private TextView contentTextView;

    public AliPayPopup(BaseActivity activity, String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public void onRelease() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_aliapy;
    }

    @Override
    protected void initViews() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentTextView = contentView.findViewById(R.id.aliapy_text_content);
        contentTextView.setText(TextUtils.isEmpty(content) ? "" : content);
    }

}
