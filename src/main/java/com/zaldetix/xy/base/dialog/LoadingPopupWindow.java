/*
 * Loading popup whose show requests go through one shared DelayedUpdate, posted 500 ms later on
 * the activity's apiClient handler. Each request overwrites the runnable's text and mode; when it
 * runs it shows the popup if needed and applies them. cancelAndDismiss removes the pending
 * runnable and hides the popup. Unlike AnimatedPopup, showing and hiding are immediate and never
 * set the animating flag.
 */
package com.zaldetix.xy.base.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.NumberProgressBar;

/**
 * 等待弹窗.<br>
 * 使用{@link #getPopupHelper()#getHandler()}来进行延迟显示, 默认为500ms
 * <p/>
 * 使用{@link #showWithText(CharSequence)}等方法来显示此弹窗, 内部为延时500毫秒
 * 使用{@link #cancelAndDismiss()}来取消此弹窗
 */
public class LoadingPopupWindow extends PopupBase {
    private TextView text;
    private View icon;
    private View logo;
    private NumberProgressBar progress;
    /**
     * A single instance is reused for every request, so a later call changes what an earlier,
     * still pending post will display.
     */
    private DelayedUpdate updater = new DelayedUpdate();

    public LoadingPopupWindow(BaseActivity activity) {
        super(activity);
    }

    /**
     * Requires the layout to be inflated, which happens on the first show(); before that the view
     * fields are null.
     */
    public LoadingPopupWindow setText(CharSequence text) {
        this.text.setText(text);
        return this;
    }

    /**
     * Progress mode shows the percent bar and hides logo and icon; otherwise the reverse. The
     * percent is stored in the bar in both modes.
     */
    public LoadingPopupWindow setProgressMode(boolean showProgressMode, int percent) {
        progress.setVisibility(showProgressMode ? View.VISIBLE : View.GONE);
        logo.setVisibility(showProgressMode ? View.GONE : View.VISIBLE);
        icon.setVisibility(showProgressMode ? View.GONE : View.VISIBLE);
        this.progress.setPercent(percent);
        return this;
    }

    @Override
    protected void onHide() {
        icon.clearAnimation();
        contentView.setVisibility(View.GONE);
    }

    @Override
    protected void onShow() {
        contentView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        // A linear interpolator keeps the icon's animation at a constant speed.
        anim.setInterpolator(new LinearInterpolator());
        icon.startAnimation(anim);
    }

    @Override
    protected final void onCreateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(),
                null);
        text = ((TextView) contentView.findViewById(R.id.text));
        progress = ((NumberProgressBar) contentView.findViewById(R.id.percent));
        icon = contentView.findViewById(R.id.icon);
        logo = contentView.findViewById(R.id.logo);
        // bg and content are only checked for presence here and are not kept.
        View bg = contentView.findViewById(R.id.bg);
        View content = contentView.findViewById(R.id.content);
        if (bg == null || content == null) {
            Log.e("BasePopupWindow", "layout must has id bg and content");
        }
        onInflated();
    }

    @Override
    public void onRelease() {
    }

    public final void showLoading() {
        showWithText("加载中...");
    }

    public final void showWithText(CharSequence text) {
        getActivity().apiClient.getHandler().postDelayedIfNotCancelled(updater.setText(text).setState(false, 0), 500);
    }

    public final void showWithPercent(CharSequence text, int percent) {
        getActivity().apiClient.getHandler().postDelayedIfNotCancelled(updater.setText(text).setState(true, percent), 500);
    }

    protected void onInflated() {
    }

    /**
     * 取消动作，并且关闭弹窗<br>
     * 当不希望弹出此弹窗时，可以使用此方法
     */
    public final void cancelAndDismiss() {
        // Removing the runnable first keeps a pending post from showing the popup again after this
        // dismiss.
        getActivity().apiClient.getHandler().removeCallbacks(updater);
        dismiss();
    }

    protected int getLayoutId() {
        return R.layout.popupwindow_loading;
    }

    public final boolean isHidden() {
        return !isShown();
    }

    private class DelayedUpdate implements Runnable {
        private CharSequence text;
        private boolean visible;
        private int percent;

        public DelayedUpdate setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public DelayedUpdate setState(boolean visible, int percent) {
            this.visible = visible;
            this.percent = percent;
            // If the popup is already visible the new mode applies at once, while the text waits
            // for run. E.g. showWithPercent(t, 40) while shown makes the bar visible at 40 now and
            // sets t after 500 ms.
            if (LoadingPopupWindow.this.isShown()) {
                setProgressMode(visible, percent);
            }
            return this;
        }

        public void run() {
            // show() inflates the layout on first use, so the setText and setProgressMode calls
            // after it have views to act on.
            if (!LoadingPopupWindow.this.isShown()) {
                show();
            }
            LoadingPopupWindow.this.setText(text).setProgressMode(visible, percent);
        }
    }
}
