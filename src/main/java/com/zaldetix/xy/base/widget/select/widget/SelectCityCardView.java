/*
 * A list card that shows one City's name. setInfo stores the city and writes its name into
 * textView, which initViews must already have looked up. A tap on the inner view opens
 * SelectDistrictActivity, passing only the city and province names. This is the middle step of the
 * province, city and district drill-down.
 */
package com.zaldetix.xy.base.widget.select.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.select.SelectDistrictActivity;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.utils.ClickUtils;

public class SelectCityCardView extends BaseCardView implements View.OnClickListener{
    private TextView textView;
    /**
     * This holds the model from the last setInfo call and is null when that call was not given a
     * City. onClick relies on it.
     */
    private City city;

    public SelectCityCardView(Context context) {
        this(context, null);
    }

    public SelectCityCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectCityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        textView = findView(R.id.text);
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_select_city;
    }

    @Override
    public void setInfo(Object o) {
        // Any object other than a City clears the stored city, so later taps do nothing. The
        // displayed text is left unchanged in that case.
        if (o instanceof City) {
            city = (City) o;
            textView.setText(city.name);
        } else {
            city = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // A card with no City bound ignores taps.
        if (city == null) {
            return;
        }

        if (view == getInnerView()) {
            // Only names travel in the extras, so SelectDistrictActivity must look the city up
            // again by the "BUNDLE_CITY" and "BUNDLE_PRIVINCE" keys, spelled exactly as here.
            // Reading city.province.name assumes the city was built with a non-null Province.
            Intent intent = new Intent(getContext(), SelectDistrictActivity.class);
            intent.putExtra("BUNDLE_CITY", city.name);
            intent.putExtra("BUNDLE_PRIVINCE", city.province.name);
            getContext().startActivity(intent);
        }
    }
}
