package com.zaldetix.xy.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;

/**
 * 锚点弹窗.<br>
 * Shows and hides at once, without animation. Its body (R.id.content, else the first child of the
 * layout) can be placed just below an anchor view: left-aligned with the anchor, moved left as far
 * as needed to stay inside the screen.
 */
public abstract class BasePopupWindow extends PopupBase {

    public BasePopupWindow(BaseActivity activity) {
        super(activity);
    }

    protected abstract int getLayoutId();

    /**
     * 布局加载后调用
     */
    protected abstract void onInflated();

    @Override
    protected final void onCreateView(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        onInflated();
    }

    @Override
    protected void onShow() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onHide() {
        contentView.setVisibility(View.GONE);
    }

    public void show(View anchor) {
        show(anchor, 0);
    }

    /**
     * @param offset extra distance below the anchor, in pixels
     */
    public void show(View anchor, int offset) {
        show();
        placeBelow(anchor, offset);
    }

    /**
     * Places the shown body below the anchor.
     */
    public void setAnchorView(View anchor) {
        placeBelow(anchor, 0);
    }

    private View getBodyView() {
        View body = contentView.findViewById(R.id.content);
        if (body == null && contentView instanceof ViewGroup && ((ViewGroup) contentView).getChildCount() > 0) {
            body = ((ViewGroup) contentView).getChildAt(0);
        }
        return body;
    }

    private void placeBelow(final View anchor, final int offset) {
        if (contentView == null || anchor == null) {
            return;
        }
        final View body = getBodyView();
        if (body == null) {
            return;
        }
        // Positions are read after the next layout pass, when the body has its size.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int[] anchorPos = new int[2];
                int[] containerPos = new int[2];
                anchor.getLocationInWindow(anchorPos);
                contentView.getLocationInWindow(containerPos);
                int x = anchorPos[0] - containerPos[0];
                x = Math.max(0, Math.min(x, contentView.getWidth() - body.getWidth()));
                int y = anchorPos[1] - containerPos[1] + anchor.getHeight() + offset;
                body.setX(x);
                body.setY(y);
            }
        });
    }
}
