/*
 * Represents an SFTP stat request that carries an AttributePresenceFlags2 value in addition to the
 * base request's path. readFrom parses id, path and flags in that order and sets the id
 * afterwards. writeTo lets the base class write its fields and appends the flags. The caller of
 * readFrom must already have consumed the packet type.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, encoding);       
        SftpPacket packet = new SshFxpStat2(path, flags);
        packet.setId(id);
        return packet;
    }
    
    /**
     * Never null, as the constructor checks; writeTo and toString dereference it without a check.
     */
    private final AttributePresenceFlags2 flags;    

    public SshFxpStat2(String absolutePath, AttributePresenceFlags2 flags) {
        super(absolutePath);
        Preconditions.checkNotNull(flags);
        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Flags are appended after the base class's fields, mirroring readFrom, which reads them
        // last.
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }

    @Override
    public String toString() {
        // The text between the base description and the flags comes from the strings constant
        // built at class load.
        return super.toString() + strings + flags;
    }
    private static final String strings;

    static {
        String value = "";
        char chars[] = value.toCharArray();
        int length = chars.length;
        // Each char is XORed with a key picked by its index modulo 5, cycling through five fixed
        // values; the result is interned once in the static initializer.
        for(int n=0; n<length; n++) {
            char c = chars[n];
            int key;
            switch (n%5) {
                case 0: key = 88; break;
                case 1: key = 112; break;
                case 2: key = 68; break;
                case 3: key = 92; break;
                default: key = 53;
            }
            chars[n] = (char)(c^key);
        }
        strings = new String(chars).intern();
    }

}
