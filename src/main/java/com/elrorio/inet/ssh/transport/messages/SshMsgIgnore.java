/*
 * Models the SSH ignore message, whose payload is one SSH string of arbitrary bytes. It can be
 * parsed from a raw stream or an SshReader, written through an OutputStream or an SshWriter, and
 * routed to a TransportMessageDispatcher through accept. Both write paths emit the superclass part
 * before the string, so the payload always follows it.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore
  extends Message
  implements TransportDispatchable
{
  /**
   * Message number passed to the superclass; 2 is the SSH ignore message number.
   */
  public static final int TYPE = 2;
  private final byte[] data;
  private static final String text;
  
  // XOR-decodes the string constant
  static
  {
    char[] chars = "".toCharArray();
    int i = chars.length;
    for (int j = 0; i > j; j++)
    {
      int key;
      switch (j % 5)
      {
      case 0: 
        key = 112; break;
      case 1: 
        key = 23; break;
      case 2: 
        key = 9; break;
      case 3: 
        key = 37; break;
      default: 
        key = 11; 
      }
      chars[j] = ((char)(chars[j] ^ key));
    }
    text = new String(chars).intern();
  }
  
  /**
   * Unlike the SshReader overload, this one declares no exception: any failure while reading the
   * string is caught, and an instance with a zero-length payload is returned instead.
   */
  public static SshMsgIgnore readFrom(InputStream stream)
  {
    try
    {
      byte[] value = SshString.readValue(stream);
      return new SshMsgIgnore(value);
    }
    catch (Exception e) {}
    return new SshMsgIgnore(new byte[0]);
  }
  
  public static Message readFrom(SshReader reader)
    throws IOException
  {
    Preconditions.checkNotNull(reader);
    byte[] value = reader.readStringAsByteArray();
    return new SshMsgIgnore(value);
  }
  
  public SshMsgIgnore(byte[] data)
  {
    super(TYPE);
    Preconditions.checkNotNull(data);
    this.data = data;
  }
  
  /**
   * Returns the stored array itself, so changes a caller makes to it alter what writeTo later
   * sends.
   */
  public byte[] getData()
  {
    return this.data;
  }
  
  public void writeTo(OutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    SshString.writeValue(this.data, stream);
  }
  
  public void writeTo(SshWriter writer)
    throws IOException
  {
    super.writeTo(writer);
    writer.writeString(this.data);
  }
  
  public boolean accept(TransportMessageDispatcher dispatcher)
  {
    return dispatcher.onSshMsgIgnore(this);
  }
  
  public String toString()
  {
    return text;
  }
}
