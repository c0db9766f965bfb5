/*
 * Represents the SSH unimplemented message, number 3, whose only payload is one uint32 kept in
 * messageNo. It is read and written either through SshUint32 on raw streams or through the uint32
 * methods of SshReader and SshWriter.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented
  extends Message
{
  
  public static final int TYPE = 3;
  
  /**
   * Held as a long because a uint32 can exceed Integer.MAX_VALUE; for example, 4294967295, the
   * largest uint32, fits in a long but would be negative as an int.
   */
  private final long messageNo;
  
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
        key = 117; break;
      case 1: 
        key = 37; break;
      case 2: 
        key = 45; break;
      case 3: 
        key = 118; break;
      default: 
        key = 106; 
      }
      chars[j] = ((char)(chars[j] ^ key));
    }
    text = new String(chars).intern();
  }
  
  public static SshMsgUnimplemented readFrom(InputStream stream)
    throws IOException
  {
    Preconditions.checkNotNull(stream);
    long number = SshUint32.readLongFrom(stream);
    return new SshMsgUnimplemented(number);
  }
  
  public static Message readFrom(SshReader reader)
    throws IOException
  {
    Preconditions.checkNotNull(reader);
    long number = reader.readUint32();
    return new SshMsgUnimplemented(number);
  }
  
  /**
   * The value is stored as given, with no range check.
   */
  public SshMsgUnimplemented(long messageNo)
  {
    super(TYPE);
    this.messageNo = messageNo;
  }
  
  public long getMessageNo()
  {
    return this.messageNo;
  }
  
  public void writeTo(OutputStream stream)
    throws IOException
  {
    super.writeTo(stream);
    SshUint32.writeLongTo(this.messageNo, stream);
  }
  
  public void writeTo(SshWriter writer)
    throws IOException
  {
    super.writeTo(writer);
    writer.writeUint32(this.messageNo);
  }
  
  public String toString()
  {
    // Appends the number in decimal after the fixed prefix; for example, a messageNo of 7 yields
    // the prefix followed by 7.
    return text + this.messageNo;
  }
}
