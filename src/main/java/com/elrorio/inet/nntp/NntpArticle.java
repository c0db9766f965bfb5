package com.elrorio.inet.nntp;

import java.io.Serializable;

/**
 * A news article: its headers and body as read from or posted to the server.
 */
public class NntpArticle implements Serializable {

    private byte[] message;

    /**
     * The array is stored, not copied; null is accepted and returned as is.
     */
    public NntpArticle(byte[] message) {
        this.message = message;
    }

    /**
     * Returns the article, headers and body.
     */
    public byte[] getMessage() {
        return message;
    }
}
