/*
 * Models the SFTP request that removes a directory at a given path. readFrom takes a request id
 * and an encoded path from the stream and builds the packet through the private constructor, which
 * sets the id after the public constructor checks the path. writeTo writes the header and the path
 * in the order readFrom expects. accept passes the packet to the dispatcher's rmdir handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable {

  public static final int TYPE = 15;

  private final String path;


    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The stream must start at the request id, and the path is decoded with the encoding the
        // caller supplies.
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        return new SshFxpRmdir(id, path);
    }


    private SshFxpRmdir(long id, String path) {
        this(path);
        // The id from the wire is applied after construction, so parsed packets carry the peer's
        // id rather than a default.
        setId(id);
    }


  public SshFxpRmdir(String path) {
    super(TYPE);
    Preconditions.checkNotNull(path);
    this.path = path;
  }


  public String getPath() {
    return path;
  }


  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    // The same encoding has to be used on the reading side for the path to come back unchanged.
    SshString.writeValue(path, encoding, out);
  }


  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Preconditions.checkNotNull(dispatcher);
    // Double dispatch picks the rmdir handler without a type test, and its result is returned
    // directly.
    return dispatcher.onSshFxpRmdir(this);
  }

    @Override
    public String toString() {
        return strings.TO_STRING_PREFIX + path;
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
                        key = 64;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 38;
                        break;
                }
                // Masking one character at a time keeps the length of the result equal to the
                // length of the input.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
