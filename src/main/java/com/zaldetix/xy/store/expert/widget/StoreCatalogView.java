/*
 * Renders one category name with a selected and an unselected look. setInfo sets the name and
 * steps the text size down as the name gets longer. select and deselect toggle the marker view,
 * the name color and the background of the inherited innerView.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.model.NamedItemModel;

public class StoreCatalogView extends BaseCardView {

    private TextView nameText;

    private View selectView;

    public StoreCatalogView(Context context) {
        this(context, null, 0);
    }

    public StoreCatalogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreCatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        nameText = findView(R.id.name);
        selectView = findView(R.id.crop_card_select);
    }

    /**
     * Read once, when the class loads, from the application's resources. getDimension returns
     * pixels, and PDApplication.getInstance() must already be available at that point.
     */
    private static final float textSizeH3
            = PDApplication.getInstance().getResources().getDimension(R.dimen.textsize_h3);
    private static final float textSizeH4
            = PDApplication.getInstance().getResources().getDimension(R.dimen.textsize_h4);
    private static final float textSizeH5
            = PDApplication.getInstance().getResources().getDimension(R.dimen.textsize_h5);

    public void select() {
        selectView.setVisibility(View.VISIBLE);
        nameText.setTextColor(getResources().getColor(R.color.master_text_color_red));
        // Selected rows get a fixed background color; deselect clears it to transparent.
        innerView.setBackgroundColor(Color.parseColor("#f7f7f7"));
    }

    public void deselect() {
        selectView.setVisibility(View.GONE);
        nameText.setTextColor(getResources().getColor(R.color.master_text_color_1));
        innerView.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_store_catalog;
    }

    @Override
    public void setInfo(Object object) {
        if(object instanceof NamedItemModel) {
            NamedItemModel model = (NamedItemModel) object;
            nameText.setText(model.name);

            // 动态调整字体大小
            if (!TextUtils.isEmpty(model.name)) {
                // Names of up to 4 characters use h3, 5–6 use h4 and longer ones use h5; for
                // example, a 5-character name gets textSizeH4. A null or empty name keeps the
                // previous size.
                if (model.name.length() <= 4) {
                    // COMPLEX_UNIT_PX is used because the sizes are already in pixels; an sp unit
                    // would scale them a second time.
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeH3);
                } else if (model.name.length() <= 6) {
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeH4);
                } else {
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeH5);
                }
            }
        }
    }
}
