/*
 * Shows a popup with a backdrop, a content panel and close and scan buttons, and fades the
 * backdrop and panel out over 300 ms when hidden. onCreateView inflates the layout and registers
 * this object as the click handler for all four views. onClick dismisses on close and opens
 * ScoreHelpDetailActivity on scan. Clicks on the backdrop and panel reach onClick but match
 * neither branch, so they do nothing.
 */
package com.zaldetix.xy.user.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.eshop.ui.ScoreHelpDetailActivity;

public class GainGoldPopup extends PopupBase implements View.OnClickListener {
    private View backgroundView;
    private View contentLayout;
    private View closeView;
    private View scanView;

    public GainGoldPopup(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onCreateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        backgroundView = this.contentView.findViewById(R.id.bg);
        backgroundView.setOnClickListener(this);
        contentLayout = this.contentView.findViewById(R.id.content);
        contentLayout.setOnClickListener(this);
        closeView = this.contentView.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        scanView = this.contentView.findViewById(R.id.scan);
        scanView.setOnClickListener(this);
    }

    /**
     * Two matching 300 ms fades run together. Only the content fade has a listener, so its end
     * alone decides when the popup is hidden.
     */
    @Override
    protected void onHide() {
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        localAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        localAlphaAnimation.setDuration(300L);
        localAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animating flag covers exactly the content fade: it is set at the start and
                // cleared here at the end, together with hiding the whole content view.
                GainGoldPopup.this.setAnimating(false);
                GainGoldPopup.this.contentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                GainGoldPopup.this.setAnimating(true);
            }
        });
        AlphaAnimation bgAnimation = new AlphaAnimation(1.0F, 0.0F);
        bgAnimation.setInterpolator(new AccelerateInterpolator());
        bgAnimation.setDuration(300L);
        backgroundView.startAnimation(bgAnimation);
        contentLayout.startAnimation(localAlphaAnimation);
    }

    protected int getLayoutId() {
        return R.layout.popupwindow_gain_gold;
    }

    @Override
    public void onRelease() {

    }


    @Override
    public void onClick(View view) {
        if (view == closeView)
            dismiss();

        // Opening the detail screen does not dismiss the popup, so it is still showing on return.
        if(view == scanView) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ScoreHelpDetailActivity.class);
            getActivity().startActivity(intent);
        }
    }
}
