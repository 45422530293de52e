/*
 * Recognises interstitial ad responses in the server's JSON and converts them into creatives.
 * accepts requires a JSON object with status 200, an adtype of DAU, DCM, DCC or OLAU in any letter
 * case, the message Success, and a data object. toEntity then casts the response, and parseAd
 * fills an InterstitialAd from it. Rejected responses get no fallback result.
 */
package com.cysalor.internal.ads.types.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.types.BaseAdParser;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.parse.EmptyParseResult;
import com.cysalor.internal.device.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class InterstitialAdParser extends BaseAdParser {
    private static final String KEY_ADD_CLOSE    = "addClose";
    private static final String KEY_CLOSE_ICON   = "cicon";
    private static final String KEY_API_URL      = "api_url";
    private static final String KEY_TAG          = "tag";
    private static final String KEY_IS_FULL_PAGE = "isFullpage";
    private static final String KEY_HEIGHT       = "height";
    private static final String KEY_WIDTH        = "width";
    private static final String KEY_CLICK_URL    = "click_url";
    private static final String KEY_IMPRESSION_URL  = "impurl";
    private static final String KEY_CLICK_BEACON    = "click_beacon";
    private static final String KEY_IMP_BEACON      = "imp_beacon";

    @Override
    public boolean accepts(@NonNull Object response) {
        if (!(response instanceof JSONObject))
            return false;

        JSONObject json = (JSONObject) response;
        // A missing status reads as 0 and fails this check.
        if (json.optInt("status", 0) != HttpURLConnection.HTTP_OK)
            return false;

        // A missing adtype reads as an empty string and matches none of the four.
        if ((!json.optString("adtype", "").equalsIgnoreCase("DAU")) &&
            (!json.optString("adtype", "").equalsIgnoreCase("DCM")) &&
            (!json.optString("adtype", "").equalsIgnoreCase("DCC")) &&
            (!json.optString("adtype", "").equalsIgnoreCase("OLAU")))
            return false;

        if (!json.optString("message", "").equalsIgnoreCase("Success"))
            return false;

        return (json.optJSONObject("data") != null);
    }

    @Nullable
    @Override
    public EmptyParseResult tryFallback(@NonNull Object response) {
        return null;
    }

    @Nullable
    public Creative parseAd(@NonNull final JSONObject responseJson) {
        // Common creative fields are filled before any JSON read that could abort the parse.
        InterstitialAd creative = new InterstitialAd();
        super.fillCreativeInfo(creative, responseJson);

        try {
            // Only the exact string OLAU produces a non-dialog ad; every other accepted type
            // becomes a dialog.
            creative.setDialog(!responseJson.getString("adtype").equals("OLAU"));
            JSONObject data = responseJson.getJSONObject("data");
            // Any nonzero isFullpage means full page; width and height then stay 0, and the
            // layouts fill the parent.
            creative.setFullPage(data.optInt(KEY_IS_FULL_PAGE, 0) != 0);
            if (!creative.isFullPage()) {
                creative.setHeight(data.optInt(KEY_HEIGHT, 0));
                creative.setWidth(data.optInt(KEY_WIDTH, 0));
            }
            // tag and data are required reads: if either is missing, a JSONException is thrown and
            // the whole parse returns null.
            creative.setContent(data.getString(KEY_TAG));
            creative.setApiUrl(data.optString(KEY_API_URL));
            // The close icon URL is read only when addClose is true; a missing icon gives an empty
            // URL, which prepare skips.
            creative.setNeedAddClose(data.optBoolean(KEY_ADD_CLOSE));
            if (creative.isNeedAddClose())
                creative.setCloseButtonUrl(data.optString(KEY_CLOSE_ICON, ""));
            creative.setApClickEvent(data.optString(KEY_CLICK_URL));
            creative.setApImpressionEvent(data.optString(KEY_IMPRESSION_URL));
            // A missing beacon array reaches XmlUtils as null, since optJSONArray returns null in
            // that case.
            creative.setThirdPartyClickEvents(XmlUtils.toStringArray(data.optJSONArray(KEY_CLICK_BEACON)));
            creative.setThirdPartyImpressionEvents(XmlUtils.toStringArray(data.optJSONArray(KEY_IMP_BEACON)));
        } catch (JSONException e) {
            return null;
        }
        return creative;
    }

    @Nullable
    @Override
    public Creative toEntity(@NonNull final Object response) {
        // Expects a response that accepts has already approved; any object other than a JSONObject
        // fails the cast.
        return this.parseAd((JSONObject) response);
    }
}
