/*
 * Models the SFTP request that applies file attributes to a path. readFrom reads a request id, an
 * encoded path and an attribute block from the stream, builds the packet with the public
 * constructor and then sets the id on it. writeTo writes the header, the path and the attributes
 * in that same order. accept routes the packet to the dispatcher's setstat handler. Both fields
 * are required to be non-null.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

  public static final int TYPE = 9;

  private final String path;

  /**
   * Parsing and writing of the attribute block is delegated to SftpFileAttributes, and this class
   * only fixes its position after the path.
   */
  private final SftpFileAttributes attrs;


    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        // Reading the path first leaves the stream at the start of the attribute block, so these
        // two reads must stay in this order.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        SftpPacket packet = new SshFxpSetstat(path, attrs);
        // setId is called through the SftpPacket reference because this class has no constructor
        // that takes an id.
        packet.setId(id);
        return packet;
    }


  public SshFxpSetstat(String path, SftpFileAttributes attrs) {
    super(TYPE);
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(attrs);
    this.path = path;
    this.attrs = attrs;
  }


  public String getPath() {
    return path;
  }


  public SftpFileAttributes getAttrs() {
    return attrs;
  }


  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    SshString.writeValue(path, encoding, out);
    // The attributes are written last, which mirrors readFrom, and they use the same encoding as
    // the path.
    attrs.writeTo(out, encoding);
  }


  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Preconditions.checkNotNull(dispatcher);
    // The dispatcher's reply packet is returned unchanged to the caller.
    return dispatcher.onSshFxpSetstat(this);
  }

    @Override
    public String toString() {
        // Header, path label and path, then attributes label and attrs rendered through their own
        // toString, are appended in sequence.
        StringBuffer sb = new StringBuffer();
        sb.append(strings.HEADER);
        sb.append(strings.PATH_LABEL).append(path);
        sb.append(strings.ATTRS_LABEL).append(attrs);
        return sb.toString();
    }

    private static final class strings {
        public static final String HEADER = decode("");
        public static final String ATTRS_LABEL = decode("");
        public static final String PATH_LABEL = decode("");

        // Strings are stored XOR-masked with a repeating five-value key.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 49;
                        break;
                    default:
                        key = 88;
                        break;
                }
                // Position i uses the key at index i modulo 5, so the mask repeats every five
                // characters.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
