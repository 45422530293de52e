/*
 * Recognises ad responses that carry VAST markup and turns them into VastVideoAd creatives.
 * accepts requires a success response, an adtype of VAST in any letter case, and a data.adm string
 * that opens with a VAST element whose first child is an Ad. parse then fills the shared creative
 * fields, parses the markup into the ad and follows any wrapper chain until inline markup is
 * reached.
 */
package com.cysalor.internal.ads.types.vast;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.types.BaseAdParser;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.parse.EmptyParseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON ad response whose adtype is VAST into a VastVideoAd creative.
 */
public class VastAdParser extends BaseAdParser {
    private static final String VAST_TYPE = "VAST";
    private static final String ADM_KEY = "adm";

    @Override
    public boolean accepts(@NonNull Object obj) {
        if (!isSuccessResponse(obj)) return false;
        JSONObject json = (JSONObject) obj;
        if (!json.optString("adtype", "").equalsIgnoreCase(VAST_TYPE)) return false;
        try {
            JSONObject data = json.getJSONObject("data");
            // A missing key, a non-string adm or any parser exception rejects the response instead
            // of throwing.
            return VastParser.isVastXml(data.getString(ADM_KEY));
        } catch (Exception ignored) {
            return false;
        }
    }

    @Nullable
    @Override
    public EmptyParseResult tryFallback(@NonNull Object obj) {
        return null;
    }

    @Nullable
    public Creative parse(@NonNull JSONObject source) {
        VastVideoAd ad = new VastVideoAd();
        super.fillCreativeInfo(ad, source);
        try {
            JSONObject data = source.getJSONObject("data");
            // parseVast has already sent the matching error trackers when it returns false.
            if (!VastParser.parseVast(data.getString(ADM_KEY), ad)) return null;
            // A tag URI that is still set means the markup was a wrapper, so the ad is returned
            // only once resolveWrapper reaches inline markup.
            if (!TextUtils.isEmpty(ad.getVastAdTagUri()) && !VastParser.resolveWrapper(ad)) return null;
            return ad;
        } catch (JSONException exc) {
            return null;
        }
    }

    @Nullable
    @Override
    public Creative toEntity(@NonNull Object source) {
        return parse((JSONObject) source);
    }
}
