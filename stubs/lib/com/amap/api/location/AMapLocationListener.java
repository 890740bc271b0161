// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (it needs the
// device's location hardware, an Android-only native library and AMap's servers), written from the
// app's calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
