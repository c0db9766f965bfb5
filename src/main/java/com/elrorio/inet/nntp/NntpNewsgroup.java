package com.elrorio.inet.nntp;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A newsgroup with its first and last article numbers, read from a line of the
 * LIST (or NEWGROUPS) response, "group last first posting", or from the GROUP
 * response, "count first last group".
 */
public class NntpNewsgroup implements Serializable {

    private String name;
    private int first;
    private int last;

    /**
     * Reads a newsgroup from a line of the LIST response.
     *
     * @param line "group last first posting"
     */
    public NntpNewsgroup(String line) {
        this(line, false);
    }

    /**
     * Reads a newsgroup from a line of the LIST response or from the GROUP response.
     *
     * @param line          the line, without the response code for the GROUP response
     * @param groupResponse <code>true</code> for the GROUP response "count first last group"
     */
    public NntpNewsgroup(String line, boolean groupResponse) {
        // Tokens split on whitespace; too few throw NoSuchElementException, a non-number or one
        // past int range NumberFormatException. Extra tokens are ignored.
        StringTokenizer st = new StringTokenizer(line);
        if (groupResponse) {
            // Skips the article count: "57 1000 1200 misc.test" gives first 1000, last 1200.
            st.nextToken();
            first = Integer.parseInt(st.nextToken());
            last = Integer.parseInt(st.nextToken());
            name = st.nextToken();
        } else {
            // LIST gives the last number before the first: "misc.test 1200 1000 y" gives last
            // 1200, first 1000.
            name = st.nextToken();
            last = Integer.parseInt(st.nextToken());
            first = Integer.parseInt(st.nextToken());
        }
    }

    public String getName() {
        return name;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}
