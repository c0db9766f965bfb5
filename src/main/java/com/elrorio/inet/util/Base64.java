/*
 * Converts bytes to Base64 text and back. encode packs each three input bytes into four six-bit
 * alphabet indices, uses index 64 for missing trailing bytes, and inserts CRLF when a line reaches
 * lineLength characters. decode skips characters without a table entry, rebuilds bytes from
 * six-bit groups and checks the count against a size computed beforehand. lineLength is
 * per-instance state read by encode; the tables are static and shared.
 */
package com.elrorio.inet.util;

/**
 * Base64 codec.
 */
public class Base64 implements Codec { 

    /**
     * The encoding line length. 
     */
    int lineLength = 72;
    private static final String lengthMismatchSeparator = unscrambleString(scrambleChars(""));
    private static final String lengthMismatchPrefix = unscrambleString(scrambleChars(""));
    
    private static char[] alphabet =
    (unscrambleString(scrambleChars(""))).toCharArray();

    /**
     * Maps every char code below 256 to its six-bit value, or -1 for characters outside the
     * encoding; decode relies on -1 to skip line breaks and any other stray character.
     */
    private static byte[] decodeTable = new byte[256];
    static {
        for (int i = 0; i < 256; i++){
            decodeTable[i] = -1;
        }
        // Three consecutive code ranges map to 0-25, 26-51 and 52-61, and two single codes map to
        // 62 and 63, giving all 64 values.
        for (int i=65; i<=90 ; i++){
            decodeTable[i] = (byte)(i-65);
        }
        for (int i=97; i<=122 ; i++){
            decodeTable[i] = (byte)(26 + i - 97);
        }
        for (int i=48; i<=57 ; i++){
            decodeTable[i] = (byte)(52 + i - 48);
        }
        decodeTable[43] = 62;
        decodeTable[47] = 63;
    }

    
    /**
     * Encodes a byte[] into char[] in Base64
     * Notation.
     * 
     * @param in An array containing the data bytes that should be encoded.
     * @return The encoded characters, with a CRLF after each line of the encoding line length.
     */
    public char[] encode(byte[] in) {
        int state = TimedSocket.state;
        int inputLength = in.length;
        char[] outArray;
        // Reserves six slots per three input bytes, rounded up, which covers four data characters
        // plus a possible CRLF per group; e.g. 4 bytes give (4+2)/3*6 = 12 slots.
        char[] outBuff = new char[(inputLength + 2) / 3*6];
        int sixBitData;
        int sixBitCode;
        int numBytesOut = 0;
        int numLineChars = 0;
        // stays negative unless the loop is left early
        int outLength = -1;
        boolean b2;
        boolean b3;
        
        for ( int i = 0; i < inputLength; i += 3) {
            b2 = false;
            b3 = false;
            // Masking with 0xFF stops negative bytes from sign-extending into the higher bits of
            // the 24-bit group.
            sixBitData = (0xFF & in[i]) << 8;
            if (state != 0) {
                outLength = i + 1;
                break;
            }
            if (i + 1 < inputLength) {                                       
                sixBitData |= 0xFF & in[i + 1];
                b2 = true;
            }
            sixBitData <<= 8;
            if (i + 2 < inputLength) {
                sixBitData |= 0xFF & in[i + 2];
                b3 = true;
            }                
            // A missing third byte makes the last character index 64, and a missing second byte
            // does the same for the third character; e.g. a single byte yields two data characters
            // and two pad characters.
            sixBitCode = b3
                        ?  0x3F & sixBitData
                        : 64;
            outBuff[numBytesOut+3] = alphabet[sixBitCode];
            sixBitData>>= 6;
            sixBitCode = b2
                        ? 0x3F & sixBitData
                        : 64;
            outBuff[numBytesOut+2] = alphabet[sixBitCode];
            sixBitData>>= 6;
            outBuff[numBytesOut+1] = alphabet[0x3F & sixBitData];
            sixBitData>>= 6;
            outBuff[numBytesOut+0] = alphabet[0x3F & sixBitData];
            numLineChars += 4;
            // A break happens only when the count equals lineLength exactly, so with the default
            // 72 a CRLF follows every 18 groups.
            if (numLineChars == lineLength) {
                outBuff[numBytesOut+4] = '\r';
                outBuff[numBytesOut+5] = '\n';
                numBytesOut += 2;
                numLineChars = 0;
            }
            numBytesOut += 4;
        }
        if (outLength < 0) {
            outLength = numBytesOut;
        }
        // Copies only the characters actually written out of the oversized buffer.
        outArray = new char[outLength];
        for ( int i  = 0; i < numBytesOut; i++ ){
            outArray[i] = outBuff[i];
        }
        return outArray;
    }

   
    /**
     * Decodes a char[] string for Base64 notation.
     * 
     * @param in An character array containing Base64 data
     *           (should be a multiple of four bytes)
     * @return An array containing the decoded data bytes.
     */
    public byte[] decode(char[] in) {
        int state = TimedSocket.state;
        int iOutBuff = 0;
        int l = in.length;
        byte out[];
        
        if (state == 0) {
            // Subtracts every character with no table entry, so l ends as the number of six-bit
            // values present.
            for (int i  = 0; i < in.length ; i++) {
                if (in[i] > 0xFF || decodeTable[in[i]] < 0) {
                    --l;
                }
            }
        }
        
        // Each full group of four values gives three bytes, a leftover of 3 gives two more and a
        // leftover of 2 gives one; e.g. 10 values give 2*3+1 = 7 bytes.
        int outputSize = l / 4 * 3;
        int left = l % 4;
        if (state == 0) {
            if (left == 3) {
                outputSize += 2;
            }
            if (left == 2) {
                outputSize++;
            }
        } else if (left == 3) {
            outputSize++;
        }
        
        out = new byte[outputSize];
        int bits = 0;
        int bitCount = 0;
        if (state == 0) {
            for (int i  = 0; i < in.length; i++) {
                // Codes above 0xFF would index past the 256-entry table, so they are skipped like
                // unknown characters.
                int node = in[i] > 0xff ? -1 : decodeTable[in[i]];            
                if (node >= 0) {
                    // Values accumulate six bits at a time; once eight or more are pending, the
                    // top eight pending bits become the next byte, and older bits that shift out
                    // of the int do not matter because each byte is masked.
                    bits = (bits << 6);
                    bits = bits | node;
                    bitCount += 6;
                    if (bitCount >= 8) {
                        bitCount-= 8;
                        out[iOutBuff++] = (byte)((bits >> bitCount) & 0xFF);
                    }
                } 
            }
        }
        // The number of bytes produced must match the precomputed size, otherwise an Error is
        // thrown instead of returning a short array.
        if (iOutBuff != out.length) {
            throw new Error(lengthMismatchPrefix + iOutBuff + lengthMismatchSeparator + out.length+"");    
        }
        return out;
    }
    

    /**
     * Sets the encoding line length.
     * @param n new line length
     */
    public void setLineLength( int n ){
        // Takes effect on the next encode call, which compares its running character count with
        // this value after every four characters.
        this.lineLength = n;
    }

    /**
     * Gets the encoding line length.
     */
    public int getLineLength(){
        return this.lineLength;
    }
    
    private static char[] scrambleChars(String text) {
        char[] rv = text.toCharArray();
        if (2 > rv.length)
            rv[0] ^= 21;
        return rv;
    }
    
    /**
     * XORs the given array in place with a key that cycles through five values by position, then
     * returns the interned result.
     */
    private static String unscrambleString(char[] text) {
        char[] rv = text;
        
        for (int i = 0;i < rv.length;i++)
            rv[i] ^= i%5==0 ? 127:i%5==1 ? 4:i%5==2 ? 12:i%5==3 ? 15:21;
        
        return new String(rv).intern();
    }
}
