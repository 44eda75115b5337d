/*
 * A pop-up action bar over a chat with copy and save buttons. show makes it visible, remembers the
 * message and animates the bar in. Any click on the buttons or on the bar's own background hides
 * it again. Copy is handled here through the clipboard, while save is forwarded to the
 * FlowBarCallback set with setIChatFlowBarCallBack.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetix.xy.R;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.utils.AnimationUtils;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class ChatEditFlowBar extends RelativeLayout implements View.OnClickListener {
	private FlowBarCallback callback;
	private View bar;
	private TextView copyButton;
	private TextView saveButton;
	private ChatModel chatModel;

	public ChatEditFlowBar(Context context) {
		super(context);
		initView(context);
	}

	public ChatEditFlowBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChatEditFlowBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void hide() {
		setVisibility(View.GONE);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.chat_edit_flow_bar, this);
		bar = findViewById(R.id.bar);
		copyButton = findViewById(R.id.msg_copy);
		saveButton = findViewById(R.id.msg_baocunchufang);
		copyButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// A click on the root layout itself also reaches onClick, where it matches neither button
		// and only hides the bar.
		setOnClickListener(this);
	}

	public void show(ChatModel model) {
		setVisibility(View.VISIBLE);
		this.chatModel = model;
		AnimationUtils.animate(bar, 100, null);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick())
			return;
		// Any click that passes the fast-click check hides the bar first, so it is dismissed even
		// when there is no model or callback.
		hide();
		if (v == copyButton) {
			if (chatModel != null) {
				DensityUtils.copyToClipboard(chatModel.content, getContext());
				Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v == saveButton) {
			if (callback != null) {
				// chatModel is null until show has run, and it is passed on as it is.
				callback.onSave(chatModel);
			}
		}
	}

	public void setIChatFlowBarCallBack(FlowBarCallback callback) {
		this.callback = callback;
	}

	public interface FlowBarCallback {
		void onSave(ChatModel model);
		void onCopy(ChatModel model);
	}
}
