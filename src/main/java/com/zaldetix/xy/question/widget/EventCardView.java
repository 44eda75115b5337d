/*
 * Shows an event as a card with title, description and an optional picture, and opens a web view
 * screen for the event's URL when tapped. setInfo stores the model and fills the views. onClick
 * builds the intent from the stored model and does nothing until one has been bound.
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
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class EventCardView extends BaseCardView implements View.OnClickListener {
    private RelativeLayout layout;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    private EventModel eventModel;

    public EventCardView(Context context) {
        super(context);
    }

    public EventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        layout = findView(R.id.layout);
        titleView = findView(R.id.main_item_title);
        contentView = findView(R.id.main_title_content);
        imageView = findView(R.id.main_item_image);

        // Taps are handled on the inner layout rather than on the whole card.
        layout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.event_cardview;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so the web screen is not opened twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == layout) {
            if (eventModel != null) {
                Intent intent = new Intent();
                // Besides the URL, the screen gets the title, description and, when present, the
                // first thumbnail. The title flag is always true.
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", eventModel.url);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_SHOWTITLE", true);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_TITLE", eventModel.title);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_CONTENT", eventModel.description);
                // The first thumbnail is added only when the list has entries, so the image extra
                // is left out for events without thumbnails.
                if (eventModel.picThumbs.size() > 0)
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_IMAGE", eventModel.picThumbs.get(0));
                intent.setClass(getContext(), NongysWebViewActivity.class);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof EventModel) {
            eventModel = (EventModel) object;
            titleView.setText(eventModel.title);
            contentView.setText(eventModel.description);
            // The picture slot is hidden when the event has no picture URLs, so the text takes its
            // space. Only the first URL is shown.
            if (eventModel.picUrls != null && eventModel.picUrls.size() > 0) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(imageView, eventModel.picUrls.get(0));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
