/*
 * Callbacks from a banner view: page finished loading, and a link clicked after a touch.
 */
package com.cysalor.internal.ads.types.banner;

import com.cysalor.internal.ads.payload.AdPayload;

public interface WebAdListener {
    void onAdReady();

    void onAdClick(AdPayload payload);
}
