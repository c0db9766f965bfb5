/*
 * Holds a message with any number the caller supplies, together with its payload as raw bytes. It
 * writes those bytes back unchanged after the superclass part, and accept routes it to the
 * dispatcher's onSshMsgUnknown.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown
  extends Message
  implements TransportDispatchable
{
  
  private final byte[] data;
  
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
        key = 38; break;
      case 1: 
        key = 23; break;
      case 2: 
        key = 23; break;
      case 3: 
        key = 66; break;
      default: 
        key = 126; 
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    text = new String(chars).intern();
  }
  
  public SshMsgUnknown(int type, byte[] data)
  {
    super(type);
    Preconditions.checkNotNull(data);
    this.data = data;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  /**
   * Writes data as-is with no length prefix, unlike the SSH-string payloads of the other messages,
   * so the bytes must already be in wire form.
   */
  public void writeTo(OutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    stream.write(this.data);
  }
  
  public void writeTo(SshWriter writer)
    throws IOException
  {
    super.writeTo(writer);
    writer.write(this.data);
  }
  
  public boolean accept(TransportMessageDispatcher dispatcher)
  {
    return dispatcher.onSshMsgUnknown(this);
  }
  
  /**
   * Uses the inherited type field, so the text shows whatever number the constructor received.
   */
  public String toString()
  {
    return text + this.type;
  }
}
