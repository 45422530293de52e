/*
 * Receives calls from the VPAID creative's JavaScript and turns them into listener callbacks and
 * state changes on the owning VpaidWebView. Lifecycle events follow a sequence: AdLoaded asks the
 * creative to start and, if the ad has no end card, asks for its companions; AdStarted tracks
 * creativeView and asks for duration and volume. Change events carry no value, so they only
 * request fresh values by script, and the setters below forward what arrives. The WebView invokes
 * these methods on a background thread, not the UI thread.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.types.vast.VastParser;
import com.cysalor.internal.ads.types.vast.model.VastAdMedia;

final class VpaidJsBridge {

    final VpaidWebView owner;

    VpaidJsBridge(VpaidWebView vpaidWebViewReference) {
        owner = vpaidWebViewReference;
    }

    @JavascriptInterface
    public final void onLoad() {
        VpaidWebView.handleLoad(owner);
        VpaidWebView.handleLoadComplete(owner);
    }

    @JavascriptInterface
    public final void handshakeVersion(String javaScriptArg) {
    }

    @JavascriptInterface
    public final void adLog(String javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdSkippableState(boolean javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdWidth(int javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdHeight(int javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdRemainingTime(long javaScriptArg) {
        // Forwarded unchanged; the listener treats negative values as a signal to hide the
        // countdown.
        owner.listener.setAdRemainingTime(javaScriptArg);
    }

    @JavascriptInterface
    public final void setAdDuration(int javaScriptArg) {
        owner.listener.setAdDuration(javaScriptArg);
    }

    @JavascriptInterface
    public final void setAdVolume(int javaScriptArg) {
        // Volume reports before the ad has started fire neither mute nor unmute. Example: the
        // values 0, 0, 50 after start give onMuted twice, since zero is not checked against muted,
        // and then onUnmuted once.
        if (owner.adStarted) {
            // a volume of zero counts as mute, any later non-zero volume as unmute
            if (javaScriptArg == 0) {
                owner.listener.onMuted();
                owner.muted = true;
                return;
            }
            if (owner.muted) {
                owner.listener.onUnmuted();
                owner.muted = false;
            }
        }
    }

    @JavascriptInterface
    public final void setAdLinear(boolean javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdExpanded(boolean javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdIcons(boolean javaScriptArg) {
    }

    @JavascriptInterface
    public final void setAdCompanions(String javaScriptArg) {
        // Companions are parsed against the ad; only a result with a media URL becomes the end
        // card, and the listener is then told that the end card is ready.
        if (!TextUtils.isEmpty(javaScriptArg)) {
            VastAdMedia adMedia;
            if ((adMedia = VastParser.parseCompanions(owner.ad, javaScriptArg)) != null && adMedia.hasMediaUrl()) {
                owner.ad.setEndCard(adMedia);
                owner.listener.onAdReadyEndCard(owner.ad);
            }
        }
    }

    @JavascriptInterface
    public final void adClicked(String url, String viewId, boolean force_clicked) {
        VpaidWebView.handleClick(owner);
        String adClickThru = url == null ? owner.ad.getVideoClickThrough() : url;
        // handleClick always runs, but the click reaches the listener only when force_clicked is
        // true. The listener tracks the click itself.
        if (force_clicked) {
            owner.listener.onClick(adClickThru);
        }
    }

    @JavascriptInterface
    public final void adError(String javaScriptArg) {
        // The error is tracked and reported before the creative is stopped.
        owner.listener.onEvent("error", 1);
        owner.listener.onAdError();
        owner.stopAd();
    }

    @JavascriptInterface
    public final void eventReceived(String javaScriptEvent) {
        try {
            // Names outside VpaidEvent make valueOf throw IllegalArgumentException, and a null
            // name throws NullPointerException; the catch below absorbs both.
            VpaidEvent event = VpaidEvent.valueOf(javaScriptEvent);
            switch (event) {
                case AdUserClose: {
                    owner.listener.onEvent("closeLinear", 1);
                    owner.listener.onClose();
                    break;
                }
                case AdVolumeChange: {
                    // AdVolumeChange carries no level, so the volume is asked for by script.
                    owner.runScript("getAdVolume();");
                    break;
                }
                case AdImpression: {
                    owner.listener.onImpression();
                    break;
                }
                case AdVideoStart: {
                    owner.listener.onEvent("start", 1);
                    break;
                }
                case AdVideoFirstQuartile: {
                    owner.listener.onEvent("firstQuartile", 1);
                    break;
                }
                case AdVideoMidpoint: {
                    owner.listener.onEvent("midpoint", 1);
                    break;
                }
                case AdVideoThirdQuartile: {
                    owner.listener.onEvent("thirdQuartile", 1);
                    break;
                }
                case AdVideoComplete: {
                    owner.listener.onEvent("complete", 1);
                    owner.listener.onComplete();
                    break;
                }
                // A skip from the creative shares the completion path, so the ad ends exactly as
                // if it had played through.
                case AdSkipped: {
                    owner.listener.onEvent("skip", 1);
                    owner.listener.onComplete();
                    break;
                }
                case AdPaused: {
                    owner.listener.onAdPaused();
                    break;
                }
                case AdPlaying: {
                    owner.listener.onAdPlay();
                    break;
                }
                case AdDurationChange: {
                    // A new duration can shift the remaining time too, so both are requested.
                    owner.runScript("getAdDuration();");
                    owner.runScript("getAdRemainingTime();");
                    break;
                }
                case AdRemainingTimeChange: {
                    owner.runScript("getAdRemainingTime();");
                    break;
                }
                case AdUserAcceptInvitation: {
                    owner.listener.onEvent("acceptInvitationLinear", 1);
                    break;
                }
                case AdLoaded: {
                    // handleAdLoaded runs before startAd is requested; companions are fetched only
                    // while no end card is set, so an existing end card is kept.
                    VpaidWebView.handleAdLoaded(owner);
                    owner.runScript("vpaid.startAd();");
                    if (owner.ad.getEndCard() == null) {
                        owner.runScript("getAdCompanions();");
                    }
                    break;
                }
                case AdStarted: {
                    // creativeView is tracked only after the creative reports that it has started,
                    // and only then are duration and volume requested.
                    VpaidWebView.handleAdStarted(owner);
                    owner.listener.onEvent("creativeView", 1);
                    owner.runScript("getAdDuration();");
                    owner.runScript("getAdVolume();");
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // unknown event names are ignored
        }
    }
}
