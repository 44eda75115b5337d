/*
 * Base for location callbacks: it screens each fix, saves good ones into the shared LocationInfo
 * singleton, then hands them to the subclass's onLocation along with a weak reference to the
 * owner. A missing fix, or one whose latitude or longitude is below 1, counts as a failure. A
 * toast chosen by the result of com.sina.weibo.sdk.a.c.a is shown, and the fix is dropped. The
 * toast appears at most once per listener instance, whichever branch raised it.
 */
package com.zaldetix.xy.base.baidumap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.widget.ToastHelper;

import java.lang.ref.WeakReference;

public abstract class PDLocationListener<T> implements BDLocationListener {

    /**
     * Weak so that a registered listener does not keep its owner alive; subclasses must expect
     * get() to return null.
     */
    final WeakReference<T> activityRef;

    /**
     * Shared by both failure branches, so only the first failure of this instance shows a toast;
     * it is never reset.
     */
    private boolean toastShown = false;

    public PDLocationListener(T activity) {
        toastShown = false;
        activityRef = new WeakReference<T>(activity);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || location.getLatitude() < 1 || location.getLongitude() < 1) {
            if (com.sina.weibo.sdk.a.c.a(PDApplication.getInstance())) {
                if (!toastShown) {
                    toastShown = true;
                    ToastHelper.getInstance().setText("定位失败，请允许2131165217GPS权限！").show();
                }
            } else {
                //定位失败，网络太差
                if (!toastShown) {
                    toastShown = true;
                    ToastHelper.getInstance().setText("定位失败，网络太差！").show();
                }
            }
            return;
        }

        // LocationInfo is written before onLocation, so the subclass already sees this fix there.
        // Any exception from these writes or from onLocation is swallowed.
        try {
            LocationInfo.getInstance().longitude = location.getLongitude();
            LocationInfo.getInstance().latitude = location.getLatitude();
            LocationInfo.getInstance().latLng = new LatLng(location.getLatitude(), location.getLongitude());
            LocationInfo.getInstance().province = location.getProvince();
            LocationInfo.getInstance().city = location.getCity();
            LocationInfo.getInstance().street = location.getStreet();
            LocationInfo.getInstance().district = location.getDistrict();
            onLocation(activityRef, location);
        } catch (Throwable tr) {
            // the activity may already be gone
        }
    }

    /**
     * Called only for fixes that passed the check, and always inside the try above.
     */
    public abstract void onLocation(WeakReference<T> activityRef, BDLocation location);
}
