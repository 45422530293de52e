/*
 * Single-method contract that turns raw payload bytes into a ParseResult; ParserChain implements
 * it.
 */
package com.cysalor.internal.parse;

public interface Parser {

    ParseResult parse(byte[] data);

}
