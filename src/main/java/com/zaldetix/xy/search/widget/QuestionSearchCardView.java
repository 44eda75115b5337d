package com.zaldetix.xy.search.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.search.ui.QuestionSearchListActivity;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.TimeFormatter;

/**
 * Search result card for a single question. With content it shows the title and a shortened body
 * plus the like count; without content it shows a shortened title plus the follow count.
 */
public class QuestionSearchCardView
        extends BaseCardView
        implements View.OnClickListener {
    private QuestionModel question;
    private TextView titleView;
    private TextView contentView;
    private View dividerLine;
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
    public QuestionSearchCardView(Context context) {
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
    public QuestionSearchCardView(Context context, AttributeSet attrs) {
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
    public QuestionSearchCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs against R.layout.question_search_card. Title and content clicks come back to onClick in
     * this class.
     */
    @Override
    protected void initViews() {
        dividerLine = findView(R.id.search_u_divider);
        titleView = findView(R.id.search_u_title);
        contentView = findView(R.id.search_u_content);
        moreView = findView(R.id.search_u_more);
        moreSpace = findView(R.id.search_u_more_space);
        firstDividerLine = findView(R.id.search_u_first_divider);
        moreLineTop = findView(R.id.search_u_more_line_top);
        moreLineBottom = findView(R.id.search_u_more_line_bottom);
        headerView = findView(R.id.search_u_header);
        headerLine = findView(R.id.search_u_header_line);
        dividerLine = findView(R.id.search_u_divider);

        // add click listener
        contentView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    public void showHeader(boolean show) {
        headerView.setVisibility(show ? View.VISIBLE : View.GONE);
        headerLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMore(boolean show) {
        moreView.setVisibility(show ? View.VISIBLE : View.GONE);
        moreLineTop.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMoreBottom(boolean show) {
        moreLineBottom.setVisibility(show ? View.VISIBLE : View.GONE);
        moreSpace.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.question_search_card;
    }

    /**
     * A tap on the title or content opens the question; it needs setInfo to have run first,
     * because question is null until then.
     */
    @Override
    public void onClick(View v) {
        if (titleView == v || v == contentView) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_QID", this.question.qid);
            intent.setClass(getContext(), QuestionDetailListActivity.class);
            getContext().startActivity(intent);
        }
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
        // Anything that is not a QuestionModel is ignored, and the card keeps its previous
        // contents.
        if (info instanceof QuestionModel) {
            QuestionModel question = (QuestionModel) info;
            this.question = question;

            String likeCnt = question.likeCount + "个人赞";
            String followCnt = question.followCount + "个人关注";

            SpannableString likeText = new SpannableString(likeCnt);
            SpannableString followText = new SpannableString(followCnt);

            // Both counts are drawn smaller (12 dp, since the second argument is true) and grey
            // across their whole length.
            likeText.setSpan(new ForegroundColorSpan(Color.parseColor("#838383")), 0, likeCnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            likeText.setSpan(new AbsoluteSizeSpan(12, true), 0, likeCnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            followText.setSpan(new ForegroundColorSpan(Color.parseColor("#838383")), 0, followCnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            followText.setSpan(new AbsoluteSizeSpan(12, true), 0, followCnt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A question with content uses both text views; one without content hides contentView
            // and puts everything in the title.
            if (!TextUtils.isEmpty(question.content)) {
                // 题描

                contentView.setVisibility(View.VISIBLE);

                titleView.setText(TimeFormatter.highlightMarkers(question.title));
                // With content below it, the title gets only top padding; the title-only branch
                // pads both top and bottom.
                titleView.setPadding(0, DensityUtils.dpToPx(13.0F), 0, 0);
                CharSequence outText = TimeFormatter.highlightMarkers(question.content);
                // Content longer than 30 characters is cut to 30 and followed by "..."; e.g. 45
                // characters show 30 plus "...". The like count is then appended after two tabs.
                if (outText.length() > 30) {
                    contentView.setText(outText.subSequence(0, 30));
                    contentView.append("...\t\t");
                } else {
                    contentView.setText(TimeFormatter.highlightMarkers(question.content));
                    contentView.append("\t\t");
                }
                contentView.append(likeText);
            } else {
                // 显示问题title即可

                contentView.setVisibility(View.GONE);

                CharSequence outText = TimeFormatter.highlightMarkers(question.title);
                // A title-only question is cut at 10 characters, e.g. 25 characters show 10 plus
                // "...", and the follow count is then appended.
                if (outText.length() > 10) {
                    titleView.setText(outText.subSequence(0, 10));
                    titleView.append("...\t\t");
                } else {
                    titleView.setText(outText);
                    titleView.append("\t\t");
                }
                titleView.setPadding(0, DensityUtils.dpToPx(13.0F), 0, DensityUtils.dpToPx(13.0F));
                titleView.append(followText);
            }

            // searchText is read when the click happens, so it must be set before the tap, not
            // before setInfo.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_SEARCH_TEXT", searchText);
                    intent.setClass(getContext(), QuestionSearchListActivity.class);
                    getContext().startActivity(intent);
                }
            });

            innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID", QuestionSearchCardView.this.question.qid);
                    intent.setClass(getContext(), QuestionDetailListActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }
}
