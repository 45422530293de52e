/*
 * GDPR consent states; AirnowSdk maps them to accept, noconsent and reject.
 */
package com.cysalor;

public enum AirnowConsent {
    ACCEPTED,
    NOCONSENT,
    REJECTED
}
