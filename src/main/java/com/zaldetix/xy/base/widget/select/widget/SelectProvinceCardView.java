/*
 * A list card that shows one Province's name, the first step of the address drill-down. setInfo
 * stores the province and writes its name into textView, which initViews must already have set. A
 * tap on the inner view opens SelectCityActivity, passing the province name as an extra.
 */
package com.zaldetix.xy.base.widget.select.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.select.SelectCityActivity;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.utils.ClickUtils;

public class SelectProvinceCardView extends BaseCardView implements View.OnClickListener{
    private TextView textView;
    /**
     * This holds the model from the last setInfo call and is null when that call was not given a
     * Province, so taps are ignored.
     */
    private Province province;

    public SelectProvinceCardView(Context context) {
        this(context, null);
    }

    public SelectProvinceCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectProvinceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        textView = findView(R.id.text);
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Uses the same layout as the city and district cards. initViews expects R.id.text inside
        // it.
        return R.layout.cardview_select_city;
    }

    @Override
    public void setInfo(Object o) {
        // Any object other than a Province clears the stored province, so later taps do nothing.
        // The shown text stays as it was.
        if (o instanceof Province) {
            province = (Province) o;
            textView.setText(province.name);
        } else {
            province = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (province == null) {
            return;
        }

        if (view == getInnerView()) {
            Intent intent = new Intent(getContext(), SelectCityActivity.class);
            // The key "BUNDLE_PRIVINCE" is spelled the same way SelectCityCardView uses it.
            // SelectCityActivity receives only the name and must find the province by it.
            intent.putExtra("BUNDLE_PRIVINCE", province.name);
            getContext().startActivity(intent);
        }
    }
}
