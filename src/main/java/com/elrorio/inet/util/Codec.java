package com.elrorio.inet.util;

/**
 * A transfer encoding: turns bytes into text and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    /**
     * Declares Exception, so callers must handle any checked failure.
     */
    byte[] decode(char[] data) throws Exception;
}
