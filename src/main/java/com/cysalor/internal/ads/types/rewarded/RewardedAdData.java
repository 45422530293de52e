/*
 * VAST ad that also carries a reward name and value, which the parser in this package sets. They
 * come back as a successful AirnowReward, and a negative value comes out as zero through the
 * reward's clamp.
 */
package com.cysalor.internal.ads.types.rewarded;

import com.cysalor.internal.ads.types.vast.VastAd;

public class RewardedAdData extends VastAd {

    public static final int TYPE_ID = 8;

    private String mRewardName;
    private int mRewardValue;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends RewardedAdParser> getParser() {
        return null;
    }

    protected void setRewardName(final String name) {
        this.mRewardName = name;
    }

    protected void setRewardValue(final int value) {
        this.mRewardValue = value;
    }

    public AirnowReward getReward() {
        return AirnowReward.success(mRewardName, mRewardValue);
    }
}
