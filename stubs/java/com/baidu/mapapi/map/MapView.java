// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain view group whose first
// child draws the map kept by its BaiduMap (a grid that moves with the centre, the markers, the
// info window and the "my location" dot) and takes taps and drags; then, as in the SDK, a logo
// (child 1) and zoom controls (child 2), which screens may hide or remove.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;


public class MapView extends FrameLayout {
    private BaiduMap map;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        MapSurface surface = new MapSurface(context);
        map = new BaiduMap(surface);
        surface.map = map;
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView logo = new TextView(context);
        logo.setText("map stand-in");
        logo.setTextSize(10);
        logo.setTextColor(Color.GRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(1);
            }
        });
        zoom.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.zoomBy(-1);
            }
        });
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no render thread to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Draws the map of its BaiduMap and turns taps and drags into map events. */
    static final class MapSurface extends View {
        BaiduMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float lastX, lastY, downX, downY;
        private boolean dragging;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
            drawGrid(canvas);
            for (Marker m : map.markersInDrawingOrder()) {
                float[] r = map.markerBounds(m);
                canvas.drawBitmap(m.icon.bitmap, r[0], r[1], null);
            }
            drawMyLocation(canvas);
            InfoWindow window = map.infoWindow;
            if (window != null) {
                float[] r = map.infoWindowBounds(window);
                canvas.drawBitmap(window.bitmap.bitmap, r[0], r[1], null);
            }
            if (map.getUiSettings().compassEnabled) {
                float d = getResources().getDisplayMetrics().density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(24 * d, 24 * d, 14 * d, paint);
                paint.setColor(Color.RED);
                paint.setTextSize(12 * d);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("N", 24 * d, 28 * d, paint);
            }
        }

        private void drawGrid(Canvas canvas) {
            float step = 128 * getResources().getDisplayMetrics().density;
            double[] c = map.project(map.status.target);
            float offX = (float) (((getWidth() / 2.0 - c[0]) % step + step) % step);
            float offY = (float) (((getHeight() / 2.0 - c[1]) % step + step) % step);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.rgb(0xDD, 0xD8, 0xCC));
            for (float x = offX; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (float y = offY; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
        }

        private void drawMyLocation(Canvas canvas) {
            MyLocationData data = map.myLocationData;
            if (!map.myLocationEnabled || data == null) {
                return;
            }
            float d = getResources().getDisplayMetrics().density;
            float[] p = map.toScreen(new com.baidu.mapapi.model.LatLng(data.latitude, data.longitude));
            float accuracyPx = (float) (data.accuracy / map.metersPerPixel(data.latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x40, 0x33, 0x88, 0xFF));
            canvas.drawCircle(p[0], p[1], Math.max(accuracyPx, 8 * d), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 7 * d, paint);
            paint.setColor(Color.rgb(0x33, 0x88, 0xFF));
            canvas.drawCircle(p[0], p[1], 5 * d, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!map.getUiSettings().gesturesEnabled) {
                        return true;
                    }
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        map.dragStart();
                    }
                    if (dragging) {
                        map.dragBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        dragging = false;
                        map.dragEnd();
                    } else {
                        map.tap(event.getX(), event.getY());
                        performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        map.dragEnd();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
