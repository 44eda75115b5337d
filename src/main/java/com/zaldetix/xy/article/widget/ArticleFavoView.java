/*
 * Binds a favourite record to a card showing its title and formatted favourite time, and opens the
 * article detail screen when tapped. setInfo keeps the record in a field because onClick later
 * reads its articleId. Data of any other type is ignored, and in that case no click listener is
 * attached.
 */
package com.zaldetix.xy.article.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.FavoModel;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.utils.ClickUtils;

public class ArticleFavoView extends BaseCardView implements View.OnClickListener {
    private TextView timeText;
    private TextView contentText;

    private FavoModel model;

    public ArticleFavoView(Context context) {
        super(context);
    }

    public ArticleFavoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleFavoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // The time label is looked up by the same id the comment card uses in its own layout.
        timeText = findView(R.id.shop_cmt_card_time);
        contentText = findView(R.id.content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_favo_card_view;
    }

    @Override
    public void setInfo(Object data) {
        if (data instanceof FavoModel) {
            model = (FavoModel) data;
            contentText.setText(model.title);
            timeText.setText(model.formatFavoTime());
            innerView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap is dropped when isFastClick returns true; otherwise the detail activity opens with
        // the article id under the "id" extra.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", model.articleId);
            getContext().startActivity(intent);
        }
    }
}
