/*
 * Represents the SSH service-accept message, whose payload is one service name encoded as an SSH
 * string. On the InputStream and OutputStream paths, the name is converted between bytes and text
 * with the charset named by strings[1]. The SshReader and SshWriter paths leave that conversion to
 * those classes. strings[0] serves only as the prefix in toString.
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

public class SshMsgServiceAccept
  extends Message
{
  public static final int TYPE = 6;
  private final String serviceName;
  /**
   * Index 0 holds the toString prefix and index 1 the charset name; the static block fills both
   * when the class is initialised, before any method can use them.
   */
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
        key = 89; break;
      case 1: 
        key = 61; break;
      case 2: 
        key = 111; break;
      case 3: 
        key = 97; break;
      default: 
        key = 46; 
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
        key = 89; break;
      case 1: 
        key = 61; break;
      case 2: 
        key = 111; break;
      case 3: 
        key = 97; break;
      default: 
        key = 46; 
      }
      chars[j] = ((char)(chars[j] ^ key));
    }
    strings[1] = new String(chars).intern();
  }
  
  /**
   * Any IOException is caught, including one from reading the string or from looking up the
   * charset name, and it yields an instance with an empty service name rather than propagating.
   */
  public static SshMsgServiceAccept readFrom(InputStream stream)
  {
    Preconditions.checkNotNull(stream);
    try
    {
      byte[] value = SshString.readValue(stream);
      String name = new String(value, strings[1]);
      return new SshMsgServiceAccept(name);
    }
    catch (IOException e) {}
    return new SshMsgServiceAccept("");
  }
  
  /**
   * Same fallback as the stream overload: a failed readString produces an empty service name, so
   * neither readFrom overload declares IOException.
   */
  public static Message readFrom(SshReader reader)
  {
    Preconditions.checkNotNull(reader);
    try
    {
      String name = reader.readString();
      return new SshMsgServiceAccept(name);
    }
    catch (IOException e) {}
    return new SshMsgServiceAccept("");
  }
  
  public SshMsgServiceAccept(String serviceName)
  {
    super(TYPE);
    Preconditions.checkNotNull(serviceName);
    this.serviceName = serviceName;
  }
  
  public String getServiceName()
  {
    return this.serviceName;
  }
  
  public void writeTo(OutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    byte[] value = this.serviceName.getBytes(strings[1]);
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
    return strings[0] + this.serviceName;
  }
}
