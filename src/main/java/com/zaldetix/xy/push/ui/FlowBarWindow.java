package com.zaldetix.xy.push.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.PushActivity;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.question.ui.SpQuestionDetailActivity;
import com.zaldetix.xy.utils.DensityUtils;

/**
 * Single floating bar drawn over other apps, linked to one question id at a time.
 */
class FlowBarWindow {

    private static FlowBarWindow instance;
    private View flowView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView statusText;

    private int targetQid;
    private int flowType;
    private boolean dragging = false;
    private float offsetX, offsetY;
    private float downRawX, downRawY;
    /**
     * Uses the application context, so it can be set when the singleton is first made.
     */
    private int touchSlop = ViewConfiguration.get(PDApplication.getInstance()).getScaledTouchSlop();

    private FlowBarWindow() {}

    /**
     * Lazy singleton with no locking; meant for the main thread.
     */
    static FlowBarWindow getInstance() {
        if (instance == null) {
            instance = new FlowBarWindow();
        }

        return instance;
    }

    private boolean isDragged(float curRawX, float curRawY) {
        // Movement counts as a drag only once the straight-line distance from the down point is
        // past the system touch slop.
        return Math.sqrt(Math.pow(downRawX - curRawX, 2) + Math.pow(downRawY - curRawY, 2)) > touchSlop;
    }

    private void updatePosition(float rawX, float rawY) {
        // The offset keeps the point first grabbed under the finger instead of snapping the bar's
        // corner to it.
        layoutParams.x = (int) (rawX - offsetX);
        layoutParams.y = (int) (rawY - offsetY);
        windowManager.updateViewLayout(flowView, layoutParams);
    }

    private void createView() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) PDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE is a system overlay and needs the draw-over-apps permission that
        // PushWindowController asks for.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 0.9f;
        // Not focusable, so keys and input still reach the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = DensityUtils.getDefaultX();
        layoutParams.y = DensityUtils.dpToPx(50f);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View view = LayoutInflater.from(PDApplication.getInstance()).inflate(R.layout.layout_spquestion_flowbar, null);
        statusText = view.findViewById(R.id.text);

        // The view is added before listeners are set; addView throws without overlay permission,
        // so flowView is only set once the view is attached.
        windowManager.addView(view, layoutParams);
        flowView = view;
        flowView.setOnTouchListener(touchListener);
        flowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });

        statusText.setText("指派中...");
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float curRawX = event.getRawX();
            // Raw Y is shifted by the status bar height so it matches the window's y, which is
            // measured from the top of the usable area.
            float curRawY = event.getRawY() - DensityUtils.getStatusBarHeight();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every new touch starts as a tap until it passes the slop.
                    dragging = false;
                    downRawX = curRawX;
                    downRawY = curRawY;
                    break;

                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        dragging = isDragged(curRawX, curRawY);
                    }

                    if (dragging) {
                        updatePosition(curRawX, curRawY);
                    }

                    // Offsets are reset so the next drag grabs them afresh.
                    offsetX = offsetY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        dragging = isDragged(curRawX, curRawY);
                    }

                    if (dragging) {
                        // Offsets are taken on the first move once dragging starts; a grab at
                        // exactly (0,0) is taken again on the next move.
                        if (offsetX == offsetY && offsetY == 0) {
                            offsetX = event.getX();
                            offsetY = event.getY();
                        }

                        updatePosition(curRawX, curRawY);
                    }
                    break;
            }

            // Returning false for taps lets the click listener open the chat.
            return dragging;
        }
    };

    private void openChat(){
        // flowType 2 opens the chat, 1 the question detail, and 0, after removal, does nothing.
        if (flowType == 2) {
            Intent intent = new Intent(PDApplication.getInstance(), SpQuestionChatActivity.class);
            intent.putExtra("BUNDLE_QID", targetQid);

            Intent i = new Intent(PDApplication.getInstance(), PushActivity.class);
            i.putExtra("BUNDLE_PUSH_INTENT", intent);
            // The target is wrapped in PushActivity and started in a new task, as required when
            // starting from the application context.
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PDApplication.getInstance().startActivity(i);
        } else if(flowType == 1) {
            Intent intent = new Intent(PDApplication.getInstance(), SpQuestionDetailActivity.class);
            intent.putExtra("BUNDLE_QID", targetQid);

            Intent i = new Intent(PDApplication.getInstance(), PushActivity.class);
            i.putExtra("BUNDLE_PUSH_INTENT", intent);
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PDApplication.getInstance().startActivity(i);
            }
    }

    void showFlowBar(int qid) {
        // Sets the detail state first; showChatFlowBar then overrides it with type 2 and chat
        // text.
        flowType = 1;
        targetQid = qid;

        if (flowView == null) {
            createView();
        }

        statusText.setText("指派中...");
        showFlowBarIfMatch(qid);
    }

    void hideFlowBar() {
        if (flowView != null) {
            // Fully removed, so the next show builds a new view.
            windowManager.removeView(flowView);
            flowType = 0;
            flowView = null;
        }
    }

    void hideFlowBarIfMatch(int qid) {
        if (flowView != null && targetQid == qid) {
            // GONE keeps the view attached, so showFlowBarIfMatch can bring it back.
            flowView.setVisibility(View.GONE);
        }
    }

    void showFlowBarIfMatch(int qid) {
        if (flowView != null && targetQid == qid) {
            flowView.setVisibility(View.VISIBLE);
        }
    }

    void removeFlowBarIfMatch(int qid){
        if (flowView != null && targetQid == qid) {
            windowManager.removeView(flowView);
            flowType = 0;
            flowView = null;
        }
    }

    void showChatFlowBar(int qid) {
        showFlowBar(qid);
        flowType = 2;

        if(flowView != null && statusText != null){
            statusText.setText("会话中...");
        }
    }

}
