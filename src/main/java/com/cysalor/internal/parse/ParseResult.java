package com.cysalor.internal.parse;

/**
 * Parsing result, such as {@link com.cysalor.internal.ads.Creative} or {@link EmptyParseResult}.
 *
 */

public interface ParseResult {
}
