// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK (it needs the
// device's location hardware, an Android-only native library and AMap's servers), written from the
// app's calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * The position comes from the Java system property {@code amap.location}, read when each result is
 * made: "lat,lng" (default {@value #DEFAULT_LOCATION}, in the stand-in server's Hangzhou area), or
 * "none" for no position, which answers errorCode {@value #ERROR_NO_POSITION}. The address (city,
 * citycode) is that of the nearest place of the stand-in place list within 50 km; it is given when
 * the option asks for one and the mode uses the network (not Device_Sensors, satellites only).
 * startLocation answers on the main looper: once with isOnceLocation, otherwise every 2 seconds
 * until stopLocation. Making a client needs the privacy terms agreed (updatePrivacyShow/Agree).
 */
public class AMapLocationClient {
    private static final String DEFAULT_LOCATION = "30.274084,120.155070";
    private static final int ERROR_NO_POSITION = 12;
    private static final long INTERVAL_MILLIS = 2000;
    private static final double ADDRESS_RANGE_METERS = 50000;
    private static volatile boolean privacyContains, privacyShown, privacyAgreed;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable locate = this::locate;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!(privacyContains && privacyShown && privacyAgreed)) {
            throw new Exception("privacy terms not agreed: call AMapLocationClient.updatePrivacyShow and updatePrivacyAgree first");
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        main.removeCallbacks(locate);
        main.post(locate);
    }

    public void stopLocation() {
        main.removeCallbacks(locate);
    }

    private void locate() {
        AMapLocation location = current();
        // The 2-second period is fixed here, whereas the SDK takes the interval from the option's
        // setInterval, whose default is also 2 seconds.
        if (!option.isOnceLocation()) main.postDelayed(locate, INTERVAL_MILLIS);
        for (AMapLocationListener listener : new ArrayList<>(listeners)) listener.onLocationChanged(location);
    }

    private AMapLocation current() {
        // The position is read from this system property on every fix instead of from location
        // hardware, so it can change between callbacks.
        String setting = System.getProperty("amap.location", DEFAULT_LOCATION).trim();
        if (setting.equals("none")) {
            return new AMapLocation(ERROR_NO_POSITION, "no position: amap.location is none", 0, 0, "", "");
        }
        String[] parts = setting.split(",");
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException notLatLng) {
            return new AMapLocation(ERROR_NO_POSITION, "no position: amap.location is not \"lat,lng\": " + setting, 0, 0, "", "");
        }
        boolean address = option.isNeedAddress() && option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors;
        PoiItem place = address ? StandInPlaces.nearest(latitude, longitude, ADDRESS_RANGE_METERS) : null;
        return new AMapLocation(0, "success", latitude, longitude,
                place == null ? "" : place.getCityName(), place == null ? "" : place.getCityCode());
    }
}
