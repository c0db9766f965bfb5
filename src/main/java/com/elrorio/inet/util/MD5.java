/*
 * Computes an MD5 digest of a string or byte array, or a keyed HMAC-MD5 digest of a message under
 * a key, all inside the constructor. Each digest pass calls padAndLoad to pad the input, reset the
 * four state words and pack the bytes into little-endian 32-bit words, then calls transformBlocks
 * to run the four rounds over each 16-word block. The state words and word array are shared
 * instance state, so each pass overwrites the one before. The keyed constructors rely on this by
 * reading getHash between passes and turning the hex text back into bytes with fromHexString.
 * toString and getHash render the final state as 32 lowercase hex digits.
 */
package com.elrorio.inet.util;

public class MD5
{
    /**
     * The four 32-bit chaining words; once a constructor returns they hold the digest, which
     * toString reads in the order A, B, C, D.
     */
    int   stateA;
    int   stateB;
    int   stateC;
    int   stateD;
    /**
     * Padded input as little-endian words, filled by padAndLoad; wordCount is always a multiple of
     * 16, one group of 16 per 64-byte block.
     */
    int[] words;
    int   wordCount;

    /**
     * HMAC inner and outer pad bytes, XORed with each of the 64 key-block bytes to build the inner
     * and outer hashed inputs.
     */
    byte innerPad = (byte) 0x36;
    byte outerPad = (byte) 0x5C;

    /**
     * Working buffers of the keyed constructors: paddedKey is the key block, innerBlock the inner
     * input, digest the inner hash and outerBlock the 80-byte outer input.
     */
    byte[] paddedKey;
    byte[] message;
    byte[] innerBlock;
    byte[] digest;
    byte[] outerBlock;

    /**
     * Exception messages used by fromHexString and hexDigitValue, built once when the class loads.
     */
    private static final String[] strings;

    static
    {
        // strings are stored XOR-masked with a repeating 5-character key
        String[] decoded = new String[2];
        char[] first = "".toCharArray();
        for (int i = 0, len = first.length; i < len; i++)
        {
            // Each char is XORed with the key char at position i mod 5; XOR is its own inverse, so
            // this same loop both masks and unmasks.
            first[i] = (char) (first[i] ^ (i % 5 == 0 ? (int) '\010' : (i % 5 == 1 ? (int) '1' : (i % 5 == 2 ? (int) '\u0076' : (i % 5 == 3 ? (int) '\007' : (int) 'P')))));
        }
        decoded[0] = new String(first).intern();
        char[] second = "".toCharArray();
        for (int i = 0, len = second.length; i < len; i++)
        {
            second[i] = (char) (second[i] ^ (i % 5 == 0 ? (int) '\010' : (i % 5 == 1 ? (int) '1' : (i % 5 == 2 ? (int) '\u0076' : (i % 5 == 3 ? (int) '\007' : (int) 'P')))));
        }
        decoded[1] = new String(second).intern();

        // The field is assigned only after both entries are set, so no method can read a
        // half-filled array.
        strings = decoded;
    }

    /**
     * Initialization constructor. stores md5 of a string.
     *
     * @param s The String to Digest.
     */
    public MD5(String s)
    {
        byte[] bytemessage = new byte[s.length()]; // mapping String to byte array
        for (int i = 0; i < s.length(); i++)
        {
            // Only the low 8 bits of each char are kept, so U+0141 and 'A' (0x41) both become byte
            // 0x41.
            bytemessage[i] = (byte) (s.charAt(i) & 0xff);
        }

        // padAndLoad must come first: it resets the state and builds the words that
        // transformBlocks consumes.
        padAndLoad(bytemessage);
        transformBlocks();
    }

    /**
     * Initialization constructor. stores md5 of a byte array.
     *
     * @param message The bytes to Digest.
     */
    public MD5(byte[] message)
    {
        // The same two-step pass as the String constructor, with the bytes used as given.
        padAndLoad(message);
        transformBlocks();
    }

    /**
     * Computes HMAC-MD5 of m under key, both narrowed to their low 8 bits per char; a null key
     * gives the plain MD5 of m instead.
     */
    public MD5(String m, String key)
    {
        message = new byte[m.length()]; // mapping String to byte array for message (m)
        // The inner input is one 64-byte key block followed by the message, so it is 64 bytes
        // longer than m.
        innerBlock = new byte[64 + m.length()]; // key xor ipad followed by the message

        // m to bytemessage (p0)
        for (int i = 0; i < m.length(); i++)
        {
            message[i] = (byte) (m.charAt(i) & 0xff);
        }


        if (key == null) // only padAndLoad message
        {
            padAndLoad(message);
            transformBlocks();
        }
        else
        {
            // The buffer is never shorter than 64 bytes, so the ipad and opad loops can read
            // indices 0 to 63 for any key length.
            paddedKey = new byte[key.length() > 64 ? key.length() : 64]; // reset Key
            if (key.length() > 64)
            {
                // Padd key
                for (int i = 0; i < key.length(); i++)
                {
                    paddedKey[i] = (byte) (key.charAt(i) & 0xff);
                }

                // hash paddedKey
                padAndLoad(paddedKey); // padded key to paddedKey
                transformBlocks(); // paddedKey hashed

                // Store hashed paddedKey into paddedKey
                byte[] pk = fromHexString(getHash());
                for (int i = 0; i < pk.length; i++)
                {
                    paddedKey[i] = pk[i];
                }
            }
            else // no pre padding necessary
            {
                // Padd key
                for (int i = 0; i < key.length(); i++)
                {
                    paddedKey[i] = (byte) (key.charAt(i) & 0xff);
                }
            }

            // Zeroes the key block from the end of the used bytes up to 64: from 16 for a hashed
            // key, else from the key length; a 20-char key keeps bytes 0 to 19 and zeroes 20 to
            // 63.
            for (int i = (key.length() > 64 ? 16 : key.length()); i < 64; i++) // padd 0's
            {
                paddedKey[i] = 0;
            }

            int offset = 0;
            // xor w/ ipad (p1)
            for (int i = 0; i < 64; i++)
            {
                // All 64 key-block bytes are XORed with 0x36 to form the first part of the inner
                // input.
                innerBlock[i + offset] = (byte) (paddedKey[i] ^ innerPad);
            }

            offset += 64;
            // append message to k' xor ipad (p0.2)
            for (int i = 0; i < message.length; i++)
            {
                // The message starts at index 64, right after the key block.
                innerBlock[i + offset] = message[i];
            }

            // hash result (p0.3)
            padAndLoad(innerBlock);
            // This pass leaves the inner hash of (key block XOR ipad) followed by m in the state
            // words.
            transformBlocks();

            // store result (p0.4)
            digest = new byte[16];
            // Turning the hex text back gives the 16 raw digest bytes in toString order, starting
            // with the low byte of state A.
            digest = fromHexString(getHash());

            // xor the old paddedKey with opad (p0.5)
            outerBlock = new byte[80];
            offset = 0;
            // The outer input reuses the same key block, now XORed with 0x5C, in bytes 0 to 63.
            for (int i = 0; i < 64; i++)
            {
                outerBlock[i + offset] = (byte) (paddedKey[i] ^ outerPad);
            }

            // append result (p0.6)
            offset += 64;
            // i runs from 64 to 79 while j walks the 16 inner digest bytes, filling the 80-byte
            // block exactly.
            for (int i = offset, j = 0; i < 80; i++, j++)
            {
                outerBlock[i] = digest[j];
            }

            // hash result (p0.7)
            padAndLoad(outerBlock);
            // The last pass over the outer block leaves the HMAC result in the state words for
            // getHash and toString.
            transformBlocks();
        }
    }

    /**
     * Initialization constructor. stores md5 of a string.
     *
     * @param m   The message to Digest.
     * @param key The key to use to digest.
     */
    public MD5(byte[] m, byte[] key)
    {
        message = new byte[m.length]; // sized for the message (m), left unfilled
        innerBlock = new byte[64 + m.length]; // key xor ipad followed by the message


        // A null or zero-length key skips HMAC and gives the plain MD5 of m.
        if ((key == null) || (key.length == 0)) // only padAndLoad message
        {
            padAndLoad(m);
            transformBlocks();
        }
        else
        {
            paddedKey = new byte[key.length > 64 ? key.length : 64]; // reset Key
            if (key.length > 64)
            {
                // hash paddedKey
                padAndLoad(key);
                transformBlocks(); // paddedKey hashed

                // Store hashed paddedKey into paddedKey
                byte[] pk = fromHexString(getHash());
                for (int i = 0; i < pk.length; i++)
                {
                    paddedKey[i] = pk[i];
                }
            }
            else // no pre padding necessary
            {
                // Padd key
                for (int i = 0; i < key.length; i++)
                {
                    // Key bytes are copied with their values unchanged into the front of the key
                    // block.
                    paddedKey[i] = (byte) (key[i] & 0xff);
                }
            }

            // Same zeroing rule as the String form: from 16 after hashing, otherwise from the key
            // length up to 64.
            for (int i = (key.length > 64 ? 16 : key.length); i < 64; i++) // padd 0's
            {
                paddedKey[i] = 0;
            }

            int offset = 0;
            // xor w/ ipad (p1)
            for (int i = 0; i < 64; i++)
            {
                innerBlock[i + offset] = (byte) (paddedKey[i] ^ innerPad);
            }

            offset += 64;
            // append message to k' xor ipad (p0.2)
            for (int i = 0; i < m.length; i++)
            {
                // The message is copied straight from m into the bytes after the 64-byte key
                // block.
                innerBlock[i + offset] = m[i];
            }

            // hash result (p0.3)
            padAndLoad(innerBlock);
            transformBlocks();

            // store result (p0.4)
            digest = new byte[16];
            digest = fromHexString(getHash());

            // xor the old paddedKey with opad (p0.5)
            outerBlock = new byte[80];
            offset = 0;
            for (int i = 0; i < 64; i++)
            {
                outerBlock[i + offset] = (byte) (paddedKey[i] ^ outerPad);
            }

            // append result (p0.6)
            offset += 64;
            for (int i = offset, j = 0; i < 80; i++, j++)
            {
                outerBlock[i] = digest[j];
            }

            // hash result (p0.7)
            padAndLoad(outerBlock);
            // The final pass leaves the HMAC-MD5 of m under key in the state words.
            transformBlocks();
        }
    }

    /**
     * Parses two hex digits per byte, high nibble first, so "a1ff" gives 0xA1 then 0xFF; an odd
     * length throws IllegalArgumentException before any digit is read.
     */
    public byte[] fromHexString(String buf)
    {
        int len = buf.length();
        if ((len & 1) != 0)
        {
            throw new IllegalArgumentException(strings[0]);
        }
        byte[] result = new byte[len / 2];
        for (int i = 0, k = 0; i < len; i += 2, ++k)
        {
            int n1 = hexDigitValue(buf.charAt(i));
            int n2 = hexDigitValue(buf.charAt(i + 1));
            // The combined value lies in 0 to 255; the cast stores values above 127 as negative
            // bytes, so 0xFF becomes -1.
            result[k] = (byte) ((n1 << 4) | n2);
        }
        return result;
    }

    /**
     * Accepts both upper- and lower-case hex digits, and throws IllegalArgumentException with the
     * offending char appended for anything else.
     */
    private static int hexDigitValue(char digit)
    {
        if (('0' <= digit) && (digit <= '9'))
        {
            return digit - '0';
        }
        else if (('a' <= digit) && (digit <= 'f'))
        {
            return digit - 'a' + 10;
        }
        else if (('A' <= digit) && (digit <= 'F'))
        {
            return digit - 'A' + 10;
        }
        throw new IllegalArgumentException(strings[1] + digit);
    }

    private static int funcF(int x, int y, int z)
    {
        // Bitwise select: each result bit comes from y where x has a 1 and from z where x has a 0.
        return (x & y) | ((~x) & z);
    }

    private static int funcG(int x, int y, int z)
    {
        // Bitwise select keyed on z: each result bit comes from x where z has a 1 and from y where
        // z has a 0.
        return (x & z) | (y & (~z));
    }

    private static int funcH(int x, int y, int z)
    {
        // Bitwise parity: a result bit is 1 when an odd number of the three inputs have that bit
        // set.
        return (x ^ y ^ z);
    }

    private static int funcI(int x, int y, int z)
    {
        // Uses the complement of z, so bits where z is 0 force the OR to 1 before the XOR with y.
        return (y ^ (x | (~z)));
    }

    /**
     * First 16 steps over block i, where 16 * i picks the block's first word; it reads words 0 to
     * 15 in order with shifts 7, 12, 17 and 22, and each step updates one state word from the
     * other three.
     */
    private void round1(int i)
    {
        stateA = rotateLeft(stateA + funcF(stateB, stateC, stateD) + words[0 + 16 * i] + 0xd76aa478, 7) + stateB;
        stateD = rotateLeft(stateD + funcF(stateA, stateB, stateC) + words[1 + 16 * i] + 0xe8c7b756, 12) + stateA;
        stateC = rotateLeft(stateC + funcF(stateD, stateA, stateB) + words[2 + 16 * i] + 0x242070db, 17) + stateD;
        stateB = rotateLeft(stateB + funcF(stateC, stateD, stateA) + words[3 + 16 * i] + 0xc1bdceee, 22) + stateC;

        stateA = rotateLeft(stateA + funcF(stateB, stateC, stateD) + words[4 + 16 * i] + 0xf57c0faf, 7) + stateB;
        stateD = rotateLeft(stateD + funcF(stateA, stateB, stateC) + words[5 + 16 * i] + 0x4787c62a, 12) + stateA;
        stateC = rotateLeft(stateC + funcF(stateD, stateA, stateB) + words[6 + 16 * i] + 0xa8304613, 17) + stateD;
        stateB = rotateLeft(stateB + funcF(stateC, stateD, stateA) + words[7 + 16 * i] + 0xfd469501, 22) + stateC;

        stateA = rotateLeft(stateA + funcF(stateB, stateC, stateD) + words[8 + 16 * i] + 0x698098d8, 7) + stateB;
        stateD = rotateLeft(stateD + funcF(stateA, stateB, stateC) + words[9 + 16 * i] + 0x8b44f7af, 12) + stateA;
        stateC = rotateLeft(stateC + funcF(stateD, stateA, stateB) + words[10 + 16 * i] + 0xffff5bb1, 17) + stateD;
        stateB = rotateLeft(stateB + funcF(stateC, stateD, stateA) + words[11 + 16 * i] + 0x895cd7be, 22) + stateC;

        stateA = rotateLeft(stateA + funcF(stateB, stateC, stateD) + words[12 + 16 * i] + 0x6b901122, 7) + stateB;
        stateD = rotateLeft(stateD + funcF(stateA, stateB, stateC) + words[13 + 16 * i] + 0xfd987193, 12) + stateA;
        stateC = rotateLeft(stateC + funcF(stateD, stateA, stateB) + words[14 + 16 * i] + 0xa679438e, 17) + stateD;
        stateB = rotateLeft(stateB + funcF(stateC, stateD, stateA) + words[15 + 16 * i] + 0x49b40821, 22) + stateC;
    }

    /**
     * Second 16 steps: the word index is (1 + 5k) mod 16 for step k, giving 1, 6, 11, 0 and so on,
     * with shifts 5, 9, 14 and 20.
     */
    private void round2(int i)
    {
        stateA = rotateLeft(stateA + funcG(stateB, stateC, stateD) + words[1 + 16 * i] + 0xf61e2562, 5) + stateB;
        stateD = rotateLeft(stateD + funcG(stateA, stateB, stateC) + words[6 + 16 * i] + 0xc040b340, 9) + stateA;
        stateC = rotateLeft(stateC + funcG(stateD, stateA, stateB) + words[11 + 16 * i] + 0x265e5a51, 14) + stateD;
        stateB = rotateLeft(stateB + funcG(stateC, stateD, stateA) + words[0 + 16 * i] + 0xe9b6c7aa, 20) + stateC;

        stateA = rotateLeft(stateA + funcG(stateB, stateC, stateD) + words[5 + 16 * i] + 0xd62f105d, 5) + stateB;
        stateD = rotateLeft(stateD + funcG(stateA, stateB, stateC) + words[10 + 16 * i] + 0x02441453, 9) + stateA;
        stateC = rotateLeft(stateC + funcG(stateD, stateA, stateB) + words[15 + 16 * i] + 0xd8a1e681, 14) + stateD;
        stateB = rotateLeft(stateB + funcG(stateC, stateD, stateA) + words[4 + 16 * i] + 0xe7d3fbc8, 20) + stateC;

        stateA = rotateLeft(stateA + funcG(stateB, stateC, stateD) + words[9 + 16 * i] + 0x21e1cde6, 5) + stateB;
        stateD = rotateLeft(stateD + funcG(stateA, stateB, stateC) + words[14 + 16 * i] + 0xc33707d6, 9) + stateA;
        stateC = rotateLeft(stateC + funcG(stateD, stateA, stateB) + words[3 + 16 * i] + 0xf4d50d87, 14) + stateD;
        stateB = rotateLeft(stateB + funcG(stateC, stateD, stateA) + words[8 + 16 * i] + 0x455a14ed, 20) + stateC;

        stateA = rotateLeft(stateA + funcG(stateB, stateC, stateD) + words[13 + 16 * i] + 0xa9e3e905, 5) + stateB;
        stateD = rotateLeft(stateD + funcG(stateA, stateB, stateC) + words[2 + 16 * i] + 0xfcefa3f8, 9) + stateA;
        stateC = rotateLeft(stateC + funcG(stateD, stateA, stateB) + words[7 + 16 * i] + 0x676f02d9, 14) + stateD;
        stateB = rotateLeft(stateB + funcG(stateC, stateD, stateA) + words[12 + 16 * i] + 0x8d2a4c8a, 20) + stateC;
    }

    /**
     * Third 16 steps: the word index is (5 + 3k) mod 16, giving 5, 8, 11, 14 and so on, with
     * shifts 4, 11, 16 and 23.
     */
    private void round3(int i)
    {
        stateA = rotateLeft(stateA + funcH(stateB, stateC, stateD) + words[5 + 16 * i] + 0xfffa3942, 4) + stateB;
        stateD = rotateLeft(stateD + funcH(stateA, stateB, stateC) + words[8 + 16 * i] + 0x8771f681, 11) + stateA;
        stateC = rotateLeft(stateC + funcH(stateD, stateA, stateB) + words[11 + 16 * i] + 0x6d9d6122, 16) + stateD;
        stateB = rotateLeft(stateB + funcH(stateC, stateD, stateA) + words[14 + 16 * i] + 0xfde5380c, 23) + stateC;

        stateA = rotateLeft(stateA + funcH(stateB, stateC, stateD) + words[1 + 16 * i] + 0xa4beea44, 4) + stateB;
        stateD = rotateLeft(stateD + funcH(stateA, stateB, stateC) + words[4 + 16 * i] + 0x4bdecfa9, 11) + stateA;
        stateC = rotateLeft(stateC + funcH(stateD, stateA, stateB) + words[7 + 16 * i] + 0xf6bb4b60, 16) + stateD;
        stateB = rotateLeft(stateB + funcH(stateC, stateD, stateA) + words[10 + 16 * i] + 0xbebfbc70, 23) + stateC;

        stateA = rotateLeft(stateA + funcH(stateB, stateC, stateD) + words[13 + 16 * i] + 0x289b7ec6, 4) + stateB;
        stateD = rotateLeft(stateD + funcH(stateA, stateB, stateC) + words[0 + 16 * i] + 0xeaa127fa, 11) + stateA;
        stateC = rotateLeft(stateC + funcH(stateD, stateA, stateB) + words[3 + 16 * i] + 0xd4ef3085, 16) + stateD;
        stateB = rotateLeft(stateB + funcH(stateC, stateD, stateA) + words[6 + 16 * i] + 0x04881d05, 23) + stateC;

        stateA = rotateLeft(stateA + funcH(stateB, stateC, stateD) + words[9 + 16 * i] + 0xd9d4d039, 4) + stateB;
        stateD = rotateLeft(stateD + funcH(stateA, stateB, stateC) + words[12 + 16 * i] + 0xe6db99e5, 11) + stateA;
        stateC = rotateLeft(stateC + funcH(stateD, stateA, stateB) + words[15 + 16 * i] + 0x1fa27cf8, 16) + stateD;
        stateB = rotateLeft(stateB + funcH(stateC, stateD, stateA) + words[2 + 16 * i] + 0xc4ac5665, 23) + stateC;
    }

    /**
     * Fourth 16 steps: the word index is 7k mod 16, giving 0, 7, 14, 5 and so on, with shifts 6,
     * 10, 15 and 21.
     */
    private void round4(int i)
    {
        stateA = rotateLeft(stateA + funcI(stateB, stateC, stateD) + words[0 + 16 * i] + 0xf4292244, 6) + stateB;
        stateD = rotateLeft(stateD + funcI(stateA, stateB, stateC) + words[7 + 16 * i] + 0x432aff97, 10) + stateA;
        stateC = rotateLeft(stateC + funcI(stateD, stateA, stateB) + words[14 + 16 * i] + 0xab9423a7, 15) + stateD;
        stateB = rotateLeft(stateB + funcI(stateC, stateD, stateA) + words[5 + 16 * i] + 0xfc93a039, 21) + stateC;

        stateA = rotateLeft(stateA + funcI(stateB, stateC, stateD) + words[12 + 16 * i] + 0x655b59c3, 6) + stateB;
        stateD = rotateLeft(stateD + funcI(stateA, stateB, stateC) + words[3 + 16 * i] + 0x8f0ccc92, 10) + stateA;
        stateC = rotateLeft(stateC + funcI(stateD, stateA, stateB) + words[10 + 16 * i] + 0xffeff47d, 15) + stateD;
        stateB = rotateLeft(stateB + funcI(stateC, stateD, stateA) + words[1 + 16 * i] + 0x85845dd1, 21) + stateC;

        stateA = rotateLeft(stateA + funcI(stateB, stateC, stateD) + words[8 + 16 * i] + 0x6fa87e4f, 6) + stateB;
        stateD = rotateLeft(stateD + funcI(stateA, stateB, stateC) + words[15 + 16 * i] + 0xfe2ce6e0, 10) + stateA;
        stateC = rotateLeft(stateC + funcI(stateD, stateA, stateB) + words[6 + 16 * i] + 0xa3014314, 15) + stateD;
        stateB = rotateLeft(stateB + funcI(stateC, stateD, stateA) + words[13 + 16 * i] + 0x4e0811a1, 21) + stateC;

        stateA = rotateLeft(stateA + funcI(stateB, stateC, stateD) + words[4 + 16 * i] + 0xf7537e82, 6) + stateB;
        stateD = rotateLeft(stateD + funcI(stateA, stateB, stateC) + words[11 + 16 * i] + 0xbd3af235, 10) + stateA;
        stateC = rotateLeft(stateC + funcI(stateD, stateA, stateB) + words[2 + 16 * i] + 0x2ad7d2bb, 15) + stateD;
        stateB = rotateLeft(stateB + funcI(stateC, stateD, stateA) + words[9 + 16 * i] + 0xeb86d391, 21) + stateC;
    }

    /**
     * Pads the input to a multiple of 64 bytes; a 3-byte input gets 61 more bytes, with 0x80 at
     * index 3 and its bit length 24 at index 56.
     */
    private void padAndLoad(byte[] message)
    {
        //  compute number of bytes mod 64
        long numberOfBits = message.length * 8;
        // Ends up as the total count of bytes added after the message, 0x80 and length included; a
        // remainder of 60 gives 64 - 60 + 64 = 68, or two blocks, since 4 bytes cannot hold 0x80
        // plus 8 length bytes.
        int numberOfZeros = (message.length % 64);
        if (numberOfZeros < 56)
        {
            numberOfZeros = 64 - numberOfZeros;
        }
        else
        {
            numberOfZeros = 64 - numberOfZeros + 64;
        }

        // Java zero-fills new arrays, so the bytes between 0x80 and the length field start out as
        // zero.
        byte[] byteBlock = new byte[message.length + numberOfZeros];

        // copy message into byteBlock and append the one bit
        for (int i = 0; i < message.length; i++)
        {
            byteBlock[i] = message[i];
        }
        // At least 9 bytes are always added, so index message.length is in range and the 8 length
        // bytes still fit after it.
        byteBlock[message.length] = (byte) 0x80;

        for (int i = byteBlock.length + 1; i < byteBlock.length - 8; i++)
        {
            byteBlock[i] = 0;
        }
        // append the bit length, least significant byte first
        for (int i = 0; i < 8; i++)
        {
            // The bit count is stored low byte first; 24 bits writes 0x18 and then seven zero
            // bytes.
            byteBlock[byteBlock.length - 8 + i] = (byte) (numberOfBits & 0xff);
            numberOfBits >>= 8;
        }

        // Assign initial values
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        wordCount = byteBlock.length / 4;
        words = new int[wordCount];
        // Pack into little-endian 32-bit words
        for (int i = 0; i < byteBlock.length; i += 4)
        {
            // Byte i becomes the least significant byte; & 0xff stops negative bytes from
            // sign-extending, so bytes 01 02 03 04 give 0x04030201.
            words[i / 4] = (byteBlock[i] & 0x000000ff) + ((byteBlock[i + 1] & 0x000000ff) << 8) +
                    ((byteBlock[i + 2] & 0x000000ff) << 16) + ((byteBlock[i + 3] & 0x000000ff) << 24);
        }
    }

    /**
     * Returns the MD5 Digest as a String.
     *
     * @return String containing the hexidecimal digest.
     */
    @Override
    public String toString()
    {
        // Each state word is rendered low byte first, and the four are joined in order for 32 hex
        // digits.
        return wordToHex(stateA) + wordToHex(stateB) + wordToHex(stateC) + wordToHex(stateD);
    }

    public String getHash()
    {
        // Same text as toString; the keyed constructors call it between passes to read the interim
        // digest.
        return toString();
    }

    private void transformBlocks()
    {
        int oldA, oldB, oldC, oldD;
        // Runs once per 64-byte block; the state is saved before the rounds and added back after,
        // with int overflow wrapping mod 2^32 as MD5 needs.
        for (int i = 0; i < (wordCount / 16); i++)
        {
            oldA = stateA;
            oldB = stateB;
            oldC = stateC;
            oldD = stateD;

            round1(i);
            round2(i);
            round3(i);
            round4(i);

            stateA = stateA + oldA;
            stateB = stateB + oldB;
            stateC = stateC + oldC;
            stateD = stateD + oldD;
        }
    }

    /**
     * rotate an int to the left, supplying zeros.
     */
    private static int rotateLeft(int s, int nbits)
    {
        // The rounds only pass shifts from 4 to 23, so both shift counts stay inside 1 to 31; >>>
        // brings in the high bits without sign extension.
        return ((s << nbits) | (s >>> (32 - nbits)));
    }

    /**
     * Convert a word to a hexadecimal string. Used only in generating the output.
     */
    private static String wordToHex(int w)
    {
        String hexString = "";
        // Emits each byte as two lowercase digits, high nibble first, starting from the lowest
        // byte, so 0x04030201 gives "01020304".
        for (int byteCount = 0; byteCount < 4; byteCount++)
        {
            hexString += Integer.toString((w >> 4) & 0x0f, 0x10);
            hexString += Integer.toString(w & 0x0f, 0x10);
            w >>= 8;
        }
        return hexString;
    }
}
