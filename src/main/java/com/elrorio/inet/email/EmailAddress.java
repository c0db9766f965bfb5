/*
 * Splits a header address once, in the constructor, into a bare address and an optional display
 * name, and keeps the trimmed input for toString. The parser walks the text while tracking quotes
 * and nested parenthesised comments. The first angle bracket outside both decides the form;
 * without one, the text outside comments is the address and the comments form the name.
 */
package com.elrorio.inet.email;

import com.elrorio.util.Preconditions;

import java.io.Serializable;

/**
 * An e-mail address as written in a message header: <code>user@domain</code>,
 * <code>Name &lt;user@domain&gt;</code>, <code>"Name" &lt;user@domain&gt;</code> or
 * <code>user@domain (Name)</code>.
 */
public class EmailAddress implements Serializable {
    public static boolean A;

    private final String address;
    private String name;
    private String email;

    public EmailAddress(String address) {
        Preconditions.checkNotNull(address);
        this.address = address.trim();
        this.parse(this.address);
    }

    private void parse(String s) {
        boolean inQuote = false;
        int depth = 0;
        int angleStart = -1;
        int angleEnd = -1;
        StringBuffer outside = new StringBuffer();
        StringBuffer comment = new StringBuffer();

        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (inQuote) {
                // Inside quotes a backslash and the character after it are both kept, so an
                // escaped quote does not end the quoted text.
                if (c == '\\' && i + 1 < s.length()) {
                    outside.append(c);
                    c = s.charAt(++i);
                } else if (c == '"') {
                    inQuote = false;
                }
                outside.append(c);
            } else if (depth > 0) {
                // Nested parentheses are counted so that a comment ends only at its matching
                // close, and inner parentheses are kept: (a (b) c) gives a (b) c.
                if (c == '(') {
                    ++depth;
                } else if (c == ')') {
                    --depth;
                }
                if (depth > 0) {
                    comment.append(c);
                }
            } else if (c == '"') {
                inQuote = true;
                outside.append(c);
            } else if (c == '(') {
                depth = 1;
                // Several comments are joined with a space, so u@h (A) (B) gives the name A B and
                // the address u@h.
                if (comment.length() > 0) {
                    comment.append(' ');
                }
            } else if (c == '<' && angleStart == -1) {
                angleStart = i;
                // Without a closing bracket the address runs to the end of the text. The loop
                // stops here because name and address are then cut from the raw text.
                angleEnd = s.indexOf('>', i);
                if (angleEnd == -1) {
                    angleEnd = s.length();
                }
                break;
            } else {
                outside.append(c);
            }
        }

        if (angleStart != -1) {
            this.email = s.substring(angleStart + 1, angleEnd).trim();
            // The name is the raw text before the bracket, comments included, with one pair of
            // surrounding quotes removed. For example, "A, B" <u@h> gives the name A, B.
            this.name = unquote(s.substring(0, angleStart).trim());
        } else {
            this.email = outside.toString().trim();
            this.name = comment.toString().trim();
        }
        if (this.name.length() == 0) {
            this.name = null;
        }
    }

    private static String unquote(String s) {
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"') {
            return s;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 1; i < s.length() - 1; ++i) {
            char c = s.charAt(i);
            // A backslash escapes the next character, except directly before the closing quote,
            // where it is kept.
            if (c == '\\' && i + 1 < s.length() - 1) {
                c = s.charAt(++i);
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Returns the display name, or null if the address has none.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the bare address, <code>user@domain</code>.
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * Returns the part of the address after the last <code>@</code>, or an empty string if there is none.
     */
    public String getDomain() {
        int at = this.email.lastIndexOf('@');
        return at == -1 ? "" : this.email.substring(at + 1);
    }

    /**
     * Returns the address as it was given.
     */
    @Override
    public String toString() {
        return this.address;
    }
}
