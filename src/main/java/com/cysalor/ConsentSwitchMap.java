package com.cysalor;

/**
 * Maps each AirnowConsent ordinal to a fixed case number, 1 to 3; unmapped ordinals stay 0.
 */
final class ConsentSwitchMap {
    // case index for each AirnowConsent constant, used by switches over the enum
    static final int[] CASE_NUMBERS = new int[AirnowConsent.values().length];

    static {
        // Each entry has its own guard, so a NoSuchFieldError on one constant leaves the others
        // set.
        try {
            CASE_NUMBERS[AirnowConsent.ACCEPTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            CASE_NUMBERS[AirnowConsent.REJECTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            CASE_NUMBERS[AirnowConsent.NOCONSENT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
