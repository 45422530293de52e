/*
 * Lists VAST error categories, each carrying its numeric code as a string. VastParser passes code
 * to the ad's tracking events to select error tracker URLs. For example, unparseable markup sends
 * 100 and a wrapper chain that is too deep sends 302.
 */
package com.cysalor.internal.ads.types.vast;

import androidx.annotation.NonNull;

public enum VastError {
    /** general errors */
    VAST_XML_PARSING_ERROR("100"),
    VAST_SCHEMA_ERROR("101"),
    VAST_VERSION_NOT_SUPPORTED("102"),

    /** media errors */
    MEDIA_TRACKING_ERROR("200"),
    MEDIA_DIFFERENT_LINEARITY("201"),
    MEDIA_DIFFERENT_DURATION("202"),
    MEDIA_DIFFERENT_SIZE("203"),

    /** wrapper errors */
    WRAPPER_ERROR("300"),
    WRAPPER_TIMEOUT("301"),
    WRAPPER_LIMIT("302"),
    WRAPPER_NO_ADS("303"),

    /** linear errors */
    LINEAR_ERROR("400"),
    LINEAR_NOT_FOUND("401"),
    LINEAR_TIMEOUT("402"),
    LINEAR_UNSUPPORTED_TYPE("403"),
    LINEAR_UNSUPPORTED("405"),

    /** non-linear errors */
    NON_LINEAR_ERROR("500"),
    NON_LINEAR_DISPLAY_ERROR("501"),
    NON_LINEAR_RESOURCE_ERROR("502"),
    NON_LINEAR_NOT_FOUND("503"),

    /** companion ad errors */
    COMPANION_AD_ERROR("600"),
    COMPANION_AD_DISPLAY_ERROR("601"),
    COMPANION_AD_COMPANION_ERROR("602"),
    COMPANION_AD_RESOURCE_ERROR("603"),
    COMPANION_AD_UNSUPPORTED_TYPE("604"),

    /** undefined error */
    VAST_UNDEFINED_ERROR("900"),

    VPAID_ERROR("901");

    /**
     * A string, because it is passed directly to getErrorTrackers.
     */
    public final @NonNull String code;

    VastError(@NonNull String code) {
        this.code = code;
    }
}
