/*
 * Renders an advertisement card with a title, a description and an optional image, and opens the
 * ad's page in NongysWebViewActivity when the card is tapped. setInfo stores the ADModel that
 * onClick later reads, so a tap before any ADModel has been bound does nothing.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.ADModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class ADCardView extends BaseCardView implements View.OnClickListener {

	private RelativeLayout layout;
	private TextView titleView;
	private TextView contentView;
	private ImageView imageView;
	private ADModel model;

	public ADCardView(Context context) {
		super(context);
	}

	public ADCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initViews() {
		layout = findView(R.id.layout);
		titleView = findView(R.id.main_item_title);
		contentView = findView(R.id.main_title_content);
		imageView = findView(R.id.main_item_image);
		layout.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.event_cardview;
	}

	@Override
	public void onClick(View v) {
		// Taps that isFastClick reports as too quick are dropped, which stops a double tap from
		// opening two web views.
		if (ClickUtils.isFastClick())
			return;
		if (v == layout && model != null) {

			Intent intent = new Intent();
			intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL",
					model.url);
			intent.putExtra(
					"BUNDLE_COMMON_WEBVIEW_SHOWTITLE",
					true);
			intent.putExtra(
					"BUNDLE_COMMON_WEBVIEW_TITLE",
					model.title);
			intent.putExtra(
					"BUNDLE_COMMON_WEBVIEW_CONTENT",
					model.description);
			// The image extra is added only when a thumbnail exists, and the first thumbnail is
			// the one used.
			if (model.picThumbs.size() > 0) {
				intent.putExtra(
						"BUNDLE_COMMON_WEBVIEW_IMAGE",
						model.picThumbs.get(0));
			}
			intent.setClass(getContext(), NongysWebViewActivity.class);
			getContext().startActivity(intent);

		}

	}

	@Override
	public void setInfo(Object data) {
		// Data of any other type is ignored, leaving the previous model and views in place.
		if (data instanceof ADModel) {
			model = (ADModel) data;
			titleView.setText(model.title);
			contentView.setText(model.description);
			// The image is hidden when picUrls is null or empty; otherwise its first URL is
			// loaded. A reused card relies on this else branch to hide an earlier ad's image.
			if (model.picUrls != null && model.picUrls.size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(imageView, model.picUrls.get(0));
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
}
