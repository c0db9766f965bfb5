package com.elrorio.inet.util;

import java.util.BitSet;

public class QuotedPrintable implements Codec {

  public char[] encode(byte[] bytes) {
    final String[] strings = strings();
    // Hex digits used for the =XX escapes
    final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    final char[] lineBreak = strings[1].toCharArray();

    // The result
    char[] result = null;

    // The number of characters we have used, the first slot is left empty
    int offset = 1;

    // The number of the current character
    int character = 0;
    int i = 0;

    // The offset where the last line ended
    int endOfLine = 0;

    // Allocate enough room for the encoded buffer
    // Take the worse case and make it x times as large where x can hold a =XX
    if (bytes.length == 1){
      result = new char[4];
    } else {
      result = new char[(int) (bytes.length*4.0)];
    }

    // Go through each character
    while(i < bytes.length) {

      // Get the character
      character = (char) bytes[i];

      // Check to see if we have the end of a line
      if(lineBreak[0] == character && matchesAt(bytes, i, lineBreak)) {
        // Escape trailing whitespace before the end of line
        if(result[offset-1] == ' ') {
          result[offset-1] = '=';
          result[offset++] = '2';
          result[offset++] = '0';
        } else if(result[offset-1] == '\t') {
          result[offset-1] = '=';
          result[offset++] = '0';
          result[offset++] = '9';
        }

        // Write the newline
        result[offset++] = '\r';
        result[offset++] = '\n';
        i+=(lineBreak.length-1);
        endOfLine = offset;
      } else if(!(character > '~') && !(character < ' ' && character != '\t') && character != '=' && !unsafeChars.get((char)character)) {
        // The character may be written as is
        result[offset++] = (char) character;
      } else {
        // Write the first character
        result[offset++] = '=';

        // Figure out the first character
        result[offset++] = hexDigits[(character & 0xF0) >>> 4];

        // Figure out the second character
        result[offset++] = hexDigits[character & 0x0F];
      }

      // Add a soft line break if the line got too long
      if(offset > endOfLine + 70) {
        result[offset++] = '=';
        result[offset++] = '\r';
        result[offset++] = '\n';
        endOfLine = offset;
      }

      // Check to see if we aren't near the edge of the array
      if(offset > result.length - 5) {
        final char[] temp = new char[result.length + 500];
        System.arraycopy(result, 0, temp, 0,  offset);
        result = temp;
      }

      i++;
    }

    // Create an appropriately sized array and return it
    final char[] realResult = new char[offset-1];
    if (realResult.length > 0) {
      System.arraycopy(result, 1, realResult, 0, offset-1);
    }
    return realResult;
  }

  public byte[] decode(char[] chars) throws Exception {
    // Create a result buffer
    byte result[] = new byte[(int) (chars.length*1.1)];

    // The location to put the result
    int offset = 0;

    // The offset just past the last character that was not a space or tab
    int lastNonWhite = 0;

    // The current character
    char character = 0;

    // The current position in the input
    int i = 0;

    // The line break to write for each line break in the input
    final String lineBreak = System.getProperty(strings()[0], "");
    final char[] lineBreakChars = lineBreak.toCharArray();

    while(i < chars.length) {
      // Get the quoted text
      character = chars[i++];

      // Are we quoting, otherwise just copy
      if(character == '=') {
        // An '=' without two following characters ends the decoding
        if(i >= chars.length - 1) {
          break;
        }
        // Have we hit a soft line break
        if(chars[i] == '\n' || chars[i] == '\r') {
          if(chars[i++] == '\r' && chars[i] == '\n') {
            i++;
          }
        }
        else {
          // Decode the two characters
          final int char1 = Character.digit(chars[i], 16);
          final int char2 = Character.digit(chars[i+1], 16);
          if((char1 | char2) < 0) {
            // Not a valid escape, copy the next character as is
            character = chars[i++];
          } else {
            character = (char) ((char1 << 4) | char2);
            i += 2;
          }
          // Add the character
          result[offset++] = (byte) character;
        }
        lastNonWhite = offset;
      } // Are we on a line break
      else if(character == '\n' || character == '\r') {
        if ((character == '\r' && i < chars.length && chars[i] == '\n')) {
          // Skip the second half of a \r\n pair
          i += 1;
        }
        // Add the line break, dropping trailing spaces and tabs
        for (int j = 0; j < lineBreakChars.length; j++) {
          result[lastNonWhite++] = (byte)lineBreakChars[j];
        }
        offset = lastNonWhite;
      } else {
        // Copy the character
        result[offset++] = (byte) character;
        if(character != ' ' && character != '\t') {
          lastNonWhite = offset;
        }
      }

      // Resize the result if we need to
      if(offset > result.length - (lineBreakChars.length + 2)) {
        final byte[] temp = new byte[result.length + 500];
        System.arraycopy(result, 0, temp, 0, offset);
        result = temp;
      }
    }

    // Create the final array
    final byte[] realResult = new byte[offset];
    System.arraycopy(result, 0, realResult, 0, offset);
    return realResult;
  }

  private static boolean matchesAt(byte[] text, int start, char[] match) {
    // Continue to check if there is text
    if (text.length < start + match.length) return false;

    for (int j = 1; j < match.length; j++) {
      if (text[start + j] != match[j]) return false;
    }
    return true;
  }

  private static String[] strings() {
    final String[] strs = new String[2];
    strs[0] = "".intern();
    strs[1] = "".intern();

    return strs;
  }

  // Characters that are always escaped
  private static BitSet unsafeChars = new BitSet(256);

  static {
    unsafeChars.set('!');
    unsafeChars.set('\"');
    unsafeChars.set('#');
    unsafeChars.set('$');
    unsafeChars.set('@');
    unsafeChars.set('[');
    unsafeChars.set('\\');
    unsafeChars.set(']');
    unsafeChars.set('^');
    unsafeChars.set('`');
    unsafeChars.set('{');
    unsafeChars.set('|');
    unsafeChars.set('}');
    unsafeChars.set('~');
  }
}
