/*
 * Converts bytes to and from Base64 text, with padding for short final groups and a CRLF break
 * after every lineWidth output characters. The static formatData and parseData do the work, and
 * the instance methods implement ByteStringCodec by delegating to them. Decoding skips any
 * character that has no entry in the codes table, such as breaks and padding. It then checks the
 * bytes it produced against the count predicted from the usable characters.
 */
package com.elrorio.util;

import java.util.Arrays;

@CodecType
public class Base64Format
  implements ByteStringCodec
{
  private static char[] alphabet;
  private static byte[] codes;
  private static final String[] strings;
  
  public static String formatData(byte[] data)
  {
    // The default width of 72 is 18 four-character groups per line.
    return formatData(data, 72);
  }
  
  public static String formatData(byte[] data, int lineWidth)
  {
    return new String(encode(data, lineWidth));
  }
  
  /**
   * Copies the slice first because encode always reads a whole array.
   */
  public static String formatData(byte[] data, int offset, int len)
  {
    Preconditions.checkRange(data, offset, len);
    
    byte[] temp = new byte[len];
    System.arraycopy(data, offset, temp, 0, temp.length);
    
    return new String(encode(temp, 72));
  }
  
  public static byte[] parseData(String data)
  {
    Preconditions.checkNotNull(data);
    
    return decode(data.toCharArray());
  }
  
  private static char[] encode(byte[] data, int lineWidth)
  {
    Preconditions.checkMinimum(lineWidth, 0L, strings[2]);
    
    // Allows six characters per three-byte group, four for output plus room for a line break, and
    // is trimmed to len afterward; for example, 4 bytes reserve 12.
    char[] buf = new char[(data.length + 2) / 3 * 6];
    
    int lineCtr = 0;
    int len = 0;
    for (int i = 0; i < data.length; i += 3)
    {
      int c2 = 0;int c3 = 0;
      // Packs up to three bytes into 24 bits, with c2 and c3 marking whether the second and third
      // bytes exist.
      int c1 = (data[i] & 0xFF) << 8;
      if (i + 1 < data.length)
      {
        c1 |= data[(i + 1)] & 0xFF;
        c2 = 1;
      }
      c1 <<= 8;
      if (i + 2 < data.length)
      {
        c1 |= data[(i + 2)] & 0xFF;
        c3 = 1;
      }
      // index 64 of the alphabet is the padding character
      buf[(len + 3)] = alphabet[(c3 != 0 ? c1 & 0x3F : 64)];c1 >>= 6;
      buf[(len + 2)] = alphabet[(c2 != 0 ? c1 & 0x3F : 64)];c1 >>= 6;
      // Sextets are written right to left, dropping six bits each time; for the single byte 0x4D
      // this gives indices 19, 16, pad, pad.
      buf[(len + 1)] = alphabet[(c1 & 0x3F)];
      buf[len] = alphabet[(c1 >> 6 & 0x3F)];
      
      len += 4;
      lineCtr += 4;
      // lineCtr only takes multiples of four, so a width of zero or one not divisible by four
      // inserts no breaks.
      if (lineCtr == lineWidth)
      {
        buf[(len + 0)] = 13;
        buf[(len + 1)] = 10;
        
        len += 2;
        lineCtr = 0;
      }
    }
    char[] rc = new char[len];
    
    System.arraycopy(buf, 0, rc, 0, len);
    
    return rc;
  }
  
  private static byte[] decode(char[] data)
  {
    // count only characters that belong to the alphabet
    int real_len = data.length;
    for (int i = 0; i < data.length; i++)
    {
      // Values above 255 lie outside the 256-entry codes table and are counted as skipped.
      if (data[i] > 255) {
        real_len--;
      } else if (codes[data[i]] < 0) {
        real_len--;
      }
    }
    // Four characters yield three bytes, and a remainder of three adds two bytes while a remainder
    // of two adds one, so 3 usable characters give 2 bytes.
    int lenData = real_len / 4 * 3;
    
    if (real_len % 4 == 3) {
      lenData += 2;
    }
    if (real_len % 4 == 2) {
      lenData++;
    }
    byte[] rc = new byte[lenData];
    
    int j = 0;
    int k = 0;
    int index = 0;
    for (int i = 0; i < data.length; i++)
    {
      // Each valid character adds six bits, and a byte is emitted once eight are buffered; j
      // overflows its top bits, but only the low bits are read.
      int d = data[i] > 255 ? -1 : codes[data[i]];
      if (d >= 0)
      {
        j <<= 6;
        k += 6;
        j |= d;
        if (k >= 8)
        {
          k -= 8;
          rc[(index++)] = ((byte)(j >> k & 0xFF));
        }
      }
    }
    // Leftover bits under eight are dropped, and an unchecked RuntimeException is raised if the
    // produced count differs from the computed size.
    if (index != rc.length) {
      throw new RuntimeException(strings[0] + index + strings[1] + rc.length + "");
    }
    return rc;
  }
  
  public String format(byte[] data)
  {
    return formatData(data);
  }
  
  public String format(byte[] data, int offset, int len)
  {
    return formatData(data, offset, len);
  }
  
  public byte[] parse(String data)
  {
    return parseData(data);
  }
  
  static
  {
    String[] values = new String[3];
    values[0] = xorString(xorChars(""));
    values[1] = xorString(xorChars(""));
    values[2] = xorString(xorChars(""));
    
    strings = values;
    
    Base64Format.alphabet = xorString(xorChars("")).toCharArray();
    
    // Holds one entry per char value 0–255, with -1 marking characters outside the alphabet.
    codes = new byte['Ā'];
    Arrays.fill(codes, (byte)-1);
    
    // Standard Base64 values are A–Z 0–25, a–z 26–51, 0–9 52–61, '+' 62 and '/' 63.
    for (int i = 65; i <= 90; i++) {
      codes[i] = ((byte)(i - 65));
    }
    for (int i = 97; i <= 122; i++) {
      codes[i] = ((byte)(26 + i - 97));
    }
    for (int i = 48; i <= 57; i++) {
      codes[i] = ((byte)(52 + i - 48));
    }
    codes[43] = 62;
    codes[47] = 63;
  }
  
  private static char[] xorChars(String data)
  {
    char[] chars = data.toCharArray();
    // Only one-character input has its char XOR-ed with 'a', and longer input passes through
    // unchanged.
    if (chars.length < 2) {
      chars[0] = ((char)(chars[0] ^ 'a'));
    }
    return chars;
  }
  
  private static String xorString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 63;
        break;
      case 1: 
        key = 37;
        break;
      case 2: 
        key = 54;
        break;
      case 3: 
        key = 79;
        break;
      default: 
        key = 97;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    // Interned, so equal results share one instance.
    String s = new String(chars).intern();
    return s;
  }
}
