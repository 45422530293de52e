/*
 * Runs an ordered array of codecs over one payload. It returns the first entity built, or an
 * EmptyParseResult when a codec recognises the data but cannot convert it. The result is null when
 * no codec decodes, converts or falls back.
 */
package com.cysalor.internal.parse;

import androidx.annotation.NonNull;

public final class ParserChain implements Parser {
    @NonNull
    private final Codec[] codecs;

    public ParserChain(@NonNull Codec[] codecs) {
        this.codecs = codecs;
    }

    @Override
    public final ParseResult parse(byte[] rawData) {
        ParseResult result = null;
        Object decoded = null;

        for (Codec parser : codecs) {
            if (decoded == null) {
                // decode with the first codec that succeeds, then reuse the decoded data for the rest.
                decoded = parser.decode(rawData);
            }
            // Codecs before the first successful decode take no further part, so array order sets
            // priority.
            if (decoded != null) {
                if (parser.accepts(decoded)) {
                    result = parser.toEntity(decoded);
                    if (result != null) {
                        break;
                    }
                }
                // Fallback is asked even after accepts fails or toEntity returns null, and a
                // non-null answer ends the loop.
                EmptyParseResult emptyCreative = parser.tryFallback(decoded);
                if (emptyCreative != null) {
                    result = emptyCreative;
                    break;
                }
            }
        }

        return result;
    }

}
