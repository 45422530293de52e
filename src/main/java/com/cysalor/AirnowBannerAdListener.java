package com.cysalor;

/**
 * Listener for banner ad events.
 */
public interface AirnowBannerAdListener extends AirnowAdListener {

}
