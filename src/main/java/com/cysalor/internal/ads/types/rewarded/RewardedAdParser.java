/*
 * Recognises and builds rewarded VAST ads from a JSON response. accepts() admits a body only if it
 * is a success response whose adtype is "REWARDED" in any case and whose data.adm string is VAST
 * XML. parse() then fills the creative info, reads data.reward.name and data.reward.value, and
 * parses the VAST markup. It also resolves a wrapper when a tag URI is set, and returns null on
 * any missing field or failed step.
 */
package com.cysalor.internal.ads.types.rewarded;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.types.BaseAdParser;
import com.cysalor.internal.ads.types.vast.VastParser;
import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.parse.EmptyParseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser extends BaseAdParser {
    private static final String ADM_FIELD = "adm";
    private static final String REWARD_FIELD = "reward";
    private static final String NAME_FIELD = "name";
    private static final String VALUE_FIELD = "value";
    private static final String AD_TYPE_REWARDED = "REWARDED";

    @Override
    public boolean accepts(@NonNull final Object body) {
        if (!isSuccessResponse(body)) return false;

        final JSONObject jsonObject = (JSONObject) body;

        // optString with an empty default makes a missing adtype reject the body rather than
        // throw.
        if (!jsonObject.optString("adtype", "").equalsIgnoreCase(AD_TYPE_REWARDED))
            return false;

        try {
            return VastParser.isVastXml(jsonObject
                    .getJSONObject("data")
                    .getString(ADM_FIELD));
        } catch (Exception e) {
            // Invalid response value or incomplete data - bail
            return false;
        }
    }

    @Nullable
    @Override
    public EmptyParseResult tryFallback(@NonNull final Object body) {
        return null;
    }

    @Nullable
    public Creative parse(@NonNull final JSONObject body) {
        RewardedAdData rewardedAd = new RewardedAdData();
        fillCreativeInfo(rewardedAd, body);

        try {
            // The reward is read before the VAST markup. A response lacking data.reward.name, or
            // with a non-integer value, fails here with a JSONException and yields null even when
            // adm is valid.
            final JSONObject rewardObject = body.getJSONObject("data").getJSONObject(REWARD_FIELD);
            rewardedAd.setRewardName(rewardObject.getString(NAME_FIELD));
            rewardedAd.setRewardValue(rewardObject.getInt(VALUE_FIELD));

            final JSONObject dataObject = body.getJSONObject("data");
            if (!VastParser.parseVast(dataObject.getString(ADM_FIELD), rewardedAd)) {
                rewardedAd = null;
            } else if (!TextUtils.isEmpty(rewardedAd.getVastAdTagUri()) && !VastParser.resolveWrapper(rewardedAd)) {
                rewardedAd = null;
            }
        } catch (final JSONException e) {
            rewardedAd = null;
        }

        return rewardedAd;
    }

    @Override
    @Nullable
    public Creative toEntity(@NonNull final Object body) {
        return parse((JSONObject) body);
    }
}
