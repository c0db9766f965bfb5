/*
 * Checks how NntpNewsgroup reads a LIST line and a GROUP response, whose numbers come in different
 * orders. It also checks how NntpArticleHeader picks header values out of raw header bytes.
 */
package com.elrorio.inet.nntp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** What Nntp reads from LIST, GROUP and HEAD responses. */
class NntpNewsgroupTest {

    @Test
    void readsListLinesAndGroupResponses() {
        // In a LIST line the higher number comes first, so 3002322 is the last article and 3000234
        // the first.
        NntpNewsgroup listed = new NntpNewsgroup("misc.test 3002322 3000234 y");
        assertEquals("misc.test", listed.getName());
        assertEquals(3000234, listed.getFirst());
        assertEquals(3002322, listed.getLast());

        // With the second argument true, the line is read as count, first, last and name.
        NntpNewsgroup selected = new NntpNewsgroup("1234 3000234 3002322 misc.test", true);
        assertEquals("misc.test", selected.getName());
        assertEquals(3000234, selected.getFirst());
        assertEquals(3002322, selected.getLast());
    }

    @Test
    void readsSubjectAuthorAndDateFromHeaderLines() {
        // The lower-case "from" must still match. The Subject continuation line starting with a
        // tab is joined with the line break removed and the tab kept.
        NntpArticleHeader header = new NntpArticleHeader(("Path: pathost!demo\r\n"
                + "from: \"Demo User\" <nobody@example.net>\r\n"
                + "Subject: I am just a test\r\n\tarticle\r\n"
                + "Date: 6 Oct 1998 04:38:40 -0500\r\n").getBytes());
        assertEquals("\"Demo User\" <nobody@example.net>", header.getFrom());
        assertEquals("I am just a test\tarticle", header.getSubject());
        assertEquals("6 Oct 1998 04:38:40 -0500", header.getDate());
    }
}
