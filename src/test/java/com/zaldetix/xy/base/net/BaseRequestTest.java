package com.zaldetix.xy.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.user.UserManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every job's request goes out through BaseRequest: the X-NONGYS header carries the user's token
 * and place as they are at sending time, the cache key keeps one request per url and parameters in
 * flight, and a forced refresh never shows the saved answer of an earlier user first.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Test
    public void headerCarriesCurrentTokenAndPlaceAndLeavesOutUnsetFields() throws Exception {
        // A device always has an ANDROID_ID; the app id in the header is made from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c0a9e7d2b4c33");
        UserManager.getInstance().setToken("tok-1");
        LocationInfo.getInstance().city = "郑州市";
        LocationInfo.getInstance().district = null;

        BaseRequest request = new BaseRequest("http://api.example/question/list");
        String header = request.getHeaders().get("X-NONGYS");
        assertTrue(header, ("&" + header + "&").contains("&token=tok-1&"));
        assertTrue(header, ("&" + header + "&").contains("&fr=android&"));
        assertTrue(header, ("&" + header + "&").contains("&city=" + URLEncoder.encode("郑州市", "UTF-8") + "&"));
        assertFalse(header, header.contains("district="));
        assertFalse(header, header.startsWith("?"));

        // The header is rebuilt on each send, so a new login is seen by a request made before it.
        UserManager.getInstance().setToken("tok-2");
        assertTrue(("&" + request.getHeaders().get("X-NONGYS") + "&").contains("&token=tok-2&"));
    }

    @Test
    public void cacheKeyFollowsUrlAndParameters() {
        BaseRequest first = new BaseRequest("http://api.example/question/list");
        first.addParam("rn", "15");
        BaseRequest same = new BaseRequest("http://api.example/question/list");
        same.addParam("rn", "15");
        same.addParam("skipped", null);
        BaseRequest nextPage = new BaseRequest("http://api.example/question/list");
        nextPage.addParam("rn", "15");
        nextPage.addParam("precreatetime", "1700000000");

        assertEquals(first.getCacheKey(), same.getCacheKey());
        assertNotEquals(first.getCacheKey(), nextPage.getCacheKey());
    }

    @Test
    public void forcedRefreshSavesTheAnswerWithoutShowingTheSavedOne() {
        BaseRequest request = new BaseRequest("http://api.example/question/androidrecmd");
        assertFalse(request.isUseCache());
        assertFalse(request.isSaveCache());

        request.setCacheEnabled(true);
        assertTrue(request.isUseCache());
        assertTrue(request.isSaveCache());

        request.setForceRefresh(true);
        assertFalse(request.isUseCache());
        assertTrue(request.isSaveCache());
    }
}
