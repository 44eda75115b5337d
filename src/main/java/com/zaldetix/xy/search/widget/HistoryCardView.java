package com.zaldetix.xy.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.HistoryModel;

/**
 * One history or popular search entry; a tap on its text passes that text to HistoryClickListener.
 */
public class HistoryCardView extends BaseCardView {
    private HistoryModel model;
    private TextView labelView;
    private TextView contentView;
    private HistoryClickListener listener;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public HistoryCardView(Context context) {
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
    public HistoryCardView(Context context, AttributeSet attrs) {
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
    public HistoryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        labelView = findView(R.id.history_card_label);
        contentView = findView(R.id.history_card_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.history_card_view;
    }

    /**
     * May be null or left unset; clicks are then ignored.
     */
    public void setIHistoryCardInterface(HistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInfo(Object info) {
        // Anything that is not a HistoryModel is ignored, and the card keeps its previous
        // contents.
        if (info instanceof HistoryModel) {
            model = (HistoryModel) info;

            // The label appears only when isRead is set; isFlagged then picks between the history
            // and the popular label text.
            labelView.setVisibility(model.isRead ? View.VISIBLE : View.GONE);
            labelView.setText(model.isFlagged ? "历史搜索" : "人气搜索");
            contentView.setText(model.text);

            // Uses the model field at click time, so a recycled card reports the entry that was
            // bound last.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistoryClick(model.text);
                    }
                }
            });
        }
    }

    /**
     * Gets the entry text when a history card is tapped.
     */
    public interface HistoryClickListener {
        public void onHistoryClick(String text);
    }
}
