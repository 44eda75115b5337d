// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): a device that, a moment
// after it is started, reports its place to the registered listeners on the main looper, again
// every scan span (when it is 1000 ms or more) until stopped.
//
// The place comes from the system property stub.location, read at each fix:
//   stub.location=lat,lng,province,city,district,street   (default: a point in Beijing, below)
//   stub.location=none                                    (no fix: location off or denied)
// The address parts reach the listener only when the option asked for the address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    static final String DEFAULT_PLACE = "39.9834,116.3162,北京市,北京市,海淀区,中关村大街";
    private static final float GPS_RADIUS_M = 30f;
    private static final long FIRST_FIX_MS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = currentFix(option.isNeedAddress);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.postDelayed(locate, FIRST_FIX_MS);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locate);
    }

    private static BDLocation currentFix(boolean withAddress) {
        String setting = System.getProperty("stub.location", DEFAULT_PLACE).trim();
        String[] parts = setting.split(",", -1);
        try {
            if (!"none".equalsIgnoreCase(setting) && parts.length >= 2) {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (!withAddress) {
                    return new BDLocation(lat, lng, GPS_RADIUS_M, null, null, null, null);
                }
                return new BDLocation(lat, lng, GPS_RADIUS_M, part(parts, 2), part(parts, 3),
                        part(parts, 4), part(parts, 5));
            }
        } catch (NumberFormatException e) {
            // an unreadable setting is a failed fix
        }
        return new BDLocation(BDLocation.NO_VALUE, BDLocation.NO_VALUE, 0f, null, null, null, null);
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].trim().isEmpty() ? parts[i].trim() : null;
    }
}
