/*
 * Renders one article list card in one of two layouts, chosen by the model's sectionType, and
 * opens the article detail screen when tapped. setInfo stores the model and switches between the
 * top layout (sectionType 0) and the normal layout. For the normal layout, updateTimeViews chooses
 * between a date label and a divider line. The stored model is shared state that getTimeType and
 * onClick read later, so setInfo must first run with an ArticleModel.
 */
package com.zaldetix.xy.article.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class ArticleCardView extends BaseCardView implements View.OnClickListener {
    /**
     * Public so code outside the card can reach the date label; only normal-layout cards fill it.
     */
    public TextView timeView;

    private View normalLayout;
    private TextView titleText;
    private ImageView imageView;
    private View lineView;

    private View topLayout;
    private TextView topTitleText;
    private ImageView topImageView;

    private ArticleModel model;

    public ArticleCardView(Context context) {
        super(context);
    }

    public ArticleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_article;
    }

    @Override
    protected void initViews() {
        //common
        normalLayout = findView(R.id.normal);
        timeView = findView(R.id.time);
        titleText = findView(R.id.title);
        imageView = findView(R.id.image);
        lineView = findView(R.id.line);
        topLayout = findView(R.id.top);
        topTitleText = findView(R.id.top_title);
        topImageView = findView(R.id.top_pic);
    }

    /**
     * Reads the stored model, so it needs setInfo to have stored an ArticleModel first.
     */
    public int getTimeType() {
        return model.sectionType;
    }

    /**
     * Example: sectionType 1 shows the date and hides the line; sectionType 2 hides the date and
     * shows the line.
     */
    private void updateTimeViews() {
        // time type 1 shows the date label instead of the divider line
        final boolean timeVisible = getTimeType() == 1;
        timeView.setVisibility(timeVisible ? View.VISIBLE : View.GONE);

        if (timeVisible) {
            timeView.setText(model.getDisplayDate());
        }
        lineView.setVisibility(timeVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInfo(Object data) {
        if (data instanceof ArticleModel) {
            model = (ArticleModel) data;
            // Every sectionType other than 0 takes the normal branch, including values above 1.
            if (getTimeType() == 0) {
                // top
                normalLayout.setVisibility(GONE);
                topLayout.setVisibility(VISIBLE);
                topTitleText.setText(model.title);
                ImageLoader.displayImage(topImageView, model.picUrl);
            } else {
                normalLayout.setVisibility(VISIBLE);
                topLayout.setVisibility(GONE);
                titleText.setText(model.title);
                // normal
                updateTimeViews();
                timeView.setText(model.getDisplayDate());
                ImageLoader.displayImage(imageView, model.picUrl);
            }
            // The listener is attached only after a matching model is stored, so onClick always
            // has a model to read.
            innerView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The detail screen opens only when isFastClick returns false; the article id goes under
        // the "id" extra, the same key StartupManager uses to open an article.
        if (!ClickUtils.isFastClick()) {
            StatisticsUtils.onEvent("news_list_go_detail");
            Intent intent = new Intent();
            intent.setClass(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", model.articleId);
            getContext().startActivity(intent);
        }
    }
}
