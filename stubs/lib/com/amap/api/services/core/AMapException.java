// Stand-in for com.amap.api.services.core.AMapException of the AMap search SDK (its searches call
// AMap's remote service with a key, which cannot be reached here), written from the app's calls.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /**
     * Only a message is kept here; the SDK's exception also carries an error code.
     */
    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
