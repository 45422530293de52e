package com.cysalor.internal.parse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.Creative;

/**
 * PD is the intermediate form built by decode. In ParserChain only the first codec whose decode
 * returns non-null decodes; every other codec's accepts, toEntity and tryFallback then see that
 * object, so accepts must reject foreign types before toEntity receives them.
 */
public interface Codec<PD> {

    /**
     * Basic checks if data format is suitable for tested content type or not.
     *
     * @param data any application-specific representation of ad payload.
     * @return payload is suitable for this parser or not.
     */
    boolean accepts(@NonNull final Object data);

    /**
     * Parses ad payload into application-specific intermediate structure.
     * Does not call {@link #accepts(Object)} check inside.
     *
     * @param data raw ad payload as returned by server response.
     * @return {@code null} if data can not be parsed. Parsed data object otherwise.
     */
    @Nullable
    PD decode(@NonNull final byte[] data);

    /**
     * Converts parsed ad payload into final campaign object.
     *
     * @param rawData parsed payload. Any implementation expected to correctly convert data even if it was after some other parsing attempts.
     * @return final campaign object or {@code null} if conversion fails.
     */
    @Nullable
    Creative toEntity(@NonNull final PD rawData);

    /**
     * Checks whether this parser recognises the payload but can not convert it.
     *
     * @param data parsed payload. Any implementation expected to correctly convert data even if it was after some other parsing attempts.
     * @return an empty result that stops further parsing, or {@code null} if no fallback is needed.
     */
    @Nullable
    EmptyParseResult tryFallback(@NonNull final Object data);
}
