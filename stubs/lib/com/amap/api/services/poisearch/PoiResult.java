// Stand-in for com.amap.api.services.poisearch.PoiResult of the AMap search SDK (its searches call
// AMap's remote service with a key, which cannot be reached here), written from the app's calls.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    /**
     * Only the page's places are kept; the SDK's PoiResult also gives the query and the page
     * count.
     */
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
