// Stand-in for com.amap.api.services.core.PoiItem of the AMap search SDK (its searches call AMap's
// remote service with a key, which cannot be reached here), written from the app's calls.
package com.amap.api.services.core;

/** A place: name (title), address (snippet), district, city and position. */
public final class PoiItem {
    private final String title, snippet, typeDes, adCode, adName, cityCode, cityName;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, String snippet, String typeDes, LatLonPoint latLonPoint, String adCode,
                   String adName, String cityCode, String cityName) {
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.latLonPoint = latLonPoint;
        this.adCode = adCode;
        this.adName = adName;
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The place's type, "大类;中类;小类". */
    public String getTypeDes() {
        return typeDes;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String toString() {
        return title;
    }
}
