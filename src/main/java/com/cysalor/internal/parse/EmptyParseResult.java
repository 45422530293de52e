package com.cysalor.internal.parse;

/**
 * A special class to indicate that matching codec was found but decoding failed.
 * This allows to mute fallback mechanism. Used only by {@link Codec} instances.
 *
 */

public final class EmptyParseResult implements ParseResult {
}
