/*
 * Title bar whose background and title colour are blended by ColorUtils.blend between transparent
 * white 0x00FFFFFF and the bar and white colours, using an alpha the caller passes to
 * setScrollAlpha. initView applies alpha 0, so every bar starts at that end of the blend.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.utils.ColorUtils;

public class NewUserInfoTitleBar extends BaseTitleBar {

    /**
     * Both colours are read from the application resources once, when the class loads, and are
     * shared by every instance.
     */
    private static final int titleBarColor = PDApplication.getInstance().getResources().getColor(R.color.master_title_bar_color);
    private static final int whiteColor = PDApplication.getInstance().getResources().getColor(R.color.master_white_color);

    public NewUserInfoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // 设置透明度
    public void setScrollAlpha(float alpha) {
        getBackGroundView().setBackgroundColor(ColorUtils.blend(alpha, 0x00FFFFFF, titleBarColor));
        titleView.setTextColor(ColorUtils.blend(alpha, 0x00FFFFFF, whiteColor));
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Runs after super.initView so that the background view and titleView already exist when
        // the first blend is applied.
        setScrollAlpha(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.title_bar_newuserinfo;
    }

}
