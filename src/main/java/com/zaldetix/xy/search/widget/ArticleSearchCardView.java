package com.zaldetix.xy.search.widget;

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
import com.zaldetix.xy.search.ui.ArticleSearchListActivity;
import com.zaldetix.xy.utils.TimeFormatter;

/**
 * Search result card for a single article: title, picture, optional header and a "more" link that
 * opens the full article search list.
 */
public class ArticleSearchCardView extends BaseCardView {
    private ArticleModel article;
    private TextView titleView;
    private View dividerLine;
    private ImageView avatar;
    private View moreView;
    private View moreSpace;
    private View moreLineTop;
    private View moreLineBottom;
    private View headerView;
    private View headerLine;
    private View firstDividerLine;
    private String searchText;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ArticleSearchCardView(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public ArticleSearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public ArticleSearchCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs against R.layout.article_search_card. The ids use the search_u_ prefix, so the layout
     * has to define each of them.
     */
    @Override
    protected void initViews() {
        dividerLine = findView(R.id.search_u_divider);
        avatar = findView(R.id.search_u_av);
        titleView = findView(R.id.search_u_name);
        moreView = findView(R.id.search_u_more);
        moreSpace = findView(R.id.search_u_more_space);
        firstDividerLine = findView(R.id.search_u_first_divider);
        moreLineTop = findView(R.id.search_u_more_line_top);
        moreLineBottom = findView(R.id.search_u_more_line_bottom);
        headerView = findView(R.id.search_u_header);
        headerLine = findView(R.id.search_u_header_line);
        dividerLine = findView(R.id.search_u_divider);
    }

    /**
     * The header and its line are always shown or hidden as a pair.
     */
    public void showHeader(boolean show) {
        headerView.setVisibility(show ? View.VISIBLE : View.GONE);
        headerLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The "more" link and the line above it are always shown or hidden as a pair.
     */
    public void showMore(boolean show) {
        moreView.setVisibility(show ? View.VISIBLE : View.GONE);
        moreLineTop.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls the bottom line and the spacer below the "more" area as a pair.
     */
    public void showMoreBottom(boolean show) {
        moreLineBottom.setVisibility(show ? View.VISIBLE : View.GONE);
        moreSpace.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_search_card;
    }


    /**
     * Inverted: true hides the divider and false shows it.
     */
    public void setDividerLine(boolean visiable) {
        // nagetive
        dividerLine.setVisibility(visiable ? View.GONE : View.VISIBLE);
    }

    /**
     * Inverted like setDividerLine: true hides the first divider.
     */
    public void setFirstDividerLine(boolean visiable) {
        // nagetive
        firstDividerLine.setVisibility(visiable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInfo(Object info) {
        // Anything that is not an ArticleModel is ignored, and the card keeps its previous
        // contents.
        if (info instanceof ArticleModel) {
            ArticleModel article = (ArticleModel) info;
            this.article = article;
            titleView.setText(TimeFormatter.highlightMarkers(article.title));

            ImageLoader.loadImage(avatar, article.picUrl);

            // searchText is read when the click happens, not when the listener is set, so calling
            // setSearchText after setInfo still works.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_SEARCH_TEXT", searchText);
                    intent.setClass(getContext(), ArticleSearchListActivity.class);
                    getContext().startActivity(intent);
                }
            });

            // Reads the article field when clicked, so a recycled card opens whichever article was
            // bound last.
            innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ArticleDetailActivity.class);
                    intent.putExtra("id", ArticleSearchCardView.this.article.articleId);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }
}
