/*
 * Combines a text field with clear and search buttons inflated from widget_search, and reports
 * searches and clears to a SearchListener. A text watcher keeps the clear button visible while the
 * field holds text; once the field is emptied it hides the button and fires onClear. Search taps
 * go through setKeyword, which fires onSearch only for non-empty text.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.utils.ClickUtils;

public class SearchView extends FrameLayout implements View.OnClickListener {

    private EditText input;
    private View clearButton;
    private TextView searchButton;
    private SearchListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search, this);
        input = findViewById(R.id.search_search_text);
        clearButton = findViewById(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);
        searchButton = findViewById(R.id.search_search_btn);
        searchButton.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onClear();
                    }
                } else {
                    showClearButton();
                }

            }
        });

        // Runs the watcher once so the clear button starts hidden; no listener exists yet, so
        // onClear is not fired.
        input.setText("");
    }

    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the text also triggers the watcher, so an empty key fires onClear instead of
     * onSearch. A non-empty key moves the cursor to the end before onSearch is called.
     */
    public void setKeyword(String key) {
        input.setText(key);

        if (!TextUtils.isEmpty(key)) {
            input.setSelection(key.length());
            if (listener != null) {
                listener.onSearch(key);
            }
        }
    }

    /**
     * 获取文本
     */
    public String getText() {
        return input.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == clearButton) {
            // Clearing goes through the watcher, which hides the button and fires onClear.
            input.setText("");
        } else if (v == searchButton) {
            // Without a listener, a search tap does nothing and the text is not set again.
            if (listener != null) {
                setKeyword(getText());
            }
        }
    }

    /**
     * 设置监听器
     */
    public void setISearchInterface(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {
        public void onSearch(String key);

        public void onClear();
    }
}
