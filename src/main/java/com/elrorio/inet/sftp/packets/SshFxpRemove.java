/*
 * Models the SFTP request that deletes a file by name. readFrom decodes a request id and then a
 * name string in the given encoding, and the private constructor stores both. writeTo appends the
 * name after the superclass header in the same order, so a round trip keeps the packet intact.
 * accept sends the packet to the dispatcher's remove handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

  public static final int TYPE = 13;

  private final String fileName;


    /**
     * The id is read before the name because that is the order writeTo puts them on the wire.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, encoding);
        return new SshFxpRemove(id, fileName);
    }


    private SshFxpRemove(long id, String fileName) {
        // Going through the public constructor keeps the non-null rule on fileName for packets
        // parsed from the stream as well.
        this(fileName);
        setId(id);
    }


  public SshFxpRemove(String fileName) {
    super(TYPE);
    // A null name is refused here, so writeTo and toString can use fileName without checking it.
    Preconditions.checkNotNull(fileName);
      this.fileName = fileName;
  }


  public String getFileName() {
    return fileName;
  }


  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    // The encoding must match the one the reader passes to readFrom, or the name decodes
    // differently.
    SshString.writeValue(fileName, encoding, out);
  }


  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Preconditions.checkNotNull(dispatcher);
    // Null is rejected before dispatch, and the handler's reply packet is returned unchanged.
    return dispatcher.onSshFxpRemove(this);
  }

    @Override
    public String toString() {
        return strings.TO_STRING_PREFIX + fileName;
    }

    private static final class strings {
        public static final String TO_STRING_PREFIX = decode("");

        // Strings are stored XOR-masked with a repeating five-value key.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 125;
                        break;
                }
                // Index i takes the key at position i modulo 5, so index 5 reuses the key of index
                // 0.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
