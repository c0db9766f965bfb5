package com.elrorio.inet.nntp;

import java.io.Serializable;

/**
 * The header of a news article: its number, subject, author and date, read from
 * the HEAD response or set from an overview (XOVER) line.
 */
public class NntpArticleHeader implements Serializable {

    private byte[] header;
    private String subject;
    private String from;
    private String date;
    /**
     * Not read from the header lines; it stays 0 until setID is called.
     */
    private int id;

    public NntpArticleHeader() {
    }

    /**
     * Reads the subject, author and date from the header lines (continuation
     * lines are joined to the line before).
     *
     * @param header the header lines of the article
     */
    public NntpArticleHeader(byte[] header) {
        this.header = header;
        // Decoded with the platform default charset; both CRLF and a bare LF end a line.
        String[] lines = new String(header).split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A line starting with space or tab continues the one before: "Subject: a" followed by
            // " b" gives "Subject: a b".
            while (i + 1 < lines.length && lines[i + 1].length() > 0
                    && (lines[i + 1].charAt(0) == ' ' || lines[i + 1].charAt(0) == '\t')) {
                line += lines[++i];
            }
            int colon = line.indexOf(':');
            // Lines without a colon, such as a blank line, are skipped.
            if (colon == -1) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            // Names match ignoring case; if a header repeats, the last one wins.
            if (name.equalsIgnoreCase("Subject")) {
                subject = value;
            } else if (name.equalsIgnoreCase("From")) {
                from = value;
            } else if (name.equalsIgnoreCase("Date")) {
                date = value;
            }
        }
    }

    /**
     * Returns the header lines as read, or <code>null</code>.
     */
    public byte[] getHeader() {
        return header;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }
}
