/*
 * Base of the popups: subclasses build their view in onCreateView and animate it in onShow and
 * onHide, while show and dismiss handle lazy creation, attaching to the activity and the animating
 * guard.
 */
package com.zaldetix.xy.base.dialog;

import android.content.Context;
import android.view.View;

import com.zaldetix.xy.base.net.RequestManager;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 弹窗基类
 */
public abstract class PopupBase {
    /**
     * 是否正在动画
     */
    private boolean animating;
    /**
     * 当前Activity
     */
    private BaseActivity activity;
    /**
     * 当前内容布件
     */
    protected View contentView;

    public PopupBase(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 显示时调用
     */
    protected abstract void onShow();

    /**
     * 创建视图
     */
    protected abstract void onCreateView(Context context);

    /**
     * 设置动画状态
     */
    protected final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * 隐藏时调用
     */
    protected abstract void onHide();

    public abstract void onRelease();

    /**
     * 获取当前Activity
     */
    public final BaseActivity getActivity() {
        return activity;
    }

    /**
     * 获取助手实例
     */
    public final RequestManager getPopupHelper() {
        return getActivity().apiClient;
    }

    /**
     * 返回当前弹窗是否显示
     */
    public boolean isShown() {
        // View.isShown is true only when the view and every ancestor are visible, so this turns
        // false once a subclass's onHide sets the root GONE.
        return contentView != null && contentView.isShown();
    }

    /**
     * 显示当前弹窗
     */
    public void show() {
        // While an animation is running the call is dropped, not queued.
        if (!animating) {
            // The view is created and attached only once; later calls reuse it, bring it to the
            // front and run onShow again.
            if (contentView == null) {
                onCreateView(getActivity());
                getActivity().getContentView().addView(contentView);
                getActivity().addPopup(this);
            }
            contentView.bringToFront();
            onShow();
        }
    }

    /**
     * 隐藏当前弹窗
     */
    public void dismiss() {
        if (!animating && contentView != null) {
            onHide();
        }
    }

    /**
     * 返回当前弹窗是否可取消
     */
    public boolean isCancelable() {
        return true;
    }
}
