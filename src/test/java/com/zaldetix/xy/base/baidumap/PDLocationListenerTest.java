package com.zaldetix.xy.base.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen that locates the user does it through PDLocationListener: a located fix is stored
 * in the shared LocationInfo (read into request headers and by the shop and map screens) before
 * the screen sees it; a failed fix is neither stored nor passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class PDLocationListenerTest {

    private final List<BDLocation> passedOn = new ArrayList<>();
    private final Object screen = new Object();
    private final PDLocationListener<Object> listener = new PDLocationListener<Object>(screen) {
        @Override
        public void onLocation(WeakReference<Object> activityRef, BDLocation location) {
            passedOn.add(location);
        }
    };

    @After
    public void clearLocationSetting() {
        System.clearProperty("stub.location");
    }

    /** Starts a client as MainActivity does, lets the device report once and stops it. */
    private void locateOnce() {
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        client.setLocOption(option);
        client.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device reports after a moment
        client.stop();
        client.unRegisterLocationListener(listener);
    }

    @Test
    public void locatedFixFillsLocationInfo() {
        System.setProperty("stub.location", "36.885,118.744,山东省,潍坊市,寿光市,农圣东街");
        locateOnce();

        LocationInfo info = LocationInfo.getInstance();
        assertEquals(36.885, info.latitude, 1e-9);
        assertEquals(118.744, info.longitude, 1e-9);
        assertNotNull(info.latLng);
        assertEquals(36.885, info.latLng.latitude, 1e-9);
        assertEquals(118.744, info.latLng.longitude, 1e-9);
        assertEquals("山东省", info.province);
        assertEquals("潍坊市", info.city);
        assertEquals("寿光市", info.district);
        assertEquals("农圣东街", info.street);
        assertEquals(1, passedOn.size());
    }

    @Test
    public void failedFixKeepsTheLastLocation() {
        System.setProperty("stub.location", "39.9834,116.3162,北京市,北京市,海淀区,中关村大街");
        locateOnce();
        System.setProperty("stub.location", "none");
        locateOnce();

        LocationInfo info = LocationInfo.getInstance();
        assertEquals(39.9834, info.latitude, 1e-9);
        assertEquals("海淀区", info.district);
        assertEquals(1, passedOn.size());
    }
}
