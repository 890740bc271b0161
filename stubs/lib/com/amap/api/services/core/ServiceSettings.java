// Stand-in for com.amap.api.services.core.ServiceSettings of the AMap search SDK (its searches call
// AMap's remote service with a key, which cannot be reached here), written from the app's calls.
package com.amap.api.services.core;

import android.content.Context;

/**
 * The privacy gate: searches may be made only after the app said its privacy policy contains and
 * showed AMap's terms (updatePrivacyShow(ctx, true, true)) and the user agreed (updatePrivacyAgree(ctx, true)).
 */
public final class ServiceSettings {
    private static volatile boolean contains, shown, agreed;

    private ServiceSettings() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        contains = isContains;
        shown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        agreed = isAgree;
    }

    /** Throws unless the privacy terms were shown and agreed to. */
    public static void checkPrivacy() throws AMapException {
        if (!(contains && shown && agreed)) {
            throw new AMapException("privacy terms not agreed: call ServiceSettings.updatePrivacyShow and updatePrivacyAgree first");
        }
    }
}
