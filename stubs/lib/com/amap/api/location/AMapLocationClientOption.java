// Stand-in for com.amap.api.location.AMapLocationClientOption of the AMap location SDK (it needs the
// device's location hardware, an Android-only native library and AMap's servers), written from the
// app's calls.
package com.amap.api.location;

/**
 * Keeps only three settings; the SDK's option has more, such as the interval between fixes.
 */
public class AMapLocationClientOption {
    /** Hight_Accuracy: satellites and network; Battery_Saving: network only; Device_Sensors: satellites only. */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}
