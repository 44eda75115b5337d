package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

/**
 * Index bar of section letters drawn top to bottom in equal rows. Touching or sliding over it
 * reports the letter under the finger, once each time it changes.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final ArrayList<String> strings = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Index of the touched letter, -1 when not touched */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrings(ArrayList<String> letters) {
        strings.clear();
        if (letters != null) {
            strings.addAll(letters);
        }
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = strings.size();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        float rowHeight = (float) getHeight() / count;
        paint.setTextSize(Math.min(rowHeight * 0.8f, DensityUtils.dpToPx(12)));
        for (int i = 0; i < count; i++) {
            String letter = strings.get(i);
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float x = (width - paint.measureText(letter)) / 2;
            float y = rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = strings.size();
        if (count == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * count);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                if (index != choose && index >= 0 && index < count) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(strings.get(index));
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
