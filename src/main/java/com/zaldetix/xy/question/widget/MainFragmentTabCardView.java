/*
 * Renders one tab title of the question tab strip as a card bound to a QuestionRequest. setInfo
 * styles the title green at the h2 size when the request is enabled, and in the regular text color
 * at the h3 size otherwise. updatePadding then sets the horizontal and top padding and sizes the
 * card to the measured title. A tap posts a CollectEvent carrying the bound request on the
 * EventBus. setInfo must run before updatePadding, because updatePadding reads model and measures
 * the text at the size setInfo chose.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.event.CollectEvent;
import com.zaldetix.xy.question.model.QuestionRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class MainFragmentTabCardView extends BaseCardView implements View.OnClickListener {
    /**
     * Both sizes are read once, when the class loads, from the application instance, so
     * PDApplication must be set up before this class is first used.
     */
    private static final float textSizeH2 = PDApplication.getInstance().getResources().getDimension(R.dimen.textsize_h2);
    private static final float textSizeH3 = PDApplication.getInstance().getResources().getDimension(R.dimen.textsize_h3);
    private TextView titleView;

    public QuestionRequest model;

    public MainFragmentTabCardView(Context context) {
        super(context);
    }

    /**
     * The width is the measured title width plus 30dp, truncated to int, plus the inner view's
     * left and right padding; e.g. a 120.6px title with a dpToPx(30f) of 90 and 45px padding on
     * each side gives (int)210.6 = 210, plus 90, which is 300. It returns -1 when there is no
     * model or the title is empty.
     */
    private int getMyWidth() {
        if (model != null && !TextUtils.isEmpty(model.title)) {
            return (int) (titleView.getPaint().measureText(model.title)
                    + DensityUtils.dpToPx(30f))
                    + innerView.getPaddingRight()
                    + innerView.getPaddingLeft();
        }
        return -1;
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.title);
        innerView.setOnClickListener(this);
    }

    public void updatePadding(boolean addLeft, boolean addRight) {
        float topPadding;
        // Disabled tabs use the smaller h3 text, so they get extra top padding equal to the gap
        // between the h2 and h3 sizes, which pushes their shorter text down by that gap.
        if(model.enabled){
            topPadding = 0;
        }else{
            topPadding = textSizeH2 - textSizeH3;
        }

        innerView.setPadding(addLeft ? DensityUtils.dpToPx(15f) : 0,
                (int) topPadding,
                addRight ? DensityUtils.dpToPx(15f) : 0,
                0);
        setInnerViewForRecyclerViewWidth(getMyWidth());
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_mainfragment_tab;
    }

    @Override
    public void onClick(View view) {

        if (ClickUtils.isFastClick())
            return;
        else {
            if (model == null)
                return;
            // Only taps on the inner view post the event, and the null check on model above drops
            // taps that arrive before setInfo has bound a request.
            if (view == innerView) {
                EventBus.getDefault().post(new CollectEvent(model));
            }
        }
    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof QuestionRequest) {
            model = (QuestionRequest) obj;
            titleView.setText(model.title);
            titleView.setTextColor(model.enabled ? getResources().getColor(R.color.master_green_color) : getResources().getColor(R.color.master_text_color_1));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, model.enabled ? textSizeH2 : textSizeH3);
        }
    }
}
