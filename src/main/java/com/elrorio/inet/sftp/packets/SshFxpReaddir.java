/*
 * Models the SFTP request that reads the next entries of an open directory, named by an opaque
 * handle. readFrom parses a request id and the handle from a stream and builds the packet through
 * the private constructor. writeTo emits the superclass header and then the handle. accept passes
 * the packet to a PacketDispatcher and returns whatever that dispatcher returns.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

  public static final int TYPE = 12;

  /**
   * The array is stored as given and getHandle returns it without copying, so later changes to the
   * caller's array alter this packet and its written form.
   */
  private final byte[] handle;


    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle is read as raw bytes with no character decoding, so the encoding argument
        // goes unused here.
        byte[] handle = SshString.readValue(in);
        return new SshFxpReaddir(id, handle);
    }


    private SshFxpReaddir(long id, byte[] handle) {
        // Chaining to the public constructor runs its null check before the id from the wire is
        // stored.
        this(handle);
        setId(id);
    }


  public SshFxpReaddir(byte[] handle) {
    super(TYPE);
    Preconditions.checkNotNull(handle);
    this.handle = handle;
  }


  public byte[] getHandle() {
    return handle;
  }


  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);
    SshString.writeValue(handle, out);
  }


  public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Preconditions.checkNotNull(dispatcher);
    // Double dispatch: the handler is chosen by the static type of this, so no type switch is
    // needed.
    return dispatcher.onSshFxpReaddir(this);
  }

    @Override
    public String toString() {
        // Arrays.toString prints signed byte values, e.g. bytes 1 and -1 appear as [1, -1].
        return strings.TO_STRING_PREFIX + Arrays.toString(handle);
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
                        key = 10;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 118;
                        break;
                }
                // XOR with the same key restores the input, and intern returns the shared
                // canonical String instance.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
