/*
 * Represents the SSH service-request message, number 5, with the same single-string payload as the
 * service-accept message. Here the roles of the two decoded constants are swapped: strings[0] is
 * the charset name for the InputStream and OutputStream paths, and strings[1] is the toString
 * prefix. Unlike SshMsgServiceAccept, both readFrom overloads let IOException propagate.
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

public class SshMsgServiceRequest
  extends Message
{
  public static final int TYPE = 5;
  private final String serviceName;
  private static final String[] strings = new String[2];
  
  // XOR-decodes the string constants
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
        key = 88; break;
      case 1: 
        key = 119; break;
      case 2: 
        key = 33; break;
      case 3: 
        key = 32; break;
      default: 
        key = 24; 
      }
      chars[j] = ((char)(chars[j] ^ key));
    }
    strings[0] = new String(chars).intern();
    chars = "".toCharArray();
    i = chars.length;
    for (int j = 0; i > j; j++)
    {
      int key;
      switch (j % 5)
      {
      case 0: 
        key = 88; break;
      case 1: 
        key = 119; break;
      case 2: 
        key = 33; break;
      case 3: 
        key = 32; break;
      default: 
        key = 24; 
      }
      chars[j] = ((char)(chars[j] ^ key));
    }
    strings[1] = new String(chars).intern();
  }
  
  /**
   * Reads a length-prefixed SSH string via SshString and decodes it with the charset named by
   * strings[0]. A failed read, or a charset name the runtime does not know, reaches the caller as
   * an IOException.
   */
  public static SshMsgServiceRequest readFrom(InputStream stream)
    throws IOException
  {
    Preconditions.checkNotNull(stream);
    byte[] value = SshString.readValue(stream);
    String name = new String(value, strings[0]);
    return new SshMsgServiceRequest(name);
  }
  
  public static Message readFrom(SshReader reader)
    throws IOException
  {
    Preconditions.checkNotNull(reader);
    String name = reader.readString();
    return new SshMsgServiceRequest(name);
  }
  
  public SshMsgServiceRequest(String serviceName)
  {
    super(TYPE);
    Preconditions.checkNotNull(serviceName);
    this.serviceName = serviceName;
  }
  
  public String getServiceName()
  {
    return this.serviceName;
  }
  
  /**
   * Encodes with the same charset that readFrom(InputStream) decodes with, which keeps the two
   * raw-stream paths symmetric.
   */
  public void writeTo(OutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    byte[] value = this.serviceName.getBytes(strings[0]);
    SshString.writeValue(value, stream);
  }
  
  public void writeTo(SshWriter writer)
    throws IOException
  {
    super.writeTo(writer);
    writer.writeString(this.serviceName);
  }
  
  public String toString()
  {
    return strings[1] + this.serviceName;
  }
}
