/*
 * A list card that shows one District's name, the last step of the address drill-down. Instead of
 * opening another screen, a tap posts an AddressSelectedEvent on the default EventBus. Any
 * subscriber can then reach the city and province through the district's back-references.
 */
package com.zaldetix.xy.base.widget.select.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.select.event.AddressSelectedEvent;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;

public class SelectDistrictCardView extends BaseCardView implements View.OnClickListener {
    private TextView textView;
    /**
     * This holds the model from the last setInfo call and is null when that call was not given a
     * District. Taps are ignored while it is null.
     */
    private District district;


    public SelectDistrictCardView(Context context) {
        this(context, null);
    }

    public SelectDistrictCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDistrictCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        textView = findView(R.id.text);
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Shares the city card layout, so that layout must contain R.id.text, which initViews
        // looks up.
        return R.layout.cardview_select_city;
    }

    @Override
    public void setInfo(Object o) {
        // Any object other than a District clears the stored district, so later taps do nothing.
        // The shown text is not reset.
        if (o instanceof District) {
            district = (District) o;
            textView.setText(district.name);
        } else {
            district = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (district == null) {
            return;
        }

        if (view == getInnerView()) {
            // Nothing in this class closes screens. Ending the selection flow is left to whatever
            // subscribes to AddressSelectedEvent.
            EventBus.getDefault().post(new AddressSelectedEvent(district));
        }
    }
}
