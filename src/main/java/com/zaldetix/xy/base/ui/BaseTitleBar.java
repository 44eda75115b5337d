/*
 * Generic title bar. The constructor inflates getLayoutId into this RelativeLayout, finds the
 * header spacer, background, back and submit buttons, title, menu and red-dot views, and gives the
 * back button a default handler that finishes the hosting activity. The other methods toggle
 * visibility, set texts and icons, and replace click handlers on those views. adjustForStatusBar
 * sizes the header spacer to the status bar and makes the status bar transparent. Subclasses such
 * as AnimTitleBar change the layout through getLayoutId and extend initView, so their layouts need
 * the same ids.
 */
package com.zaldetix.xy.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshController;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class BaseTitleBar extends RelativeLayout {
    protected TextView titleView;
    protected View translateHeader;
    private TextView leftButton;
    private RelativeLayout rootLayout;
    private ImageView redDot;
    private View menuView;
    private TextView rightButton;
    private ImageView menuIcon;

    public BaseTitleBar(Context context) {
        super(context);
        // initView runs from each constructor, so subclass overrides run before the subclass's
        // fields are initialized.
        this.initView(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void showTitleMenuBtn() {
        this.menuView.setVisibility(View.VISIBLE);
    }

    public void adjustForStatusBar(Activity context) {
        adjustForStatusBar(context, false);
    }

    /**
     * On KitKat or later the header spacer takes the status bar height, or 0 when the content
     * should draw under a translucent bar; the transparent status bar call runs on every version.
     */
    public void adjustForStatusBar(Activity context, boolean translucentStatusBar) {
        if (DensityUtils.isKitKatOrLater()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.
                    translateHeader.getLayoutParams();
            params.height = translucentStatusBar ? 0 : DensityUtils.getStatusBarHeight();
        }
        DensityUtils.setStatusBarTransparent(context);
    }

    protected void initView(final Context context) {
        LayoutInflater.from(context).inflate(this.getLayoutId(), this);
        this.translateHeader = findViewById(R.id.translate_header);
        this.rootLayout = ((RelativeLayout) findViewById(R.id.title_bar_root));
        this.leftButton = ((TextView) findViewById(R.id.title_bar_left));
        this.menuView = findViewById(R.id.title_bar_menu);
        this.rightButton = ((TextView) findViewById(R.id.title_bar_right));
        this.titleView = ((TextView) findViewById(R.id.title_bar_title));
        this.menuIcon = ((ImageView) findViewById(R.id.title_bar_menu_icon));
        this.redDot = ((ImageView) findViewById(R.id.title_red_image));

        // Ignores rapid repeat taps; the view's context is finished only when it is an Activity.
        this.leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                if (context instanceof Activity) ((Activity) context).finish();
            }
        });
    }

    public void setElementsVisible(boolean visible) {
        // true keeps each element's current visibility instead of forcing it visible; false hides
        // all four with 8, View.GONE. The red dot and background are left untouched.
        this.leftButton.setVisibility(visible ? this.leftButton.getVisibility() : 8);
        this.titleView.setVisibility(visible ? this.titleView.getVisibility() : 8);
        this.rightButton.setVisibility(visible ? this.rightButton.getVisibility() : 8);
        this.menuView.setVisibility(visible ? this.menuView.getVisibility() : 8);
    }

    public void hideTitleMenuBtn() {
        this.menuView.setVisibility(GONE);
    }

    public void hideSubmitButton() {
        this.rightButton.setVisibility(View.GONE);
    }

    public void hideBackButton() {
        this.leftButton.setVisibility(View.GONE);
    }

    public void showSubmitButton() {
        this.rightButton.setVisibility(View.VISIBLE);
    }

    public void showBackButton() {
        this.leftButton.setVisibility(View.VISIBLE);
    }

    public void showButtons() {
        // Shows the back and submit buttons; the menu keeps its current visibility.
        this.leftButton.setVisibility(View.VISIBLE);
        this.rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The back button finishes this activity, with the same fast-click guard as the default one.
     */
    public void bindActivity(final Activity activity) {
        // Replaces the default back handler with one that finishes the given activity, so it works
        // even when the view's context is not that activity.
        this.leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                activity.finish();
            }
        });
    }

    /**
     * Shows the search field of a layout that holds one (id title_bar_search).
     */
    public void showSearchView() {
        View searchView = findViewById(R.id.title_bar_search);
        // Layouts without that id make this a no-op.
        if (searchView != null) searchView.setVisibility(View.VISIBLE);
    }

    public void setTitleVisible(boolean visible) {
        this.titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getBackButtonButton() {
        return this.leftButton;
    }

    public View getBackGroundView() {
        return this.rootLayout;
    }

    protected int getLayoutId() {
        return R.layout.title_bar;
    }

    public TextView getSubmitButton() {
        return this.rightButton;
    }

    /**
     * Returns the same view as getSubmitButton.
     */
    public TextView getSubmitButtonText() {
        return this.rightButton;
    }

    public View getTitleMenuBtn() {
        return this.menuView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public void setBackButtonText(CharSequence text) {
        this.leftButton.setText(text);
    }

    public void setBackOnClick(View.OnClickListener listener) {
        // Replaces the default finish handler, including its fast-click guard.
        this.leftButton.setOnClickListener(listener);
    }

    public void setGotoTop(final RefreshController refreshController) {
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A tap on the bar outside clickable children scrolls the list to position 0.
                refreshController.smoothScrollTo(0);
            }
        });
    }

    public void setMenuIcon(int id) {
        this.menuIcon.setImageResource(id);
    }

    public void setSubmitButtonText(int resId) {
        // Resolves the string resource through this view's context.
        this.rightButton.setText(this.getContext().getText(resId));
    }

    public void setSubmitButtonText(CharSequence text) {
        this.rightButton.setText(text);
    }

    public void setSubmitOnClick(View.OnClickListener listener) {
        this.rightButton.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        this.titleView.setText(this.getContext().getText(resId));
    }

    public void setTitle(CharSequence text) {
        this.titleView.setText(text);
    }

    public void setTitleMenuBtnOnClick(View.OnClickListener listener) {
        this.menuView.setOnClickListener(listener);
    }
}
