/*
 * Models the SFTP version packet, which holds a protocol version and a map from extension names to
 * raw extension data. readFrom reads the version and then name and value pairs until the stream
 * reports no bytes available. writeTo writes the type and version itself because there is no
 * request id, then each pair. The map is copied on construction and exposed only as a read-only
 * view. Keys must be Strings and values byte arrays, or writeTo and toString fail with a
 * ClassCastException.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {

  public static final int TYPE = 2;

  private final int     version;

  /**
   * A HashMap keeps no order, so extensions may be written in a different order than they were
   * read.
   */
  private final Map extensions = new HashMap();


    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();
        // available() is the only end marker here, so the stream passed in must hold no more than
        // this packet's remaining bytes. Otherwise bytes from later data would be parsed as
        // extensions.
        while (in.available() > 0) {
            String key = SshString.readValue(in, encoding);
            byte[] value = SshString.readValue(in);
            // If a name appears twice, the later value replaces the earlier one.
            extensions.put(key, value);
        }
        return new SshFxpVersion(version, extensions);
    }


  public SshFxpVersion(int version, Map extensions) {
    super(TYPE);
    Preconditions.checkNotNull(extensions);
    this.version = version;
    // putAll copies the caller's map, so later changes to that map do not affect this packet,
    // though the byte arrays themselves are shared.
    this.extensions.putAll(extensions);
  }


  public int getVersion() {
    return version;
  }


  public Map getExtensions() {
    // The view prevents adding or removing entries, but the byte arrays it returns can still be
    // modified in place.
    return Collections.unmodifiableMap(extensions);
  }


  // This packet carries no request id, so the header is written here instead of by the superclass.
  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException {
    Preconditions.checkNotNull(out);
    SshByte.writeIntTo(type, out);
    SshUint32.writeIntTo(version, out);
      for (Object element : extensions.entrySet()) {
          Map.Entry entry = (Map.Entry) element;
          // Names are written using the given encoding, while values are written as raw bytes.
          SshString.writeValue((String) entry.getKey(), encoding, out);
          SshString.writeValue((byte[]) entry.getValue(), out);
      }
  }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings.HEADER);
        sb.append(strings.VERSION_LABEL).append(version);
        for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(strings.EXTENSION_NAME_LABEL).append(entry.getKey());
            sb.append(strings.EXTENSION_VALUE_LABEL);
            // Extension data is printed as space-separated byte values.
            byte[] value = (byte[]) entry.getValue();
            for (int index = 0; index < value.length; index++) {
                // Bytes are signed in Java, so the bytes 0x01 and 0xFF print as "1 -1", with no
                // space after the last one.
                sb.append(value[index]);
                if (index < value.length - 1) {
                    sb.append(' ');
                }
            }
        }

        return sb.toString();
    }

    private static final class strings {
        public static final String EXTENSION_VALUE_LABEL = decode("");
        public static final String HEADER = decode("");
        public static final String EXTENSION_NAME_LABEL = decode("");
        public static final String VERSION_LABEL = decode("");

        // Strings are stored XOR-masked with a repeating five-value key.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 34;
                        break;
                }
                // The key for each position comes from i modulo 5, so the mask repeats every five
                // characters.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        private strings() {
        }
    }
}
