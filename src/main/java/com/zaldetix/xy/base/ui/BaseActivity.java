/*
 * Base screen for the app. onCreate fixes portrait, creates the RequestManager, and runs initData
 * then initView; subclasses call setContentView in initView, which captures the content container
 * and builds the loading popup. The back key dismisses popups registered with addPopup from the
 * top down, and a fast rightward swipe from the left edge finishes the screen. finish releases the
 * request manager, loading popup and keyboard before playing the exit animation. Resume and pause
 * report analytics and adjust a count shared by all instances.
 */
package com.zaldetix.xy.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.dialog.LoadingPopupWindow;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.net.RequestManager;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Each threshold is 100dp converted to pixels once, when the class loads.
     */
    private static final int maxVerticalDrift = DensityUtils.dpToPx(100);
    private static final int minSwipeDistance = DensityUtils.dpToPx(100);
    private static final int swipeEdgeWidth = DensityUtils.dpToPx(100);
    /**
     * Shared by every instance: raised in onResume and lowered in onPause, so it tracks how many
     * of these screens are currently resumed.
     */
    private static int resumedCount = 0;

    public RequestManager apiClient;
    protected BaseTitleBar titleBar;
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private ViewGroup contentView7;
    private LoadingPopupWindow dialogHelper;
    /**
     * Popups in the order they were added; later entries are treated as lying on top.
     */
    private ArrayList<PopupBase> backHandlers = new ArrayList<>();

    protected void initView() {
    }

    public void playEnterAnim(int in, int out) {
        this.overridePendingTransition(in, out);
    }

    public final void addPopup(PopupBase handler) {
        backHandlers.add(handler);
    }

    public void showLoading(CharSequence msg) {
        if (dialogHelper != null) dialogHelper.showWithText(msg);
    }

    public void showProgress(CharSequence msg, int miles) {
        if (dialogHelper != null) dialogHelper.showWithPercent(msg, miles);
    }

    public void dismissGuideRedDot(String key, View view) {
        SharedPrefs.getInstance().putBoolean(key, true);
        view.setVisibility(View.GONE);
    }

    protected boolean dispatchBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Walks newest first and dismisses only the first popup that is both shown and
            // cancelable. With [A shown and cancelable, B shown but not cancelable], B is skipped
            // and A closes, consuming the key.
            for (int i = backHandlers.size() - 1; i >= 0; --i) {
                PopupBase pw = backHandlers.get(i);
                if (pw.isShown() && pw.isCancelable()) {
                    pw.dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected void initData() {
    }

    public void playExitAnim(int in, int out) {
        this.overridePendingTransition(in, out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                float x = event.getX();
                float y = event.getY();
                float dX = x - touchDownX;
                float dY = y - touchDownY;
                // Example at 1 px per dp: down at x 30 and up at x 350, with 40 px of vertical
                // drift within 400 ms, finishes the screen; starting at x 150, or taking 600 ms,
                // does not.
                boolean larger = isSwipeBackEnabled() && (touchDownX < swipeEdgeWidth)
                        && dX > minSwipeDistance && Math.abs(dY) < maxVerticalDrift &&
                        now - touchDownTime < 500;
                if (larger) finish();
                break;
        }
        // The event is always passed on, so child views still receive the matching up event after
        // a swipe-finish.
        return super.dispatchTouchEvent(event);
    }

    public final String getActivityTag() {
        return this.toString();
    }

    @Override
    public void finish() {
        // apiClient is only created in onCreate, so finish must not run before onCreate.
        apiClient.destroy();
        hideLoading();
        // Closes the keyboard while the window is still attached; this step is skipped when no
        // content view was set.
        hideKeyBoard(contentView7);
        super.finish();
        // Runs after super.finish so that the transition override applies to the transition that
        // finish just started.
        playExitAnim(R.anim.activity_finish_enter, R.anim.activity_finish_exit);
    }

    public ViewGroup getContentView() {
        return contentView7;
    }

    public final BaseTitleBar getTitleBar() {
        return titleBar;
    }

    public final void hideKeyBoard(View anyView) {
        if (anyView != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Clears input from both the given view's window and the decor view's window; a null
            // view does nothing.
            imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void showLoading() {
        if (dialogHelper != null) dialogHelper.showLoading();
    }

    public void hideLoading() {
        if (dialogHelper != null) dialogHelper.cancelAndDismiss();
    }

    public boolean canRequest() {
        // True while no loading popup is showing; the popup exists only after setContentView, so
        // this needs that call first.
        return dialogHelper.isHidden();
    }

    /**
     * True when a user is signed in; otherwise the login screen opens and false comes back.
     */
    public boolean checkLogin() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) return true;
        UserManager.getInstance().startLoginDefault();
        return false;
    }

    /**
     * Called when a popup of this activity that reports its dismissal closes.
     */
    public void onPopupDismissed() {
    }

    /**
     * Hooks for a screen to hear of a data load by its id and error number; the base does nothing.
     */
    public void onDataLoaded(int id, int errNo) {
    }

    public void onDataFailed(int id, int errNo) {
    }

    public final void hideContentKeyboard() {
        if (contentView7 != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView7.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * initData runs before initView so views can use loaded data. Subclasses call setContentView
     * inside initView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        apiClient = new RequestManager();
        initData();
        initView();
    }

    /**
     * Back is handled on key up: a dismissed popup consumes it, otherwise the default handling
     * runs.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dispatchBackKey(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent before initData reruns, so getIntent inside initData sees the
        // new one; initView is not run again.
        this.setIntent(intent);
        initData();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        resumedCount--;
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // Each registered popup gets onRelease, newest first, on every resume.
        for (int i = backHandlers.size() - 1; i >= 0; --i) {
            backHandlers.get(i).onRelease();
        }
        resumedCount++;
    }

    /**
     * Does not call the superclass, so no state is written into outState.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The content view and loading popup exist only after this call. Until then showProgress,
     * showLoading and hideLoading do nothing.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Android's content container, the parent of the inflated layout; the keyboard-hiding
        // methods use it.
        contentView7 = findViewById(android.R.id.content);
        dialogHelper = new LoadingPopupWindow(this);
        // The enter animation plays on each setContentView call.
        playEnterAnim(R.anim.activity_oncreate_enter, R.anim.activity_oncreate_exit);
    }

    public final void showKeyBoard(View anyView) {
        if (anyView != null) {
            InputMethodManager s = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the keyboard for the window; the given view is only checked for null.
            s.toggleSoftInput(0, 2);
        }
    }
}
