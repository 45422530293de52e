/*
 * Hosts a VPAID creative in a WebView. The constructor builds an HTML page from a Base64 template
 * with the creative URL and screen size filled in, loads it, and exposes a bridge named
 * vpaidNative to its script. Every native-to-page call goes through runScript, which posts each
 * script to the view's queue so scripts run in call order. The static handle methods set the
 * shared volatile flags. getAdRemainingTime reads those flags to either ask the page for the
 * remaining time or count down a per-phase timeout that ends in listener.onTimeout.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.cysalor.internal.ads.types.vast.VastAd;
import com.cysalor.internal.ui.SafeWebView;
import com.cysalor.internal.device.DeviceInfo;
import com.cysalor.internal.device.ViewUtils;

/**
 * WebView that hosts a VPAID ad and reports its events to a {@link VpaidListener}
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class VpaidWebView extends SafeWebView {

    /**
     * Checks if page is loaded
     */
    volatile boolean pageLoaded;

    /**
     * If ad already started playback
     */
    volatile boolean adStarted = false;
    /**
     * If ad remaining time available
     */
    volatile boolean remainingTimeReady = false;
    /**
     * If ad loaded and ad time available
     */
    volatile boolean adLoaded = false;
    /**
     * If the creative last reported a volume of zero
     */
    volatile boolean muted = false;

    /**
     * Receives the ad events
     */
    final VpaidListener listener;

    // Supplies the creative URL used to build the page and the VPAID parameters passed on in
    // initAd.
    final VastAd ad;


    public VpaidWebView(Context context, VastAd ad, VpaidListener vastListener) {
        super(context);
        // The URL is checked before any view setup, so construction fails at once with a clear
        // message instead of partway through configuring the view.
        if (ad.getVideoWebUrl() == null)
            throw new NullPointerException("Url can not be null");
        pageLoaded = false;
        this.ad = ad;
        this.listener = vastListener;
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setBackgroundColor(Color.BLACK);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Lets the creative start media without a tap; guarded because this setting exists only
        // from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Both file-URL settings exist only from API 16, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        setWebChromeClient(new FullscreenChromeClient(this));
        setWebViewClient(new AdWebViewClient(this));
        // Remote debugging of the page is switched on only for debuggable app builds, and only
        // from API 19, where the static switch exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        // Registered before the page is loaded so that the page's script can reach the bridge as
        // window.vpaidNative.
        addJavascriptInterface(new VpaidJsBridge(this), "vpaidNative");
        String adTag = ad.getVideoWebUrl();
        // The page template is stored Base64-encoded and carries three placeholders, which the
        // next lines fill.
        String html = ViewUtils.decodeBase64String("PCFET0NUWVBFIGh0bWw+PGh0bWw+PGhlYWQ+PG1ldGEgaHR0cC1lcXVpdj0nQ29udGVudC1UeXBlJyBjb250ZW50PSd0ZXh0L2h0bWw7IGNoYXJzZXQ9dXRmLTgnPjxtZXRhIGh0dHAtZXF1aXY9J1gtVUEtQ29tcGF0aWJsZScgY29udGVudD0nSUU9ZWRnZSxjaHJvbWU9MSc+PG1ldGEgbmFtZT0ndmlld3BvcnQnIGNvbnRlbnQ9J3dpZHRoPWRldmljZS13aWR0aCxtaW5pbXVtLXNjYWxlPTEsbWF4aW11bS1zY2FsZT0xLGluaXRpYWwtc2NhbGU9MSx1c2VyLXNjYWxhYmxlPW5vJz48c2NyaXB0IHR5cGU9J3RleHQvamF2YXNjcmlwdCcgc3JjPSdbTUVESUFfRklMRV9VUkxdJyA+PC9zY3JpcHQ+PC9oZWFkPjxib2R5IHN0eWxlPSdtYXJnaW46MCc+PGRpdiBpZD0ndmlkZW9TbG90Jz48dmlkZW8gaWQ9J3ZpZGVvSWQnIHdlYmtpdC1wbGF5c2lubGluZSBwbGF5c2lubGluZSBzdHlsZT0nd2lkdGg6MTAwJTsgaGVpZ2h0OjEwMCU7Jz48L3ZpZGVvPjwvZGl2PjxzY3JpcHQgdHlwZT0ndGV4dC9qYXZhc2NyaXB0Jz52YXIgdnBhaWQsIHdpZHRoLCBoZWlnaHQsIG9FbnZWYXJzID0ge307ZnVuY3Rpb24gc3Vic2NyaWJlVnBhaWQoKXt2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZExvYWRlZCIpfSwiQWRMb2FkZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFNraXBwZWQiKX0sIkFkU2tpcHBlZCIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkU3RhcnRlZCIpfSwiQWRTdGFydGVkIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRTdG9wcGVkIil9LCJBZFN0b3BwZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZExpbmVhckNoYW5nZSIpfSwiQWRMaW5lYXJDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZEV4cGFuZGVkQ2hhbmdlIil9LCJBZEV4cGFuZGVkQ2hhbmdlIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRSZW1haW5pbmdUaW1lQ2hhbmdlIil9LCJBZFJlbWFpbmluZ1RpbWVDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZvbHVtZUNoYW5nZSIpfSwiQWRWb2x1bWVDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZEltcHJlc3Npb24iKX0sIkFkSW1wcmVzc2lvbiIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkVmlkZW9TdGFydCIpfSwiQWRWaWRlb1N0YXJ0IiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRWaWRlb0ZpcnN0UXVhcnRpbGUiKX0sIkFkVmlkZW9GaXJzdFF1YXJ0aWxlIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRWaWRlb01pZHBvaW50Iil9LCJBZFZpZGVvTWlkcG9pbnQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZpZGVvVGhpcmRRdWFydGlsZSIpfSwiQWRWaWRlb1RoaXJkUXVhcnRpbGUiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZpZGVvQ29tcGxldGUiKX0sIkFkVmlkZW9Db21wbGV0ZSIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkVXNlckFjY2VwdEludml0YXRpb24iKX0sIkFkVXNlckFjY2VwdEludml0YXRpb24iKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFVzZXJNaW5pbWl6ZSIpfSwiQWRVc2VyTWluaW1pemUiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFVzZXJDbG9zZSIpfSwiQWRVc2VyQ2xvc2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFBhdXNlZCIpfSwiQWRQYXVzZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFBsYXlpbmciKX0sIkFkUGxheWluZyIpLHZwYWlkLnN1YnNjcmliZShhZENsaWNrZWQsIkFkQ2xpY2tUaHJ1IiksdnBhaWQuc3Vic2NyaWJlKGFkTG9nLCJBZExvZyIpLHZwYWlkLnN1YnNjcmliZShhZEVycm9yLCJBZEVycm9yIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWREdXJhdGlvbkNoYW5nZSIpfSwiQWREdXJhdGlvbkNoYW5nZSIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkU2tpcHBhYmxlU3RhdGVDaGFuZ2UiKX0sIkFkU2tpcHBhYmxlU3RhdGVDaGFuZ2UiKX1mdW5jdGlvbiBhZENsaWNrZWQoZSl7aWYoIWUpe2NvbnNvbGUubG9nKCJBZCBjbGlja2VkIGV2ZW50OiAiK2UudG9TdHJpbmcoKSk7dmFyIGk9ZS5kYXRhLnBsYXllckhhbmRsZXMsZD1lLmRhdGEudXJsLGE9ZS5kYXRhLmlkO3ZwYWlkTmF0aXZlLmFkQ2xpY2tlZChkLGEsaSl9fWZ1bmN0aW9uIGFkQ2xpY2tlZChlLGksZCl7Y29uc29sZS5sb2coIkFkIGNsaWNrZWQiKSx2cGFpZE5hdGl2ZS5hZENsaWNrZWQoZSxpLGQpfWZ1bmN0aW9uIGFkTG9nKGUpe3ZwYWlkTmF0aXZlLmFkTG9nKGUpfWZ1bmN0aW9uIGFkRXJyb3IoZSl7dnBhaWROYXRpdmUuYWRFcnJvcihlKX1mdW5jdGlvbiBoYW5kc2hha2VWZXJzaW9uKCl7dnBhaWROYXRpdmUuaGFuZHNoYWtlVmVyc2lvbih2cGFpZC5oYW5kc2hha2VWZXJzaW9uKCIyLjAiKSl9ZnVuY3Rpb24gZ2V0QWRIZWlnaHQoKXt2cGFpZE5hdGl2ZS5zZXRBZEhlaWdodCh2cGFpZC5nZXRBZEhlaWdodCgpKX1mdW5jdGlvbiBnZXRBZExpbmVhcigpe3ZwYWlkTmF0aXZlLnNldEFkTGluZWFyKHZwYWlkLmdldEFkTGluZWFyKCkpfWZ1bmN0aW9uIGdldEFkV2lkdGgoKXt2cGFpZE5hdGl2ZS5zZXRBZFdpZHRoKHZwYWlkLmdldEFkV2lkdGgoKSl9ZnVuY3Rpb24gZ2V0QWRJY29ucygpe3ZwYWlkTmF0aXZlLnNldEFkSWNvbnModnBhaWQuZ2V0QWRJY29ucygpKX1mdW5jdGlvbiBnZXRBZFNraXBwYWJsZVN0YXRlKCl7dnBhaWROYXRpdmUuc2V0QWRTa2lwcGFibGVTdGF0ZSh2cGFpZC5nZXRBZFNraXBwYWJsZVN0YXRlKCkpfWZ1bmN0aW9uIGdldEFkUmVtYWluaW5nVGltZSgpe3ZwYWlkTmF0aXZlLnNldEFkUmVtYWluaW5nVGltZSh2cGFpZC5nZXRBZFJlbWFpbmluZ1RpbWUoKSl9ZnVuY3Rpb24gZ2V0QWREdXJhdGlvbigpe3ZwYWlkTmF0aXZlLnNldEFkRHVyYXRpb24odnBhaWQuZ2V0QWREdXJhdGlvbigpKX1mdW5jdGlvbiBnZXRBZFZvbHVtZSgpe3ZwYWlkTmF0aXZlLnNldEFkVm9sdW1lKHZwYWlkLmdldEFkVm9sdW1lKCkpfWZ1bmN0aW9uIGdldEFkQ29tcGFuaW9ucygpe3ZwYWlkTmF0aXZlLnNldEFkQ29tcGFuaW9ucyh2cGFpZC5nZXRBZENvbXBhbmlvbnMoKSl9ZnVuY3Rpb24gZ2V0QWRFeHBhbmRlZCgpe3ZwYWlkTmF0aXZlLnNldEFkRXhwYW5kZWQodnBhaWQuZ2V0QWRFeHBhbmRlZCgpKX1kb2N1bWVudC5hZGRFdmVudExpc3RlbmVyKCJET01Db250ZW50TG9hZGVkIiwgZnVuY3Rpb24oKXt3aW5kb3cudnBhaWQ9Z2V0VlBBSURBZCgpOyBzdWJzY3JpYmVWcGFpZCgpOyB3aW5kb3cudnBhaWROYXRpdmUub25Mb2FkKCk7fSk7d2lkdGg9W1dJRFRIXTsgaGVpZ2h0PVtIRUlHSFRdO29FbnZWYXJzWyJzbG90Il0gPSB3aW5kb3cuZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoInZpZGVvU2xvdCIpO29FbnZWYXJzWyJ2aWRlb1Nsb3QiXSA9IHdpbmRvdy5kb2N1bWVudC5nZXRFbGVtZW50QnlJZCgidmlkZW9JZCIpOzwvc2NyaXB0PjwvYm9keT48L2h0bWw+");
        // String.replace substitutes every occurrence of the placeholder, not just the first.
        html = html.replace("[MEDIA_FILE_URL]", adTag);
        // Width and height come from the screen in dp, not from this view's own size, so they are
        // fixed at construction.
        html = html.replace("[WIDTH]", String.valueOf(DeviceInfo.getScreenWidthDp(getContext())));
        html = html.replace("[HEIGHT]", String.valueOf(DeviceInfo.getScreenHeightDp(getContext())));
        // With a null base URL the page loads under about:blank. The creative itself comes from
        // the URL substituted above.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    // ===== Run scripts

    final void runScript(final String script) {
        // Scripts are posted rather than run directly, so callers on any thread can use this
        // method and scripts run in the order they were posted. From API 19 evaluateJavascript is
        // used; older versions fall back to a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            post(new Runnable() {
                @Override
                public void run() {
                    // Skips the script if the view was destroyed between posting and running.
                    if (!isDestroyed())
                        evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                // result is not used
                            }
                        });
                }
            });
        else
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed())
                        loadUrl("javascript:".concat(String.valueOf(script)));
                }
            });
    }

    /**
     * Runs the VPAID handshake and initialises the ad with its parameters
     */
    void initAd() {
        // Both scripts are posted in order, so the version handshake always runs in the page
        // before initAd.
        runScript("handshakeVersion();");
        // Arguments follow the VPAID initAd order: width, height, view mode 'normal', desired
        // bitrate 0, creative data and environment variables. width, height and oEnvVars are names
        // the loaded page must define. The creative data sits in a single-quoted JS literal, hence
        // the escaping. A null parameter value becomes the text null through String.valueOf.
        runScript("vpaid.initAd(width, height, 'normal', 0, '" + escapeJsString(String.valueOf(ad.getVpaidParams())) + "', oEnvVars);");
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\'') sb.append("\\'");
            else if (c == '"') sb.append("\\\"");
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029)
                sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }


    // ===== Timeouttimers
    private int playTimeout = 10;
    // Along with playTimeout and startTimeout, sets how many getAdRemainingTime calls each phase
    // may make without a remaining time before onTimeout fires. None of the three is reset by the
    // code here.
    private int loadTimeout = 10;
    private int startTimeout = 10;

    boolean stopped = false;

    // ===== Listener actions

    /** The page and its script are in: from now on a navigation is a click */
    static void handleLoad(VpaidWebView owner) {
        owner.pageLoaded = true;
    }

    static void handleLoadComplete(VpaidWebView owner) {
        // Starts the VPAID handshake and initialisation in the page, both as posted scripts.
        owner.initAd();
    }

    static void handleAdLoaded(VpaidWebView owner) {
        // Moves getAdRemainingTime from counting loadTimeout to counting startTimeout.
        owner.adLoaded = true;
    }

    /** Remaining time can be asked for once the ad plays */
    static void handleAdStarted(VpaidWebView owner) {
        owner.adStarted = true;
        // From here on, getAdRemainingTime queries the page instead of counting down a timeout.
        owner.remainingTimeReady = true;
    }

    /** A click the creative reports counts even before its page said it loaded */
    static void handleClick(VpaidWebView owner) {
        owner.pageLoaded = true;
    }


    protected final void stopAd() {
        // Posted like every other script, so it runs after any scripts queued before it.
        runScript("vpaid.stopAd();");
    }

    // Either asks the page for the remaining time or charges one tick to the current phase. The
    // phases are: not loaded, loaded but not started, and started.
    protected void getAdRemainingTime() {
        if (remainingTimeReady)
            runScript("getAdRemainingTime();");
        else if (!adLoaded) {
            loadTimeout--;
            // The counter starts at 10, so the eleventh call without handleAdLoaded drops it to -1
            // and fires onTimeout. Because the counter keeps falling, every later call in this
            // phase fires onTimeout again.
            if (loadTimeout < 0) {
                listener.onTimeout();
            }
        } else if (!adStarted) {
            startTimeout--;
            // Uses the same countdown for the wait between handleAdLoaded and handleAdStarted. Its
            // counter is separate, so ticks spent in the load phase don't use it up.
            if (startTimeout < 0) {
                listener.onTimeout();
            }

        } else {
            playTimeout--;
            // Counts down playTimeout by the same rule: the eleventh call in this phase fires
            // onTimeout, and so does every call after it.
            if (playTimeout < 0) {
                listener.onTimeout();
            }

        }

    }




}
