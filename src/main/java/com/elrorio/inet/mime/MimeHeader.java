/*
 * Holds one MIME header as a name, a value, a list of attributes and a flag that turns line
 * folding on or off. A header is built in one of two ways: from a name and value, where the value
 * is encoded with a charset, or by parsing raw bytes, which unfolds the text, splits it at the
 * first colon and, for some header names, splits the value into attributes at semicolons.
 * Attributes are stored by case-insensitive name, and a new one replaces an old one of the same
 * name. toString joins the name, value and attributes, then folds the result into lines of at most
 * 75 characters.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader
    implements Serializable {
    /**
     * Every constructor ends up in the three-argument constructor, which creates this list, so it
     * is non-null after construction. It keeps attributes in insertion order, and a replaced
     * attribute keeps its old position.
     */
    private Vector attributes = null;
    /**
     * Read only by fold. It is true by default, and setting it to false makes toString return the
     * joined header unchanged.
     */
    private boolean folding = true;
    /**
     * Text table filled once by the static block and indexed by fixed position everywhere in the
     * class, so an entry must not be reordered without updating every index that uses it.
     */
    private static final String[] strings;
    /**
     * Holds the single byte 59 (ASCII semicolon), which parse uses to split an attribute-bearing
     * value into tokens.
     */
    private static final byte[] separator;

    // decodes the obfuscated string table
    static {
        // Each of the 21 slots is filled by one of the blocks below: every character is XOR-ed
        // with a key chosen by its position modulo 5, and the resulting string is interned.
        String[] strs = new String[21];
        char[] c = "".toCharArray();
        int i = 0;
        int len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[0] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[1] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[2] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[3] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[4] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[5] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[6] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[7] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[8] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[9] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[10] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[11] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[12] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[13] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[14] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[15] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[16] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[17] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[18] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[19] = (new String(c)).intern();
        c = "".toCharArray();
        i = 0;
        len = c.length;

        while (len > i) {
            c[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 11 : 8 : 127 : 20;
            ++i;
        }

        strs[20] = (new String(c)).intern();
        strings = strs;
        separator = new byte[]{59};
    }

    protected String name;
    protected String value;

    public MimeHeader() throws MimeException {
        // Chains to the three-argument constructor with the table's default charset, so the
        // attribute list is created here as well.
        this("", "", strings[0]);
    }

    public MimeHeader(String name, String value) throws MimeException {
        this(name, value, strings[0]);
    }

    public MimeHeader(String name, String value, String charset) throws MimeException {
        this.name = name;
        this.value = value;
        this.attributes = new Vector();

        try {
            // The raw value assigned above is replaced by its encoded form, and an unsupported
            // charset is reported as a MimeException that names that charset.
            this.value = this.encodeValue(name, value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new MimeException(strings[14] + charset);
        }
    }

    public MimeHeader(byte[] data)
        throws MimeException {
        // Runs the default constructor first so that the attribute list exists, after which parse
        // overwrites name and value with what it finds in the bytes.
        this();
        this.parse(data);
    }

    /**
     * Three header names skip encoding, four are treated as address lists, and every other name is
     * encoded as a single phrase. For a phrase, the encoder is given an offset equal to the name
     * length plus two, so a 7-character name gives 9.
     */
    private String encodeValue(String name, String value, String charset)
        throws UnsupportedEncodingException {
        // these headers keep their value unchanged
        if (name.equalsIgnoreCase(strings[1]) || name.equalsIgnoreCase(strings[9]) || name.equalsIgnoreCase(strings[7])) {
            return value;
        }

        String result = value;
        if (!name.equalsIgnoreCase(strings[3]) && !name.equalsIgnoreCase(strings[5]) && !name.equalsIgnoreCase(strings[4]) && !name.equalsIgnoreCase(strings[6])) {
            result = this.encodeWord(result, charset, name.length() + 2);
        } else {
            EmailAddressList addrList = new EmailAddressList(value);
            Enumeration addresses = addrList.getEmailAddresses();
            StringBuffer sb = new StringBuffer();
            // Counts the addresses so that the table separator is placed before each address
            // except the first.
            int i = 0;

            while (addresses.hasMoreElements()) {
                ++i;
                EmailAddress address = (EmailAddress) addresses.nextElement();
                String personal = address.getName();
                String mailbox = address.getEmail();
                if (i != 1) {
                    sb.append(strings[2]);
                }

                // A blank or missing personal name leaves just the mailbox. Otherwise the trimmed
                // personal name is encoded with offset 0 and the mailbox is appended after it
                // between the table text and a closing literal.
                if (personal == null || personal.trim().length() == 0) {
                    sb.append(mailbox);
                } else {
                    StringBuffer buf = new StringBuffer();
                    personal = personal.trim();
                    mailbox = mailbox.trim();
                    if (!personal.startsWith("")) {
                        buf.append(this.encodeWord(personal, charset, 0));
                    } else if (personal.endsWith("")) {
                        buf.append("");
                        buf.append(this.encodeWord(personal.substring(1, personal.length() - 1), charset, 0));
                        buf.append("");
                    } else {
                        buf.append(this.encodeWord(personal, charset, 0));
                    }

                    buf.append(strings[8] + mailbox + "");
                    sb.append(buf.toString());
                }
            }

            result = sb.toString();
        }

        return result;
    }

    private String encodeWord(String phrase, String charset, int length)
        throws UnsupportedEncodingException {
        // Null is turned into an empty phrase so that the encoder is never passed null.
        if (phrase == null) {
            phrase = "";
        }

        return RFC2047Encoder.encode(phrase, charset, length);
    }

    protected void parse(byte[] data)
        throws MimeException {
        this.parse(new ByteBuffer(data));
    }

    protected void parse(ByteBuffer data)
        throws MimeException {
        // Unfolds first so that a header spread over several lines parses as one line. The
        // unfolded text is turned back into bytes with the platform default charset.
        ByteBuffer buf = new ByteBuffer(this.unfold(data.toString()).getBytes());

        try {
            // Splits at the first byte 58 (ASCII colon), so any colon that appears later stays
            // inside the value.
            int pos = buf.indexOf((byte) 58);
            ByteBuffer n = buf.getBuffer(0, pos);
            ByteBuffer v = buf.getBuffer(pos + 1);
            // Drops one leading space after the colon; further spaces are kept.
            if (v.startsWith(" ", strings[20])) {
                v = v.getBuffer(1);
            }

            this.name = n.toString(strings[20]);
            // Only names that start with one of two table prefixes are split into value and
            // attributes. A blank token ends the attribute loop, so anything after an empty
            // segment such as ";;" is ignored.
            if (!(this.name.toLowerCase()).startsWith(strings[15]) && !(this.name.toLowerCase()).startsWith(strings[16])) {
                this.value = v.toString(strings[20]);
            } else {
                ByteBufferTokenizer st = new ByteBufferTokenizer(v, separator);
                this.value = st.nextToken().toString(strings[20]);

                while (st.hasMoreElements()) {
                    ByteBuffer token = st.nextToken();
                    if (token.toString().trim().length() == 0) {
                        break;
                    }

                    MimeHeaderAttr attr = new MimeHeaderAttr();
                    attr.parse(token);
                    this.addAttribute(attr);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new MimeException(strings[18]);
        } catch (Exception e) {
            // Any other exception from the split, the conversions or attribute parsing is wrapped
            // together with its cause.
            throw new MimeException(strings[19] + e, e);
        }
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        // Removes every double-quote character from the decoded value string.
        return MimeMessage.removeChar(this.getValueString(), '"');
    }

    public String getValueString() {
        // Here the name must equal one of the two table names exactly, while parse only checks the
        // prefix, so other names are decoded only when their value contains the table marker.
        if (!this.name.toLowerCase().equals(strings[15]) && !this.name.toLowerCase().equals(strings[16])) {
            return this.value.contains(strings[17]) ? RFC2047Encoder.getDecodedValue(this.value) : this.value;
        } else {
            return this.value;
        }
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The loop runs to the end, so if several stored attributes match, the last one is replaced.
     * For example, adding "Charset" when "charset" is stored at index 2 overwrites index 2.
     */
    public void addAttribute(MimeHeaderAttr attr) {
        int pos = -1;

        for (int i = 0; i < this.attributes.size(); ++i) {
            MimeHeaderAttr existing = (MimeHeaderAttr) this.attributes.elementAt(i);
            if (existing.name.toLowerCase().equals(attr.name.toLowerCase())) {
                pos = i;
            }
        }

        if (pos != -1) {
            this.attributes.set(pos, attr);
        } else {
            this.attributes.add(attr);
        }

    }

    public void addAttribute(String name, String value)
        throws MimeException {
        this.addAttribute(new MimeHeaderAttr(name, value));
    }

    /**
     * An index outside the list makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public void removeAttribute(int index) {
        this.attributes.removeElementAt(index);
    }

    /**
     * Returns the first attribute whose name matches ignoring case, or null when none matches.
     */
    public MimeHeaderAttr getAttribute(String name) {
        for (int i = 0; i < this.attributes.size(); ++i) {
            MimeHeaderAttr existing = (MimeHeaderAttr) this.attributes.elementAt(i);
            if (existing.name.toLowerCase().equals(name.toLowerCase())) {
                return existing;
            }
        }

        return null;
    }

    /**
     * Enumerates the live list, so a change made while enumerating affects what is returned.
     */
    public Enumeration getAttributes() {
        return this.attributes.elements();
    }

    @Override
    public String toString() {
        // Joins the name and value with one table separator and puts a different one before each
        // attribute; the joined string is then handed to fold.
        StringBuffer sb = new StringBuffer(this.name);
        sb.append(strings[11]);
        sb.append(this.value);

        for (int i = 0; i < this.attributes.size(); ++i) {
            sb.append(strings[10]);
            sb.append(((MimeHeaderAttr) this.attributes.elementAt(i)).toString());
        }

        return this.fold(sb.toString());
    }

    protected String fold(String header) {
        // Headers of 75 characters or fewer, and any header while folding is off, are returned as
        // they are.
        if (this.folding && header.length() > 75) {
            StringBuffer buf = new StringBuffer();
            int fs = 75;
            String str = header;
            // Becomes true once the first chunk has been written. Every chunk after that is
            // written with a leading space.
            boolean first = false;
            int firstSpace = str.indexOf("");
            String temp = str.substring(0, ++firstSpace);
            String line = str.substring(firstSpace);
            buf.append(temp);

            while (true) {
                // Looks for the last space at or before index 75 of the remaining text. A result
                // of 0 or less means there is no usable break point.
                int pos = line.lastIndexOf(" ", fs);
                if (pos <= 0) {
                    // no space to break at: cut the rest into fixed-width pieces
                    try {
                        while (true) {
                            // The first cut is 75 minus the prefix length, so the first output
                            // line including the prefix is 75 characters; each later cut is 75.
                            int cut = first ? fs : fs - temp.length();
                            temp = line.substring(0, cut);
                            line = line.substring(cut);
                            if (first) {
                                buf.append(" " + temp);
                            } else {
                                first = true;
                                buf.append(temp);
                            }

                            if (line.length() <= fs) {
                                break;
                            }
                            buf.append(strings[13]);
                        }
                        buf.append(strings[12] + line);
                    } catch (IndexOutOfBoundsException e) {
                        // Reached when a cut falls outside the text, for example a negative cut
                        // when the prefix is longer than 75; the remainder is then appended whole.
                        buf.append(line + strings[13]);
                    }
                    break;
                }

                // The remainder keeps the space it was split at. For example, 120 characters with
                // the last usable space at 60 give a 60-character chunk and a 60-character tail,
                // which fits and ends the loop.
                temp = line.substring(0, pos);
                line = line.substring(pos);
                if (first) {
                    buf.append(" " + temp);
                } else {
                    first = true;
                    buf.append(temp);
                }

                if (line.length() > fs) {
                    buf.append(strings[13]);
                } else {
                    buf.append(strings[12] + line);
                    break;
                }
            }

            return buf.toString();
        } else {
            return header;
        }
    }

    protected String unfold(String data) {
        StringBuffer buf = new StringBuffer();
        // StringTokenizer treats each character of the table string as a delimiter and skips empty
        // pieces. Each piece is trimmed and the pieces are joined with single spaces.
        StringTokenizer st = new StringTokenizer(data, strings[13]);

        boolean first;
        String line;
        for (first = true; st.hasMoreElements(); first = false) {
            line = ((String) st.nextElement()).trim();
            if (first) {
                buf.append(line);
            } else {
                buf.append(" " + line);
            }
        }

        line = buf.toString();
        return line;
    }

    public boolean isFolding() {
        return this.folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    public boolean isValid() {
        // A header is valid only when its name is non-null and has at least one non-whitespace
        // character; the value is not checked.
        return this.name != null && this.name.trim().length() > 0;
    }
}
