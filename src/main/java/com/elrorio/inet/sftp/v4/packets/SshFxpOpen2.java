/*
 * Reads and writes an SFTP open request in the version-4 layout: request id, file name, one
 * combined flags block, then file attributes. readFrom starts at the id, so the caller must
 * already have consumed the type byte that writeTo emits first. After that, both methods handle
 * the fields in the same order and must stay in step.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen2 extends SshFxpOpen {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, encoding);
        SftpFileOpenFlags2 flags = SftpFileOpenFlags2.readFrom(in, encoding);
        SftpFileAttributes2 attributes = SftpFileAttributes2.readFrom(in, encoding);
        
        // The single flags block read from the stream supplies both the open flags and the access
        // mask, and writeTo recombines them through SftpFileOpenFlags2.writeFlagsTo.
        SshFxpOpen2 packet = new SshFxpOpen2(fileName, flags.asOpenFlags(), flags.asAccessType(), attributes);
        // The id is set after construction because the constructor takes none.
        packet.setId(id);        
        return packet;
    }    

    public SshFxpOpen2(String fileName, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes2 attrs) {
        super(fileName, flags, accessType, attrs);
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
        SshString.writeValue(fileName, encoding, out);
        // The flags and access mask go out as one block, matching the single
        // SftpFileOpenFlags2.readFrom call in readFrom.
        SftpFileOpenFlags2.writeFlagsTo(flags, accessType, out);
        attrs.writeTo(out, encoding);
    }
}
