// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (it needs the device's
// location hardware, an Android-only native library and AMap's servers), written from the app's calls.
package com.amap.api.location;

/** A position, or an error (errorCode != 0, with errorInfo). City fields are empty without an address. */
public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;
    private final String city, cityCode;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String city, String cityCode) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
