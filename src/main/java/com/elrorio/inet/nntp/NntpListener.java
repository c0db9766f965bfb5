package com.elrorio.inet.nntp;

/**
 * Listener of the events of a <code>Nntp</code> client.
 */
public interface NntpListener {

    void connected(NntpConnectedEvent e);

    void disconnected(NntpDisconnectedEvent e);

    void articlePosted(NntpArticlePostedEvent e);

    void articleRetrieved(NntpArticleEvent e);

    void articleHeaderRetrieved(NntpArticleHeaderEvent e);

    /**
     * The count is the number of list entries read so far, not a total.
     */
    void progress(NntpProgressEvent e);
}
