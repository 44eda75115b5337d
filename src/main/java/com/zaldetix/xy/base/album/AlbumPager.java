/*
 * Pager whose touch handling also zooms and pans the current page's AlbumImage. Each event first
 * goes to a gesture detector: double taps toggle zoom, and confirmed single taps go to the stored
 * click listener. Then, while the shown image has a bitmap, a two-finger move scales it relative
 * to the scale at touch-down and a one-finger move pans it. Horizontal drags are consumed while
 * the image can still move and otherwise reach ViewPager, so the page can change. The current page
 * comes from the adapter's primary item, so the adapter must be a BaseAlbumAdapter.
 */
package com.zaldetix.xy.base.album;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AlbumPager extends ViewPager {

    private static final String TAG = AlbumPager.class.getSimpleName();

    public AlbumPager(Context context) {
        super(context);
        initGestureDetector();
    }

    private BaseAlbumAdapter adapter;

    public AlbumPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private GestureDetector gestureDetector;

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View view = getSelectedView();
            if (view instanceof AlbumImage) {
                AlbumImage imageView = (AlbumImage) view;
                final float fitScale = imageView.getFitScale();
                final float scale = imageView.getCurrentScale();
                // Toggles between fit and 1.5 times fit: with fit 0.5, scale 0.5 animates to 0.75
                // and 0.75 animates back to 0.5; anything below fit also returns to fit.
                if (scale < fitScale) {
                    imageView.animateScaleToCenter(fitScale, 200);
                } else if (fitScale * 1.5f <= scale) {
                    imageView.animateScaleToCenter(fitScale, 200);
                } else {
                    imageView.animateScaleToCenter(fitScale * 1.5f, 200);
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once a second tap has not followed, so a double tap does not also trigger
            // the click.
            if (clickListener != null) {
                clickListener.onClick(AlbumPager.this);
            }
            return false;
        }
    };

    public View getSelectedView() {
        return adapter == null ? null : adapter.getCurrentView();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        View view = getSelectedView();
        if (view instanceof AlbumImage) {
            AlbumImage imageView = (AlbumImage) view;
            // Without a bitmap, getBitmapWidth would throw, so ViewPager handles the event alone.
            if (imageView.getBitmap() == null) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Resetting the distance makes the first two-finger move record a baseline
                    // instead of scaling.
                    initialPointerDistance = 0;
                    startScale = imageView.getCurrentScale();
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Takes the position of the other of the first two pointers, so a one-finger
                    // pan after a pinch does not jump.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        float pointerDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        if (initialPointerDistance == 0) {
                            initialPointerDistance = pointerDistance;
                        } else {
                            // The scale is relative to the distance at the first two-finger move,
                            // times the scale at touch-down: fingers spreading from 200 to 300 px
                            // with a start scale of 0.5 ask for 0.75.
                            float scale = initialPointerDistance == 0 ? 1 : pointerDistance / initialPointerDistance;
                            // dx plus pointer 1's coordinate equals pointer 0's, so the zoom focus
                            // is the first finger.
                            float cx = dx + event.getX(1);
                            float cy = dy + event.getY(1);
                            imageView.setScaleAt(scale * startScale, cx, cy);
                        }
                    } else if (event.getPointerCount() == 1) {
                        float x = event.getX();
                        float y = event.getY();
                        float dx = x - lastX;
                        float dy = y - lastY;
                        lastX = x;
                        lastY = y;
                        // The image's right and bottom edges are its translation plus the scaled
                        // bitmap size.
                        float scale = imageView.getCurrentScale();
                        float w = scale * imageView.getBitmapWidth();
                        float h = scale * imageView.getBitmapHeight();
                        Matrix matrix = imageView.getImageMatrix();
                        float[] v = new float[9];
                        matrix.getValues(v);
                        float right = v[Matrix.MTRANS_X] + w;
                        float bottom = v[Matrix.MTRANS_Y] + h;
                        // The image consumes the drag only while it can still pan horizontally;
                        // otherwise the pager gets the event and may change page.
                        boolean handled = false;
                        if (dx > 0) {
                            // Example: an image 2000 px wide at translation -500 in a 1080 view.
                            // Dragging right by 600 would pass 0, so dx becomes 0 and ViewPager
                            // gets the event; dragging left by 100 leaves the right edge at 1400,
                            // past 1080, so the drag is consumed.
                            if (v[Matrix.MTRANS_X] + dx < 0) {
                                handled = true;
                            } else {
                                dx = 0;
                            }
                        } else if (dx < 0) {
                            if (right + dx > imageView.getWidth()) {
                                handled = true;
                            } else {
                                dx = 0;
                            }
                        } else {
                            dx = 0;
                        }
                        // Vertical movement is clamped the same way but never decides whether the
                        // event is consumed.
                        if (dy > 0) {
                            if (v[Matrix.MTRANS_Y] + dy < 0) {
                            } else {
                                dy = 0;
                            }
                        } else if (dy < 0) {
                            if (bottom + dy > imageView.getHeight()) {
                            } else {
                                dy = 0;
                            }
                        } else {
                            dy = 0;
                        }
                        imageView.postTranslateBy(dx, dy);
                        if (handled) {
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private float lastX;
    private float lastY;
    private float initialPointerDistance;
    private float startScale;
    private OnClickListener clickListener;

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Another adapter type throws inside the try; the error is logged, the earlier adapter
        // field stays, and ViewPager still receives the new adapter.
        try {
            this.adapter = (BaseAlbumAdapter) adapter;
        } catch (Exception e) {
            Log.e(TAG, "must use AlbumAdapter or its sub-class");
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Replaces View's click handling, so the listener is called only from
        // onSingleTapConfirmed.
        clickListener = listener;
    }
}
