package com.zaldetix.xy.check.ui;

/**
 * What the check search looks up: 1 pesticides (农药), 2 fertilizers (化肥). Set by the screen that
 * opens CheckSearchActivity and changed by its tabs.
 */
public class CheckSettings {
    public static final int MODE_NONGYAO = 1;
    public static final int MODE_HUAFEI = 2;

    public static int searchMode = MODE_NONGYAO;
}
