// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK (its searches call
// AMap's remote service with a key, which cannot be reached here), written from the app's calls.
// It searches the small place list of com.amap.api.services.core.StandInPlaces instead.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * One page (up to 20 places) of the places that match the query:
 * <ul>
 * <li>keyword: contained in the name, address or type (ignoring case); blank matches all;</li>
 * <li>category: one of its "|"-separated parts is contained in the type (e.g. "便利店" or
 * "商务住宅"); blank matches all;</li>
 * <li>with a bound: within its radius of its centre (haversine), nearest first, any city;</li>
 * <li>without one, the city (a city name, citycode or adcode; blank means any): with cityLimit only
 * places in that city, otherwise that city's places first.</li>
 * </ul>
 * Searching needs the privacy terms agreed (ServiceSettings).
 */
public class PoiSearch {
    private static final int PAGE_SIZE = 20;

    public static class Query {
        private final String query, category, city;
        private boolean cityLimit;

        public Query(String query, String category) {
            this(query, category, null);
        }

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) throws AMapException {
        ServiceSettings.checkPrivacy();
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Results come synchronously from the fixed StandInPlaces list, and no network call is made.
     * The SDK's searchPOIAsyn and its search listener do not exist in this stub.
     */
    public PoiResult searchPOI() throws AMapException {
        ServiceSettings.checkPrivacy();
        boolean cityGiven = !isBlank(query.city);
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : StandInPlaces.all()) {
            if (!matchesKeyword(place) || !matchesCategory(place)) continue;
            if (bound != null ? distance(place) > bound.radiusInMeters : query.cityLimit && cityGiven && !inCity(place)) continue;
            found.add(place);
        }
        if (bound != null) {
            found.sort(Comparator.comparingDouble(this::distance));
        } else if (cityGiven) {
            found.sort(Comparator.comparing(place -> !inCity(place)));
        }
        return new PoiResult(new ArrayList<>(found.subList(0, Math.min(PAGE_SIZE, found.size()))));
    }

    private boolean matchesKeyword(PoiItem place) {
        if (isBlank(query.query)) return true;
        String keyword = query.query.trim().toLowerCase(Locale.ROOT);
        return place.getTitle().toLowerCase(Locale.ROOT).contains(keyword)
                || place.getSnippet().toLowerCase(Locale.ROOT).contains(keyword)
                || place.getTypeDes().toLowerCase(Locale.ROOT).contains(keyword);
    }

    private boolean matchesCategory(PoiItem place) {
        if (isBlank(query.category)) return true;
        for (String part : query.category.split("\\|")) {
            if (!part.trim().isEmpty() && place.getTypeDes().contains(part.trim())) return true;
        }
        return false;
    }

    /** The city as a name (with or without 市), a citycode, a city adcode (xxxx00) or a district adcode. */
    private boolean inCity(PoiItem place) {
        String city = query.city.trim();
        if (city.equals(place.getCityName()) || (city + "市").equals(place.getCityName())) return true;
        if (city.equals(place.getCityCode()) || city.equals(place.getAdCode())) return true;
        return city.length() == 6 && city.endsWith("00") && place.getAdCode().startsWith(city.substring(0, 4));
    }

    private double distance(PoiItem place) {
        return StandInPlaces.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
