/*
 * Shows an article's title and excerpt as a card and opens the article detail screen with its id
 * when the card is tapped. initViews binds views and caches padding values, setInfo fills the
 * text, and setWidth resizes the card for a horizontal list using those cached paddings. setWidth
 * therefore needs initViews to have run first.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.utils.DensityUtils;

public class EventArtcileCardView extends BaseCardView implements View.OnClickListener {
    private ArticleModel article;
    private RelativeLayout layout;
    private TextView titleView;
    private TextView contentView;

    private int paddingLeft;
    private int paddingTop;
    private int paddingBottom;

    public EventArtcileCardView(Context context) {
        super(context);
    }

    public EventArtcileCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventArtcileCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        layout = findView(R.id.artcile_layout);
        titleView = findView(R.id.artcile_title);
        contentView = findView(R.id.artcile_content);

        // These paddings are cached once so setWidth can vary only the right padding.
        paddingLeft = (int)getResources().getDimension(R.dimen.card_padding_left);
        paddingTop = DensityUtils.dpToPx(8.0f);
        paddingBottom = DensityUtils.dpToPx(8.0f);

        layout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_event_article;
    }

    @Override
    public void onClick(View v) {
        if(v == layout) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ArticleDetailActivity.class);
            // Only the article id is passed; the detail screen works from that id.
            intent.putExtra("id", article.articleId);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof ArticleModel) {
            article = (ArticleModel) object;
            titleView.setText(article.title);
            if (!TextUtils.isEmpty(article.excerpt)) {
                contentView.setText(article.excerpt);
            } else {
                // The text is cleared explicitly so a reused card does not keep an earlier
                // article's excerpt.
                contentView.setText("");
            }
        }
    }

    /**
     * isBig adds a 17dp right padding and widens the card by the same amount, giving 277dp instead
     * of 260dp, so the content area stays 260dp wide either way.
     */
    public void setWidth(boolean isBig) {
        int width = 0;
        if (isBig) {
            width = DensityUtils.dpToPx(17.0f);
            innerView.setPadding(paddingLeft, paddingTop, width, paddingBottom);
        } else {
            innerView.setPadding(paddingLeft, paddingTop, 0, paddingBottom);
        }
        setInnerViewForRecyclerViewWidth(width + DensityUtils.dpToPx(260.0f));
    }
}
