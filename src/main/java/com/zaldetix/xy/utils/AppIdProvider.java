/*
 * Produces one identifier string per installation and keeps it both in a static field and in a
 * private preferences file. A stored value always wins, and a new one is hashed from ANDROID_ID or
 * the IMEI, or is random as a last resort. A new value is written back before it is returned, so
 * later calls and later process starts give the same string.
 */
package com.zaldetix.xy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaldetix.xy.base.PDApplication;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class AppIdProvider {
    /**
     * Process-wide cache. Once it is set, getAppId returns it without reading preferences or
     * asking system services.
     */
    private static String deviceId = null;

    /**
     * Returns a device id derived from ANDROID_ID, or from the IMEI when ANDROID_ID is the
     * known broken value, falling back to a random UUID; the result is cached in preferences.<br>
     * <code>UUID.nameUUIDFromBytes(imei.getBytes())</code><br>
     */
    public static String getAppId() {
        if (null == deviceId && null == deviceId) {

            final String PREF_KEY_FILENAME = "gank_device_id.xml";
            final String PREF_KEY_NAME = "gank_device_id";
            SharedPreferences sp = PDApplication.getInstance().getSharedPreferences(
                    PREF_KEY_FILENAME, Context.MODE_PRIVATE);
            // A previously stored id is reused instead of being recomputed, so the value stays the
            // same across restarts even if the device sources would now give something else.
            String id = sp.getString(PREF_KEY_NAME, null);

            if (null != id) {
                deviceId = id;
            } else {
                String ANDROID_ID = Settings.Secure.getString(PDApplication.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                try {
                    if (!"9774d56d682e549c".equals(ANDROID_ID)) {
                        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps
                        // to the same UUID string.
                        deviceId = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString();

                    } else {
                        String imei = ((TelephonyManager) PDApplication.getInstance().getSystemService(
                                Context.TELEPHONY_SERVICE)).getDeviceId();

                        if (imei != null) {
                            deviceId = UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString();
                        } else {
                            // A random UUID stays stable only because the commit below persists
                            // it.
                            deviceId = UUID.randomUUID().toString();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this only wraps an exception that
                    // is not expected to occur.
                    throw new RuntimeException(e);
                }
                // commit writes synchronously, so the id is on disk before the method returns.
                sp.edit().putString(PREF_KEY_NAME, deviceId).commit();
            }

        }
        return deviceId;
    }
}
