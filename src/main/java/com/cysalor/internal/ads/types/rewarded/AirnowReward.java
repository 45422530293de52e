/*
 * Immutable reward value built only through its two factories: failure() yields an unsuccessful
 * reward with the empty label and a zero amount, and success() yields a successful one carrying
 * the given label and amount.
 */
package com.cysalor.internal.ads.types.rewarded;

import androidx.annotation.NonNull;

public final class AirnowReward {
    public static final String NO_REWARD_LABEL = "";
    public static final int DEFAULT_REWARD_AMOUNT = 0;

    private final boolean successful;
    @NonNull private final String label;
    private final int amount;

    private AirnowReward(final boolean successful, @NonNull final String label, final int amount) {
        this.successful = successful;
        this.label = label;
        // A negative amount is clamped to zero, so success("coins", -5) stores 0 while
        // success("coins", 10) keeps 10.
        this.amount = (amount >= 0) ? amount : DEFAULT_REWARD_AMOUNT;
    }

    @NonNull
    public static AirnowReward failure() {
        return new AirnowReward(false, NO_REWARD_LABEL, DEFAULT_REWARD_AMOUNT);
    }

    @NonNull
    public static AirnowReward success(@NonNull final String label, final int amount) {
        return new AirnowReward(true, label, amount);
    }

    public final boolean isSuccessful() {
        return successful;
    }

    @NonNull
    public final String getLabel() {
        return label;
    }

    public final int getAmount() {
        return amount;
    }
}
