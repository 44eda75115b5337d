package com.zaldetix.xy;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host: lets android.widget.TabHost and its TabSpec run their own code on Robolectric, in place of
 * Robolectric's ShadowTabHost, which keeps the tabs in a list, puts no indicator into the
 * TabWidget and looks the TabWidget up through the activity only (so a tab host in a fragment's
 * view has none). Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }
}
