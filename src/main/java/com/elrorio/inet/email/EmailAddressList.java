/*
 * Splits one string of email addresses into EmailAddress objects and keeps them, in input order,
 * in a Vector that getEmailAddresses exposes as an Enumeration. The constructor hands the text to
 * parseAddresses, which scans it one character at a time. Flags track an open quote, an open
 * parenthesis and whether an '@' has been seen in the current piece. Text left over after the scan
 * becomes the final address when it is not blank.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList {
    private static final char QUOTE = '\"';
    private static final char COMMA = ',';
    private static final char SEMICOLON = ';';
    private static final char AT = '@';
    private static final char OPEN_PAREN = '(';
    private static final char CLOSE_PAREN = ')';
    /**
     * Filled only by parseAddresses during construction; stays empty when the input is null or
     * blank.
     */
    private Vector addresses;

    public EmailAddressList(String addressList) {
        this.addresses = new Vector();
        // Null input yields an empty list rather than an exception.
        if (addressList == null) {
            return;
        }

        this.parseAddresses(addressList);
    }

    public Enumeration getEmailAddresses() {
        return this.addresses.elements();
    }

    private void parseAddresses(String addressList) {
        boolean flag = EmailAddress.A;
        char[] ca = addressList.toCharArray();
        boolean inParen = false;
        boolean closedParen = false;
        boolean inQuote = false;
        boolean closedQuote = false;
        // Holds only 0 or 1 and is set to 1 by the first '@' of the current piece.
        byte insideAddress = 0;
        StringBuffer buf = new StringBuffer();
        int i = 0;

        while (i < ca.length) {
            char c = ca[i];
            switch (c) {
                case ',':
                case ';':
                    // a separator ends an address only after an '@' and outside an open quote or parenthesis
                    if (insideAddress == 0 || (inQuote && !closedQuote) || (inParen && !closedParen)) {
                        buf.append(c);
                    } else {
                        // Example: in "c@x (a, b), d@y" the comma inside the parentheses is kept,
                        // because '(' opened and ')' has not yet arrived; the comma after ')' then
                        // ends "c@x (a, b)".
                        this.addresses.addElement(new EmailAddress(buf.toString().trim()));
                        closedParen = false;
                        inParen = false;
                        inQuote = false;
                        closedQuote = false;
                        insideAddress = 0;
                        buf = new StringBuffer();
                    }
                    break;
                case '\"':
                    // The first quote opens and any later quote counts as closing; both flags are
                    // cleared only after an address is emitted.
                    if (!inQuote) {
                        inQuote = true;
                    } else {
                        closedQuote = true;
                    }
                    buf.append(c);
                    break;
                case '(':
                    inParen = true;
                    buf.append(c);
                    break;
                case ')':
                    closedParen = true;
                    buf.append(c);
                    break;
                // Falls through so the '@' itself is still appended to the buffer.
                case '@':
                    insideAddress = 1;
                default:
                    buf.append(c);
            }

            ++i;
            if (flag) {
                break;
            }
        }

        // A trailing separator leaves an empty buffer, so "a@x," yields one address and not an
        // empty extra one.
        String lastAddress = buf.toString().trim();
        if (lastAddress.length() > 0) {
            this.addresses.addElement(new EmailAddress(lastAddress));
        }
    }
}
