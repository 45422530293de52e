/*
 * Callbacks from the end-card web view to its owner: open a click payload, report a load error,
 * show a close button, or close.
 */
package com.cysalor.internal.ads.types.vast;

import com.cysalor.internal.ads.payload.AdPayload;

public interface AdEventListener {
	
	void onOpen(AdPayload payload);
	
	void onError();
	
	void showCloseButton();
	
	void close();
}
