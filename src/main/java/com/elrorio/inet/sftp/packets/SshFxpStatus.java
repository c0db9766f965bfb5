/*
 * Models the SFTP status reply, which carries a request id and a numeric result code. readFrom
 * reads the id and then the code as 32-bit values, writeTo writes the header and then the code,
 * and toString prints the code after a label. Unlike the request packets, it has no accept method,
 * so it is not routed through a PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

  public static final int TYPE = 101;
  
  /**
   * The field is protected, so subclasses can read the code directly.
   */
  protected final int code;


    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The code is read as a Java int, so an unsigned wire value above 2147483647 becomes
        // negative, and writeIntTo sends those same 32 bits back out.
        int code = SshUint32.readIntFrom(in);
        return new SshFxpStatus(id, code);
    }


    private SshFxpStatus(long id, int code) {
        // The public constructor runs first, and then the id from the stream replaces the default
        // one.
        this(code);
        setId(id);
    }


  public SshFxpStatus(int code) {
    super(TYPE);
    // Any int is accepted, and no range check is made against known status values.
    this.code = code;
  }


  public int getCode() {
    return code;
  }


  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    // The code follows the header, which is the order readFrom expects.
    SshUint32.writeIntTo(code, out);
  }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings.HEADER);
        sb.append(strings.CODE_LABEL).append(code);
        return sb.toString();
    }

    private static final class strings {
        public static final String CODE_LABEL = decode("");
        public static final String HEADER = decode("");

        // Strings are stored XOR-masked with a repeating five-value key.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 14;
                        break;
                }
                // Only the low 16 bits of each char change, and the cast back to char keeps the
                // result in range.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
