/*
 * Encodes text as charset-tagged Base64 words and decodes such words back. Every marker, pattern
 * and replacement string comes from a static table filled once when the class loads. encode wraps
 * the whole text through encodeWord; if that is too long for the space left on the line, it grows
 * chunks one character at a time and emits the longest chunk whose encoding still fits.
 * getDecodedValue pairs positions from findWordStarts and findWordEnds, tests each candidate
 * against two regular expressions and substitutes getDecodedWord's output, while decode handles
 * only the first run of adjacent words.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods.
 */
public class RFC2047Encoder
{
    static
    {
        // Methods read this table by position, from 0 to 10, so the order of the entries must not
        // change.
        String[] table = new String[]
        {
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
        };
        // The final table is assigned only here, before any static method can run.
        stringTable = table;
    }

    /**
     * encode characters.
     * @param text - The characters to encode.
     * @param charset - The character set to use.
     */

    public static String encode(String text, String charset, int bytesWritten) 
        throws UnsupportedEncodingException
    {
        // A line holds 75 characters and bytesWritten is what is already on it; at 75 or more
        // nothing fits, so the call fails with the message at index 9.
        if (bytesWritten >= 75)
        {
            throw new UnsupportedEncodingException(stringTable[9]); 
        }
        String result = encodeWord(text, charset);
        
        // iRun is the space left on the line; for example, bytesWritten 20 gives iRun 55, and any
        // encoding of 55 characters or more forces splitting.
        int iRun = 75 - bytesWritten;
        // These are the same two charsets that encodeWord passes through unchanged; for them no
        // space is put between chunks.
        boolean leaveSpaces = charset.equalsIgnoreCase(stringTable[5]) || charset.equalsIgnoreCase(stringTable[4]);
    
        // When the whole encoded text fits, it is returned as is and the splitting below is
        // skipped.
        if (result.length() >= iRun) {
            StringBuffer buffer = new StringBuffer();
            char[] data = text.toCharArray();
            int start = 0;
            // split the text into encoded chunks that each stay below the remaining line length
            split:
            while (true)
            {
                // Each pass of the outer loop starts a new chunk at start, growing it from one
                // character.
                int length = 1;
                while (length <= data.length - start)
                {
                    String val = encodeWord(new String(data, start, length), charset);
                    // Once the encoding reaches iRun, the previous length was the last that fit,
                    // so that chunk is emitted and start moves past it. The length > 1 test lets a
                    // single character through even if its encoding alone is too long, so start
                    // always advances.
                    if (val.length() >= iRun && length > 1) {
                        length--;
                        val = encodeWord(new String(data, start, length), charset);
                        start += length;
                        buffer.append(val);
                        if (!leaveSpaces) {
                            buffer.append(" ");
                        }
                        break;
                    }
    
                    // When the chunk comes within one character of the end, the rest is emitted as
                    // the last chunk. For example, with 10 characters, start 4 and length 5, 4+5+1
                    // is 10, so characters 4 to 9 form that chunk.
                    if (start + length + 1 >= data.length)
                    {
                        buffer.append(encodeWord(new String(data, start, data.length - start), charset));
                        result = buffer.toString();
                        break split;
                    }
                    length++;
                }
            }
       }
       return result;
    }

    /**
     * A null charset or either pass-through name returns the data unchanged. Otherwise the charset
     * name and the Base64 of the text's bytes in that charset sit between the strings at indexes
     * 8, 6 and 7. An unknown charset makes getBytes throw UnsupportedEncodingException, which
     * reaches encode's caller.
     */
    private static String encodeWord(String data, String charset)
        throws UnsupportedEncodingException
    {
        StringBuffer result = new StringBuffer();

        if (charset == null || charset.equalsIgnoreCase(stringTable[4]) || charset.equalsIgnoreCase(stringTable[5]))
        {
            result.append(data);
            return result.toString();
        }
        
        Base64 encoder = new Base64();
        
        result.append(stringTable[8]);
        result.append(charset);
        result.append(stringTable[6]);

        char[] characters = encoder.encode(data.getBytes(charset));
        result.append(new String(characters));
        
        result.append(stringTable[7]);
        return result.toString();
    }
    
    public static String getDecodedValue(String value)
    {
        // replaceAll treats entry 2 as a regular expression. Later replacements are made in this
        // copy, while positions are found in the untouched value.
        String result = new String(value.replaceAll(stringTable[2], stringTable[1]));

        Vector starts = findWordStarts(value);
        Vector ends = findWordEnds(value);
        int position = 0;
        
        Pattern pattern = Pattern.compile(stringTable[0], Pattern.CASE_INSENSITIVE);
        Pattern alternatePattern = Pattern.compile(stringTable[3], Pattern.CASE_INSENSITIVE);
        
        int i = 0, j;
        while (i < starts.size())
        {
            int start = ((Integer)starts.get(i)).intValue();
            j = 0;
            while (j < ends.size())
            {
                int end = ((Integer)ends.get(j)).intValue();
            
                // A pair counts only if the end follows the start by at least 7; the substring
                // then runs two characters past the end index.
                if (end >= start && (end - start) >= 7)
                {
                    String variable = value.substring(start, end + 2);
    
                    // start >= position skips words that begin before the end of the last decoded
                    // one. String.replace swaps every literal occurrence of the word, not only the
                    // first.
                    if (start >= position
                        && (pattern.matcher(variable).matches() || alternatePattern.matcher(variable).matches()))
                    {
                        position = end;
                        result = result.replace(variable, getDecodedWord(variable));
                    }
                }
                j++;
            }
            i++;
        }
        return result;
    }
    
    /**
     * Returns, in ascending order, the index of each non-overlapping occurrence of entry 7,
     * resuming each search after the match; the Vector is empty when there is none.
     */
    private static Vector findWordEnds(String value)
    {
        int index;
        Vector ends = new Vector();
        String end = stringTable[7];
        index = value.indexOf(end);
        while (index < value.length())
        {
            if (index == -1)
            {
                return ends;
            }
            ends.add(new Integer(index));
            index = value.indexOf(end, index + end.length());
        }
        return ends; 
    }
    /**
     * Same scan as findWordEnds, but for entry 8, giving the candidate start positions.
     */
    private static Vector findWordStarts(String value)
    {
        int index;
        Vector starts = new Vector();
        String start = stringTable[8];
        index = value.indexOf(start);
        while (index < value.length())
        {
            if (index == -1)
            {
                return starts;
            }
            starts.add(new Integer(index));
            index = value.indexOf(start, index + start.length());
        }
        return starts; 
    }

    /**
     * Decode a word that has been encoded according to RFC 2047.
     * @param word - The word to decode.
     * @return decoded string is returned.
     */

    public static String getDecodedWord(String word)
    {
        // This stays null when CodecFactory has no codec for the type letter.
        byte[] decodedValue = null;
        int start = word.indexOf("") + 1;
        int end = word.indexOf("", start);
        int typeStart = end + 1;
        int textStart = typeStart + 2;
        int textEnd = word.indexOf(stringTable[7], textStart);
        String charset = word.substring(start, end);
        // The type is the single character after the charset. The text begins two characters later
        // and ends at the first entry-7 match after that.
        String encodingType = word.substring(typeStart, typeStart + 1);
        String text = word.substring(textStart, textEnd);
        
        // For a QuotedPrintable codec, each underscore is replaced by entry 10 before decoding.
        Codec decoder = CodecFactory.getCodec(encodingType);
        // quoted printable: '_' characters are replaced before decoding
        if (decoder instanceof QuotedPrintable && text.indexOf("") != -1)
        {
            char[] chars = text.toCharArray();
            StringBuffer result = new StringBuffer();
            int i = 0;
            while (i < chars.length)
            {
                char c = chars[i];
                if (c != '_')
                {
                    result.append(c);
                }
                else
                {
                    result.append(stringTable[10]);
                }
                i++;
            }
            text = result.toString();
        }
        
        if (decoder != null)
        {
            // If decoding fails or the charset is unknown, the word is returned exactly as given,
            // so callers never see an exception from here.
            try
            {
                decodedValue = decoder.decode(text.toCharArray());
            }
            catch (Exception e)
            {
                return word;
            }
        }
        try
        {
            return new String(decodedValue, charset);
        }
        catch (Exception e)
        {
            return word;
        }
    }

    /**
     * Decodes the first encoded word sequence found in the given string.
     * @param data - The characters to decode.
     * @return decoded string is returned.
     * 
     */
    public static String decode(String data)
        throws UnsupportedEncodingException
    {
        // Unlike getDecodedWord, failures here throw instead of returning the input.
        byte[] decodedValue = null;
        int start = data.indexOf(stringTable[8]);
        // end starts two characters past the first entry-7 match after the first start marker.
        int end = data.indexOf(stringTable[7], start) + 2;

        // extend over adjacent encoded words until whitespace or the end of the data
        while (true)
        {
            try
            {
                // The loop stops at whitespace after a word, at the end of the data (charAt throws
                // and the catch breaks), or when no further entry 7 follows, in which case end
                // falls back to its last value.
                char c = data.charAt(end);
                int previous = end;
                if (Character.isWhitespace(c))
                    break;
                end = data.indexOf(stringTable[7], end);
                if (end == -1)
                {
                    end = previous;
                    break;
                }
                end += 2;
            }
            catch(IndexOutOfBoundsException e)
            {
                break;
            }
        }
        
        // The data is cut to this run, but the charset, type and text below come from its first
        // word only.
        data = data.substring(start, end);
    
        int position = data.indexOf("") + 1;
        end = data.indexOf("", position);
        int typeStart = end + 1;
        int textStart = typeStart + 2;
        int textEnd = data.indexOf(stringTable[7], textStart);
        String charset = data.substring(position, end);
        String encodingType = data.substring(typeStart, typeStart + 1);
        String text = data.substring(textStart, textEnd);

        Codec decoder = CodecFactory.getCodec(encodingType);
        // quoted printable: '_' characters are replaced before decoding
        if (decoder instanceof QuotedPrintable && text.indexOf("") != -1)
        {
            char[] chars = text.toCharArray();
            StringBuffer result = new StringBuffer();
            int i = 0;
            while (i < chars.length)
            {
                char c = chars[i];
                if (c != '_')
                {
                    result.append(c);
                }
                else
                {
                    result.append(stringTable[10]);
                }
                i++;
            }
            text = result.toString();
        }
        
        if (decoder != null)
        {
            try
            {
                decodedValue = decoder.decode(text.toCharArray());
            }
            catch (Exception e)
            {
                // A codec failure becomes an UnsupportedEncodingException with no message.
                throw new UnsupportedEncodingException();
            }
        }
        // An unknown charset name also raises UnsupportedEncodingException, from the String
        // constructor.
        return new String(decodedValue, charset);
    }
    
    private RFC2047Encoder() {}
    
    /**
     * Filled once by the static initializer and read by index by every method.
     */
    private static final String stringTable[];

    // string literals are stored XOR-scrambled with a five-value key
    private static String unscramble(String value)
    {
        // The key cycles by character index modulo 5; for example, index 7 uses case 2, key 40.
        // Since XOR undoes itself, the same routine also turns plain text into this stored form.
        // The result is interned, so equal entries share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
