// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): how the client
// locates (GPS, coordinate type), whether a fix carries its address, and how often it repeats.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean isNeedAddress;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client locates once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
