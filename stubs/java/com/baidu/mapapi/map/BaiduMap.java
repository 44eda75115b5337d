// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map controller of a
// MapView. It keeps the status (centre, zoom), the markers, the info window and the "my location"
// dot, which the view draws; it tells the status-change listener of every move (programmatic
// moves on the main looper, as the map engine reports them after drawing; drags as they happen)
// and passes taps on a marker or the info window to their listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Where a new map looks before anything moves it: the centre of Beijing, zoom 12. */
    private static final LatLng DEFAULT_CENTER = new LatLng(39.915, 116.404);

    private final View surface;
    private final float density;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings(this);

    MapStatus status = new MapStatus(DEFAULT_CENTER, 12f);
    final List<Overlay> overlays = new ArrayList<Overlay>();
    InfoWindow infoWindow;
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    boolean buildingsEnabled = true;

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private boolean changePending;
    private boolean destroyed;

    private final Runnable reportChange = new Runnable() {
        @Override
        public void run() {
            changePending = false;
            OnMapStatusChangeListener listener = statusListener;
            if (destroyed || listener == null) {
                return;
            }
            MapStatus now = status;
            listener.onMapStatusChangeStart(now);
            listener.onMapStatusChange(now);
            listener.onMapStatusChangeFinish(now);
        }
    };

    BaiduMap(View surface) {
        this.surface = surface;
        this.density = surface.getResources().getDisplayMetrics().density;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    /** The stand-in does not animate: the map is at the new status at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- used by MapView ----

    private void moveTo(MapStatusUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        status = update.applyTo(status);
        redraw();
        // Several moves in a row (a zoom, then a new centre) end in one reported change, as an
        // animation that is replaced by the next one does.
        if (!changePending) {
            changePending = true;
            mainHandler.post(reportChange);
        }
    }

    void redraw() {
        surface.postInvalidate();
    }

    void destroy() {
        destroyed = true;
        mainHandler.removeCallbacks(reportChange);
        overlays.clear();
        infoWindow = null;
        statusListener = null;
        markerClickListener = null;
    }

    /** Width of the whole world in pixels at the current zoom (web Mercator). */
    double worldSize() {
        return 256.0 * density * Math.pow(2, status.zoom - 1);
    }

    /** World pixel coordinates of a point: x from the antimeridian, y from the north edge. */
    double[] project(LatLng p) {
        double w = worldSize();
        double x = (p.longitude + 180.0) / 360.0 * w;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * w;
        return new double[]{x, y};
    }

    LatLng unproject(double x, double y) {
        double w = worldSize();
        double lng = x / w * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / w))));
        return new LatLng(lat, lng);
    }

    /** Screen position of a point in the view. */
    float[] toScreen(LatLng p) {
        double[] c = project(status.target);
        double[] q = project(p);
        return new float[]{(float) (q[0] - c[0] + surface.getWidth() / 2.0),
                (float) (q[1] - c[1] + surface.getHeight() / 2.0)};
    }

    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0 / worldSize();
    }

    /** Markers in drawing order: lowest z-index first, later ones above earlier ones. */
    List<Marker> markersInDrawingOrder() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return markers;
    }

    /** Screen rectangle {left, top, right, bottom} of a marker: its bottom centre on the point. */
    float[] markerBounds(Marker m) {
        float[] p = toScreen(m.position);
        int w = m.icon.bitmap.getWidth();
        int h = m.icon.bitmap.getHeight();
        return new float[]{p[0] - w / 2f, p[1] - h, p[0] + w / 2f, p[1]};
    }

    float[] infoWindowBounds(InfoWindow window) {
        float[] p = toScreen(window.position);
        int w = window.bitmap.bitmap.getWidth();
        int h = window.bitmap.bitmap.getHeight();
        float bottom = p[1] + window.yOffset;
        return new float[]{p[0] - w / 2f, bottom - h, p[0] + w / 2f, bottom};
    }

    private static boolean contains(float[] r, float x, float y) {
        return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    void tap(float x, float y) {
        if (destroyed) {
            return;
        }
        InfoWindow window = infoWindow;
        if (window != null && contains(infoWindowBounds(window), x, y)) {
            if (window.listener != null) {
                window.listener.onInfoWindowClick();
            }
            return;
        }
        List<Marker> markers = markersInDrawingOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (contains(markerBounds(m), x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
    }

    void dragStart() {
        if (statusListener != null && !destroyed) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    void dragBy(float dx, float dy) {
        if (destroyed) {
            return;
        }
        double[] c = project(status.target);
        status = new MapStatus(unproject(c[0] - dx, c[1] - dy), status.zoom);
        redraw();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusListener != null && !destroyed) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    void zoomBy(float delta) {
        moveTo(MapStatusUpdateFactory.zoomTo(status.zoom + delta));
    }
}
