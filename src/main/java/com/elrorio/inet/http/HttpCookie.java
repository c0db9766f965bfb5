/*
 * Parses one cookie header into a name, a value and attributes on top of MimeHeader. parse unfolds
 * the raw text and lets the superclass parse it, then splits the header value into tokens. The
 * first token sets the name and value; later tokens set path, domain, comment, expires or the
 * secure flag. Getters return null, or false for secure, until parse sets a field.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpCookie extends MimeHeader {

    private String cookieName;
    private String cookieValue;
    private String path;
    private String domain;
    private String comment;
    private Date expires;
    private boolean secure;

    /**
     * Lookup table by index: 0 is the flag attribute that sets secure, 1 the time zone id for
     * dates, 2 to 5 the domain, comment, expires and path attribute names, and 6 the third
     * superclass constructor argument.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    /**
     * Date patterns tried in this order by parseExpires.
     */
    private static final String[] dateFormats = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * The superclass starts with empty name and value; folding is turned off.
     */
    public HttpCookie() throws MimeException {
        super("", "", strings[6]);             
        setFolding(false);
    }

    /**
     * Returns the cookie name.
     *
     * @return the cookie name
     */
    public String getCookieName() {
        return cookieName;
    }

    /**
     * Returns the cookie value.
     *
     * @return the cookie value
     */
    public String getCookieValue() {
        return cookieValue;
    }

    /**
     * Returns the cookie path.
     *
     * @return the cookie path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the cookie comment.
     *
     * @return the cookie comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns the cookie expiration date.
     *
     * @return the cookie expiration date
     */
    public Date getExpires() {
        return expires;
    }

    /**
     * Returns the cookie domain.
     *
     * @return the cookie domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns whether the cookie is secure.
     *
     * @return true if the cookie is secure
     */
    public boolean isSecure() {
        return secure;
    }

    protected void parse(byte[] binRaw) throws MimeException {
        // Wraps the array and delegates to the ByteBuffer overload.
        parse(new ByteBuffer(binRaw));
    }

    protected void parse(ByteBuffer binRaw) throws MimeException {
        // Unfolds the raw text and re-encodes it with the platform default charset via getBytes()
        // before the superclass parse fills getValue().
        super.parse( new ByteBuffer( unfold( binRaw.toString() ).getBytes() ) );

        StringTokenizer stAttrib = new StringTokenizer(getValue(), ""); 

        // The first token holds the cookie name and value

        boolean first = true;

        while (stAttrib.hasMoreTokens()) {
            String token = stAttrib.nextToken();

            // Only the first token may set the cookie name and value; first is cleared after it.
            parseToken(token, first);

            first = false;
        }

    }

    /**
     * Two parts give a trimmed name and value. A lone part on the first token gives a name with an
     * empty value; on later tokens it only sets secure when it matches strings[0],
     * case-insensitively. Otherwise the value is the text after the first separator match, kept
     * untrimmed, and an IndexOutOfBoundsException leaves the fields unchanged.
     */
    private void parseToken(String ioToken, boolean first) {
        StringTokenizer st = new StringTokenizer(ioToken, ""); 

        String value;

        if(st.countTokens() == 2) {
            String name = st.nextToken().trim();
            value = st.nextToken().trim();

            if(!first) {
                applyAttribute(name, value);
            } else {
                cookieName = name;
                cookieValue = value;
            }
        } else if (st.countTokens() == 1) {
            String name = st.nextToken().trim();

            if(first) {
                cookieName = name;
                cookieValue = "";
            } else if (name.equalsIgnoreCase(strings[0])) {
                secure = true;
            }
        } else {
            String name = st.nextToken();

            try {
                value = ioToken.substring(ioToken.indexOf("") + 1);

                if(!first) {
                    applyAttribute(name, value);
                } else {
                    cookieName = name;
                    cookieValue = value;
                }
            } catch (IndexOutOfBoundsException e) {
            }           
        }
    }

    /**
     * Names match case-insensitively and unknown names are ignored; a repeated attribute overrides
     * the earlier one.
     */
    private void applyAttribute(String name, String value) {
        if (name.equalsIgnoreCase(strings[5])) {
            path = value;
            return;
        }
                    
        if (name.equalsIgnoreCase(strings[2])) {
            domain = value;
            return;
        }
        
        if (name.equalsIgnoreCase(strings[3])) {
            comment = value;
            return;
        }
        
        if (name.equalsIgnoreCase(strings[4])) {
            parseExpires(value);
        }
    }

    /**
     * Builds a new formatter per pattern in the strings[1] zone and keeps the first successful
     * parse. If every pattern fails, expires keeps its previous value, which is null if it was
     * never set.
     */
    private void parseExpires(String expiresDate) {
        for(int i = 0; i < dateFormats.length; i++) {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[i]);
            formatter.setTimeZone(TimeZone.getTimeZone(strings[1]));
            
            try {
                expires = formatter.parse(expiresDate);
                return;
            } catch (ParseException e) {
            }
        }
    }
    
    /**
     * Inputs shorter than two chars get their first char XORed with 0x25; longer input is returned
     * unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    /**
     * XORs in place with a key that cycles every five positions, e.g. index 6 uses 55, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char num;
            switch (i % 5) {
                case 0:
                    num = 120;
                    break;
                case 1:
                    num = 55;
                    break;
                case 2:
                    num = 73;
                    break;
                case 3:
                    num = 71;
                    break;
                default:
                    num = 37;
                    break;
            }
            chars[i] ^= num;
        }
        return new String(chars).intern();
    }

}
