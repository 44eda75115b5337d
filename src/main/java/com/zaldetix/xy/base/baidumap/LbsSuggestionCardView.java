/*
 * Renders one place row in the search list and returns the tapped place to the hosting activity.
 * setInfo accepts only a PoiInfo and shows its name and, when present, its address. Each passes
 * through highlight, so text inside qem tags is colored. setInfo also installs a click handler on
 * the card. A tap puts the place's location under BUNDLE_LATLNG, sets result 5 and finishes the
 * activity; LbsSelectActivity reads this in onActivityResult.
 */
package com.zaldetix.xy.base.baidumap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;

import org.xml.sax.XMLReader;

class LbsSuggestionCardView extends BaseCardView {

    private TextView titleView;
    private TextView contentView;

    private PoiInfo poiInfo;

    public LbsSuggestionCardView(Context context) {
        super(context);
    }

    public LbsSuggestionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LbsSuggestionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Colors text wrapped in <qem> tags; a leading "_" is prepended for parsing and stripped again
    private final CharSequence highlight(final String s) {
        // Html.fromHtml hands unknown tags such as qem to this handler. An opening tag records the
        // current output length, and a closing tag colors from there to the current end. A new
        // handler, with its own spanStart, is made on each call.
        Html.TagHandler th = new Html.TagHandler() {
            int spanStart = 0;
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase("qem")) {
                    if (!opening) {
                        output.setSpan(
                                new ForegroundColorSpan(PDApplication.getInstance().getResources().getColor(R.color.master_green_color)),
                                spanStart,
                                output.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spanStart = output.length();
                    }
                }
            }
        };

        // Example: for "a<qem>bc</qem>", ss is "_a<qem>bc</qem>" and the span covers 2..4 over
        // "bc". After the first character is dropped, the result reads "abc" with "bc" colored.
        String ss = "_" + s;
        CharSequence hs = Html.fromHtml(ss, null, th);
        return hs.subSequence(1, hs.length());
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.search_u_title);
        contentView = findView(R.id.search_u_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lbs_suggestion_list_item;
    }

    @Override
    public void setInfo(Object info) {
        // Anything other than a PoiInfo is ignored, and the card keeps what it showed before.
        if (info instanceof PoiInfo) {
            poiInfo = (PoiInfo) info;
        } else {
            return;
        }

        // An empty name leaves the title as it was.
        if (!TextUtils.isEmpty(poiInfo.name)) {
            titleView.setText(highlight(poiInfo.name));
        }

        // The address row is hidden when there is no address, so a reused card does not show an
        // old one.
        if (TextUtils.isEmpty(poiInfo.address)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(highlight(poiInfo.address));
        }

        // The handler reads the poiInfo field at tap time, which is the last place set.
        // getContext() must be an Activity, or the cast throws.
        innerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped place goes back to LbsSelectActivity as result 5.
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_LATLNG", poiInfo.location);
                ((Activity) getContext()).setResult(5, intent);
                ((Activity) getContext()).finish();
            }
        });
    }
}
