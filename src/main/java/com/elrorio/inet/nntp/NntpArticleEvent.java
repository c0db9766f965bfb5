package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when a <code>Nntp</code> client has retrieved an article.
 */
public class NntpArticleEvent extends EventObject {

    private NntpArticle article;

    public NntpArticleEvent(Object source, NntpArticle article) {
        // EventObject throws IllegalArgumentException for a null source; the article may be null.
        super(source);
        this.article = article;
    }

    public NntpArticle getArticle() {
        return article;
    }
}
