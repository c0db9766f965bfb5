package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when a <code>Nntp</code> client has posted an article.
 */
public class NntpArticlePostedEvent extends EventObject {

    private NntpArticle article;

    public NntpArticlePostedEvent(Object source, NntpArticle article) {
        // EventObject throws IllegalArgumentException for a null source; the article may be null.
        super(source);
        this.article = article;
    }

    public NntpArticle getArticle() {
        return article;
    }
}
