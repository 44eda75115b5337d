/*
 * Makes a span of text clickable, so that a tap logs a statistics event and opens the stored url
 * in NongysWebViewActivity.
 */
package com.zaldetix.xy.question.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class WikiLinkSpan extends ClickableSpan
{
    private final String url;

    public WikiLinkSpan(String url)
    {
        this.url = url;
    }

    @Override
    public void onClick(View widget)
    {
        // ignore repeated fast clicks and spans without a link
        if (!ClickUtils.isFastClick() && !TextUtils.isEmpty(url)) {
            StatisticsUtils.onEvent("QUESTION_WIKI_URL");

            // The url is passed as the BUNDLE_COMMON_WEBVIEW_URL extra, and the activity is
            // started from the tapped widget's context.
            Intent intent = new Intent();
            intent.setClass(widget.getContext(), NongysWebViewActivity.class);
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", url);
            widget.getContext().startActivity(intent);
        }
    }
}
