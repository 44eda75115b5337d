/*
 * Shows one article card in a list. setInfo fills the title and picture from an ArticleModel and,
 * on the card at position 0, shows a header saying the user's question was sent, naming the expert
 * count when it is positive. Tapping the body opens ArticleDetailActivity with the article id in
 * the "id" extra, and ClickUtils drops taps that come too fast.
 */
package com.zaldetix.xy.question.widget;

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

public class QArticleCardView extends BaseCardView implements View.OnClickListener {
    private View bodyView;
    private TextView titleView;
    private ImageView imageView;
    private View headerView;
    private TextView textView;

    /**
     * Set only by the two-argument constructor; the other constructors leave it at 0, which
     * selects the header text without a count.
     */
    private int expertCount;
    private ArticleModel article;

    public QArticleCardView(Context context, int expertCount) {
        super(context);
        this.expertCount = expertCount;
    }

    public QArticleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QArticleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        bodyView = findView(R.id.body);
        bodyView.setOnClickListener(this);
        titleView = findView(R.id.title);
        imageView = findView(R.id.image);
        headerView = findView(R.id.header);
        textView = findView(R.id.text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_qarticle;
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isFastClick()) {
            if (view == bodyView) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ArticleDetailActivity.class);
                intent.putExtra("id", article.articleId);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof ArticleModel) {
            article = (ArticleModel) obj;
            if (position == 0) {
                headerView.setVisibility(View.VISIBLE);
                // For example, an expertCount of 3 is inserted into the format string as the
                // number of experts the question was sent to.
                if (expertCount > 0) {
                    textView.setText(String.format("您的问题已发送给%s位专家", expertCount));
                } else {
                    textView.setText("您的问题已发送");
                }
            } else {
                headerView.setVisibility(View.GONE);
            }

            titleView.setText(article.title);
            ImageLoader.displayImage(imageView, article.picUrl);
            // onClick acts only on bodyView, so a click delivered from innerView passes the
            // fast-click check and then does nothing.
            innerView.setOnClickListener(this);
        }
    }
}
