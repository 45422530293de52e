/*
 * Parses banner responses. accepts checks the response envelope, requires adtype BAU or ABU, and
 * requires data.istag of 1 or 3 with a non-empty data.tag. toEntity then builds a BannerAd through
 * createAd and fillAd. Timing and size values missing from the JSON fall back to the defaults
 * declared here. Close-button handling is turned off when the banner would refresh no later than
 * it becomes closable. tryFallback always returns null.
 */
package com.cysalor.internal.ads.types.banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.types.BaseAdParser;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.parse.EmptyParseResult;
import com.cysalor.internal.device.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class BannerAdParser extends BaseAdParser {


    /**
     * accepts matches these codes ignoring case, while BannerAd compares its type to ABU_TYPE
     * exactly, so a lowercase abu banner is accepted but uses the inline event codes.
     */
    protected static final String BAU_TYPE = "BAU";

    protected static final String ABU_TYPE = "ABU";

    /**
     * refreshtime, crt and clkt are read from the top-level object and every other key from the
     * nested data object; crt feeds closeRefreshTime and clkt feeds clickRefreshTime.
     */
    private static final String REFRESH_TIME_KEY = "refreshtime";
    private static final String CREATIVE_REFRESH_KEY = "crt";
    private static final String CLICK_REFRESH_KEY = "clkt";
    private static final String URL_KEY = "url";
    private static final String TAG_KEY = "tag";
    private static final String IS_TAG_KEY = "istag";

    private static final String WIDTH_KEY = "width";

    private static final String HEIGHT_KEY = "height";
    private static final String API_URL_KEY = "api_url";
    private static final String TRACK_URL_KEY = "track_url";
    private static final String CLICK_URL_KEY = "click_url";
    private static final String IMP_URL_KEY = "imp_url";
    private static final String CLICK_BEACON_KEY = "click_beacon";
    private static final String IMP_BEACON_KEY = "imp_beacon";
    private static final String CLICKABLE_DELAY_KEY = "cld";
    private static final String ADD_CLOSE_KEY = "addClose";
    private static final String CLOSABLE_DELAY_KEY = "cdd";
    private static final String CLOSE_ICON_KEY = "cicon";

    /**
     * All defaults are in seconds except the clickable delay in milliseconds; width and height
     * default to 320 by 50.
     */
    private static final int DEFAULT_REFRESH_SECONDS = 30;
    private static final int DEFAULT_CLICK_REFRESH_SECONDS = 45;
    private static final int DEFAULT_CLOSE_REFRESH_SECONDS = 43;
    private static final int DEFAULT_CLOSABLE_DELAY_SECONDS = 3;

    private static final long DEFAULT_CLICKABLE_DELAY_MILLS = 500L;

    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 50;

    @Nullable
    @Override
    public JSONObject parseJson(@NonNull byte[] data) {
        try {
            return new JSONObject(new String(data));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean accepts(@NonNull Object obj) {
        if (!(obj instanceof JSONObject)) {
            return false;
        }
        JSONObject in = (JSONObject) obj;
        try {
            // Stricter than isSuccessResponse because an empty data object is also rejected here.
            if (!isValidEnvelope(in)) {
                return false;
            }
            final String type = in.optString("adtype", "");
            if (!(type.equalsIgnoreCase(BAU_TYPE)
                    || type.equalsIgnoreCase(ABU_TYPE))) {
                return false;
            }
            JSONObject data = in.optJSONObject(DATA_KEY);
            assert data != null;
            int isTag;
            // Only istag 1 or 3 together with a non-empty tag passes. A missing istag (read as 0),
            // istag 2, or istag 1 with an empty tag all return false. createAd later stores istag
            // as the tag type.
            if ((isTag = data.optInt(IS_TAG_KEY, 0)) == 1 || isTag == 3) {
                if (!data.optString(TAG_KEY, "").isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @Nullable
    public EmptyParseResult tryFallback(@NonNull Object obj) {
        return null;
    }

    @Nullable
    public Creative createAd(@NonNull JSONObject in) {
        // The caller must already have passed accepts. Java assertions are off unless enabled, so
        // a response without a data object makes the next line throw NullPointerException.
        BannerAd ad = new BannerAd();
        fillAd(ad, in);
        JSONObject data = in.optJSONObject(DATA_KEY);
        assert data != null;
        ad.setTag(data.optString(TAG_KEY));
        ad.setTagType(data.optInt(IS_TAG_KEY));
        return ad;
    }

    public boolean isValidEnvelope(JSONObject obj) {
        if (obj.optInt(STATUS_KEY, 0) != HttpURLConnection.HTTP_OK) return false;
        if (!obj.optString(MESSAGE_KEY, "").equalsIgnoreCase("Success")) return false;
        JSONObject data = obj.optJSONObject(DATA_KEY);
        if (data == null) return false;
        if (data.length() == 0) return false;
        return true;
    }

    protected void fillAd(BannerAd ad, JSONObject in) {
        super.fillCreativeInfo(ad, in);
        ad.setType(in.optString(ADTYPE_KEY, ""));
        ad.setRefreshTime(in.optInt(REFRESH_TIME_KEY, DEFAULT_REFRESH_SECONDS));
        ad.setClickRefreshTime(in.optInt(CLICK_REFRESH_KEY, DEFAULT_CLICK_REFRESH_SECONDS));
        ad.setCloseRefreshTime(in.optInt(CREATIVE_REFRESH_KEY, DEFAULT_CLOSE_REFRESH_SECONDS));

        JSONObject data = in.optJSONObject(DATA_KEY);
        assert data != null;
        ad.setUrl(data.optString(URL_KEY, ""));
        ad.setClosableDelay(data.optInt(CLOSABLE_DELAY_KEY, DEFAULT_CLOSABLE_DELAY_SECONDS));
        // addClose defaults to true, so a close button is kept unless the response sets addClose
        // to false or the refresh rule below clears it.
        ad.setNeedAddCloseButton(data.optBoolean(ADD_CLOSE_KEY, true));

        // A refresh at or before the closable delay makes the button pointless. For example,
        // refreshtime 3 and cdd 3 give 3 <= 3 and the button is dropped, while the defaults 30 and
        // 3 keep it.
        if (ad.getRefreshTime() <= ad.getClosableDelay()) {
            ad.setNeedAddCloseButton(false);
        }
        if (ad.isNeedAddCloseButton()) {
            // The icon URL is stored only when a button is wanted; an empty icon makes prepare
            // succeed without downloading anything.
            ad.setCloseButtonUrl(data.optString(CLOSE_ICON_KEY, ""));
        }
        ad.setWidth(data.optInt(WIDTH_KEY, DEFAULT_WIDTH));
        ad.setHeight(data.optInt(HEIGHT_KEY, DEFAULT_HEIGHT));
        ad.setApiUrl(resolveApiUrl(data));
        ad.setApClickEvent(data.optString(CLICK_URL_KEY));
        ad.setApImpressionEvent(data.optString(IMP_URL_KEY));
        ad.setThirdPartyClickEvents(XmlUtils.toStringArray(data.optJSONArray(CLICK_BEACON_KEY)));
        ad.setThirdPartyImpressionEvents(XmlUtils.toStringArray(data.optJSONArray(IMP_BEACON_KEY)));
        ad.setClickableDelayMills(data.optLong(CLICKABLE_DELAY_KEY, DEFAULT_CLICKABLE_DELAY_MILLS));
    }

    /**
     * api_url takes precedence over track_url. With neither present, an empty string is returned
     * and every event built from the template becomes null.
     */
    private String resolveApiUrl(JSONObject in) {
        if (!in.optString(API_URL_KEY, "").isEmpty()) {
            return in.optString(API_URL_KEY, "");
        } else if (!in.optString(TRACK_URL_KEY, "").isEmpty()) {
            return in.optString(TRACK_URL_KEY, "");
        } else {
            return "";
        }
    }

    @Override
    @Nullable
    public Creative toEntity(@NonNull Object in) {
        // The cast relies on accepts having approved a JSONObject.
        return createAd((JSONObject) in);
    }

    @Nullable
    @Override
    public Object decode(@NonNull byte[] data) {
        return parseJson(data);
    }
}
