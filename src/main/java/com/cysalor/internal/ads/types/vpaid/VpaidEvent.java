package com.cysalor.internal.ads.types.vpaid;

/**
 * VPAID event names that the creative reports through vpaidNative.eventReceived.
 */
enum VpaidEvent {
    AdLoaded,
    AdStarted,
    AdImpression,
    AdVideoStart,
    AdVideoFirstQuartile,
    AdVideoMidpoint,
    AdVideoThirdQuartile,
    AdVideoComplete,
    AdSkipped,
    AdPaused,
    AdPlaying,
    AdVolumeChange,
    AdDurationChange,
    AdRemainingTimeChange,
    AdUserAcceptInvitation,
    AdUserClose
}
