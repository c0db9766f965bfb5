package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when a <code>Nntp</code> client has retrieved an article header.
 */
public class NntpArticleHeaderEvent extends EventObject {

    private NntpArticleHeader header;

    public NntpArticleHeaderEvent(Object source, NntpArticleHeader header) {
        // EventObject throws IllegalArgumentException for a null source; the header may be null.
        super(source);
        this.header = header;
    }

    public NntpArticleHeader getHeader() {
        return header;
    }
}
