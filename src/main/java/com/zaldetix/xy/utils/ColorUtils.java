/*
 * Mixes two packed ARGB colours channel by channel.
 */
package com.zaldetix.xy.utils;

public class ColorUtils {

    /**
     * Interpolates between two colours.
     * 
     * @param fraction
     *        value between 0.0 and 1.0.
     * @param a
     *        One of the colours to interpolate between.
     * @param b
     *        One of the colours to interpolate between.
     * @return The interpolated colour.
     */
    public static int blend(float fraction, int a, int b) {
        int aA = (a >> 24) & 0xff;
        int aR = (a >> 16) & 0xff;
        int aG = (a >> 8) & 0xff;
        int aB = a & 0xff;

        int bA = (b >> 24) & 0xff;
        int bR = (b >> 16) & 0xff;
        int bG = (b >> 8) & 0xff;
        int bB = b & 0xff;

        // Each channel moves a fraction of the way from a to b, and the cast truncates toward
        // zero. Example: fraction 0.5 from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F, because 255
        // × 0.5 = 127.5 becomes 127.
        int rA = aA + (int) ((bA - aA) * fraction);
        int rR = aR + (int) ((bR - aR) * fraction);
        int rG = aG + (int) ((bG - aG) * fraction);
        int rB = aB + (int) ((bB - aB) * fraction);

        return (rA << 24) | (rR << 16) | (rG << 8) | rB;
    }
}
