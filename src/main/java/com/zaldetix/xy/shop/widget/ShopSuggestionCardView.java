/*
 * Row for one goods suggestion that shows its registration number as the title. An optional
 * trailing line can be set by the owning adapter, which turns it on only for the last row.
 */
package com.zaldetix.xy.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.shop.model.ShopGoodSuggestItemModel;

public class ShopSuggestionCardView extends BaseCardView {
    private ShopGoodSuggestItemModel suggestion;
    private TextView titleView;
    private View lastLine;

    public ShopSuggestionCardView(Context context) {
        super(context);
    }

    public ShopSuggestionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopSuggestionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.search_u_title);
        lastLine = findView(R.id.sug_lastline);
    }

    /**
     * The line is GONE rather than INVISIBLE when hidden, so it takes up no space.
     */
    public void setLastLineVisible(boolean visible) {
        lastLine.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_suggestion_list_item;
    }

    /**
     * Input that is not a ShopGoodSuggestItemModel is ignored, and the row keeps its previous
     * text.
     */
    @Override
    public void setInfo(Object o) {
        if (o instanceof ShopGoodSuggestItemModel) {
            suggestion = (ShopGoodSuggestItemModel)o;
            titleView.setText(suggestion.regNo);
        }
    }
}
