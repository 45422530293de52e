/*
 * Parses a JSON config string into fixed ad settings after turning XML entities back into plain
 * characters. Each key that is missing or JSON null gets a default instead. All fields are final
 * and set only here.
 */
package com.cysalor.internal.ads.types.vast.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VastAdConfig implements Serializable {

    private final String adType;
    public final boolean sdkRedirect;
    public final long clickableDelay;
    public final long closeDelay;
    public final String closeIconUrl;
    public final boolean showCloseButton;
    public final int endcardType;
    public final int iframeEnabled;
    public final String trackUrl;

    /**
     * The entities are replaced one after another with "&amp;" last, so a double-escaped
     * "&amp;lt;" ends up as "&lt;".
     */
    public VastAdConfig(String jsonConfig) throws JSONException {
        // Unescape XML entities before parsing the JSON
        jsonConfig = jsonConfig.replaceAll("&apos;", "'")
                .replaceAll("&quot;", "\"")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&");

        // Throws JSONException if the unescaped text is not a JSON object. A present value that
        // cannot be read as the needed type also throws instead of falling back to the default.
        JSONObject jsonObject = new JSONObject(jsonConfig);
        adType = jsonObject.isNull("adtype") ? null : jsonObject.getString("adtype");
        // Defaults to true. Only an explicit false turns it off, and the same holds for
        // showCloseButton.
        sdkRedirect = jsonObject.isNull("is_sdk_redirect") || jsonObject.getBoolean("is_sdk_redirect");
        // The cld value is stored as given (default 500). The cdd value in the next line is scaled
        // by 1000, so "cdd":3 gives 3000, while its default 1000 is not scaled.
        clickableDelay = jsonObject.isNull("cld") ? 500 : jsonObject.getLong("cld");
        closeDelay = jsonObject.isNull("cdd") ? 1000 : (jsonObject.getInt("cdd") * 1000L);
        showCloseButton = jsonObject.isNull("addClose") || jsonObject.getBoolean("addClose");
        closeIconUrl = jsonObject.isNull("cicon") ? null : jsonObject.getString("cicon");
        // Both this and iframeEnabled are ints defaulting to 0, not booleans.
        endcardType = jsonObject.isNull("istagEndcard") ? 0 : jsonObject.getInt("istagEndcard");
        iframeEnabled = jsonObject.isNull("enableIframe") ? 0 : jsonObject.getInt("enableIframe");
        trackUrl = jsonObject.isNull("track_url") ? null : jsonObject.getString("track_url");
    }
}
