/*
 * Popup that animates its own view. onCreateView inflates the subclass layout and finds its bg and
 * content children. onShow fades bg in while sliding content in, and onHide plays the reverse and
 * hides the root only when the fade-out ends. The bg animation's listener drives PopupBase's
 * animating flag, so show and dismiss are ignored while it runs.
 */
package com.zaldetix.xy.base.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 基于动画的弹窗.
 */
public abstract class AnimatedPopup extends PopupBase {
    /**
     * 背景
     */
    protected View bg;

    /**
     * 内容
     */
    protected View content;

    public AnimatedPopup(BaseActivity activity) {
        super(activity);
    }

    /**
     * 显示
     */
    protected void onShow() {
        contentView.setVisibility(View.VISIBLE);
        Animation bgAnim = AnimationUtils.loadAnimation(
                PDApplication.getInstance(), R.anim.popup_bg_fadein);
        // Only the background animation reports start and end, so its duration, not the content
        // slide's, decides how long show and dismiss stay blocked.
        bgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimatedPopup.this.setAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                AnimatedPopup.this.setAnimating(true);
            }
        });
        Animation contentAnim = AnimationUtils.loadAnimation(
                PDApplication.getInstance(),
                R.anim.popup_content_slidein);
        content.startAnimation(contentAnim);
        bg.startAnimation(bgAnim);
    }

    /**
     * 创建视图
     */
    protected final void onCreateView(Context context) {
        // Inflated with no parent; PopupBase.show attaches it to the activity's content view
        // afterwards.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // 拦截点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // A tap on the root that no child handles dismisses only when the subclass allows
                // it; a subclass may replace this listener in onInflated.
                if (AnimatedPopup.this.isDismissOnTouch()) {
                    AnimatedPopup.this.dismiss();
                }
            }
        });

        bg = contentView.findViewById(R.id.bg);
        content = contentView.findViewById(R.id.content);

        // Both views are needed by onShow and onHide, which start animations on them; here a
        // missing one is only logged.
        if ((this.bg == null) || (this.content == null)) {
            Log.e("BasePopupWindow", "layout must has id bg and content");
        }
        // Called after bg and content are looked up so subclasses can use them; its return value
        // is not used here.
        onInflated();
    }

    /**
     * 隐藏
     */
    protected void onHide() {
        Animation bgAnim = AnimationUtils.loadAnimation(PDApplication.getInstance(), R.anim.popup_bg_fadeout);
        bgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The root becomes GONE only after the fade-out finishes, so the exit animation
                // stays visible until then.
                contentView.setVisibility(View.GONE);
                AnimatedPopup.this.setAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                AnimatedPopup.this.setAnimating(true);
            }
        });
        Animation contentAnim = AnimationUtils.loadAnimation(
                PDApplication.getInstance(),
                R.anim.popup_content_slideout);
        content.startAnimation(contentAnim);
        bg.startAnimation(bgAnim);
    }

    protected abstract int getLayoutId();

    protected abstract boolean onInflated();

    protected abstract boolean isDismissOnTouch();
}
