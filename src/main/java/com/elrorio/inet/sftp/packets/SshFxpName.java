/*
 * Holds the list of SftpName entries in a name reply. readFrom parses an id, a uint32 count and
 * that many entries. writeTo writes SftpPacket's own output, then the count and each entry in
 * array order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int count = SshUint32.readIntFrom(in);
        // A count of zero gives an empty array, and writeTo then sends only the count.
        SftpName[] names = new SftpName[count];
        for (int i = 0; i < count; i++) {
            names[i] = SftpName.readFrom(in, encoding);
        }
        SftpPacket packet = new SshFxpName(names);
        // The constructor takes only the names, so the id read first is set afterwards.
        packet.setId(id);
        return packet;
    }

    public SshFxpName(SftpName[] names) {
        super(TYPE);
        Preconditions.checkNotNull(names);
        // The array is stored as passed and getNames returns it as is, so later changes to it show
        // up in writeTo.
        this.names = names;
    }

    public SftpName[] getNames() {
        return names;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshUint32.writeIntTo(names.length, out);
        for (SftpName name : names) {
            name.writeTo(out, encoding);
        }
    }

}
