/*
 * VAST video creative produced by VastAdParser, identified by ad type id 2.
 */
package com.cysalor.internal.ads.types.vast;

public class VastVideoAd extends VastAd {
	public static final int TYPE_ID = 2;

	@Override
	public int getAdTypeId() {
		return TYPE_ID;
	}

	@Override
	public Class<? extends VastAdParser> getParser() {
		return null;
	}
}
