/*
 * Represents the SSH new-keys message, number 21, which carries no payload: both readFrom
 * overloads check their argument for null and build a fresh instance without consuming any bytes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.InputStream;

public class SshMsgNewKeys
  extends Message
{
  
  public static final int TYPE = 21;
  
  private static final String text;

  // XOR-decodes the string constant
  static
  {
    char[] chars = "".toCharArray();
    int j = chars.length;
    for (int k = 0; j > k; k++)
    {
      int key;
      switch (k % 5)
      {
      case 0: 
        key = 112; break;
      case 1: 
        key = 47; break;
      case 2: 
        key = 47; break;
      case 3: 
        key = 48; break;
      default: 
        key = 72; 
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    text = new String(chars).intern();
  }
  
  /**
   * Reads nothing from the stream; the null check is its only use of the argument.
   */
  public static SshMsgNewKeys readFrom(InputStream stream)
  {
    Preconditions.checkNotNull(stream);
    return new SshMsgNewKeys();
  }
  
  public static Message readFrom(SshReader reader)
  {
    Preconditions.checkNotNull(reader);
    return new SshMsgNewKeys();
  }
  
  public SshMsgNewKeys()
  {
    super(TYPE);
  }
  
  /**
   * Returns the fixed string set up in the static block, with no per-instance detail, since the
   * message has no fields.
   */
  public String toString()
  {
    return text;
  }
}
