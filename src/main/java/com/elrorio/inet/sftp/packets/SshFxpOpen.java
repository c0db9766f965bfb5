/*
 * Translates between the single pflags word of an open request and this program's separate
 * open-flags and access-mask objects. readFrom decodes pflags with toOpenFlags and toAccessType.
 * writeTo rebuilds it with toPflags on every write, so only read and write access, append and the
 * disposition are carried; any other mask or flag bits are not encoded. accept passes the packet
 * to the dispatcher's open handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_OPEN of SFTP version 3: file name, pflags and attributes. The pflags carry the read and write
 * rights of the access mask and the disposition and append flag of the open flags.
 */
public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;

    /**
     * Each pflags bit is distinct, so toPflags can OR them together and the decoders can test them
     * one at a time.
     */
    public static final int SSH_FXF_READ   = 0x00000001;
    public static final int SSH_FXF_WRITE  = 0x00000002;
    public static final int SSH_FXF_APPEND = 0x00000004;
    public static final int SSH_FXF_CREAT  = 0x00000008;
    public static final int SSH_FXF_TRUNC  = 0x00000010;
    public static final int SSH_FXF_EXCL   = 0x00000020;

    protected final String fileName;
    protected final JFileOpenFlags flags;
    protected final JAcl.Mask accessType;
    protected final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, encoding);
        int pflags = SshUint32.readIntFrom(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        // The constructor takes no id, so the id read first is set afterwards.
        SftpPacket packet = new SshFxpOpen(fileName, toOpenFlags(pflags), toAccessType(pflags), attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen(String fileName, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(fileName);
        Preconditions.checkNotNull(flags);
        Preconditions.checkNotNull(accessType);
        Preconditions.checkNotNull(attrs);
        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    public String getFileName() {
        return fileName;
    }

    public JFileOpenFlags getFlags() {
        return flags;
    }

    public JAcl.Mask getAccessType() {
        return accessType;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(fileName, encoding, out);
        SshUint32.writeIntTo(toPflags(flags, accessType), out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpOpen(this);
    }

    /**
     * Builds pflags from the two objects. Example: read and write access, append set and
     * disposition CREATE_TRUNCATE give 0x01|0x02|0x04|0x08|0x10 = 0x1F. A disposition that matches
     * no case, such as OPEN_EXISTING, adds no bit.
     */
    private static int toPflags(JFileOpenFlags flags, JAcl.Mask accessType) {
        int pflags = 0;
        if (accessType.readData()) {
            pflags |= SSH_FXF_READ;
        }
        if (accessType.writeData()) {
            pflags |= SSH_FXF_WRITE;
        }
        if (flags.isAppendData()) {
            pflags |= SSH_FXF_APPEND;
        }
        switch (flags.getDisposition()) {
            case JFileOpenFlags.CREATE_NEW:
                pflags |= SSH_FXF_CREAT | SSH_FXF_EXCL;
                break;
            case JFileOpenFlags.CREATE_TRUNCATE:
                pflags |= SSH_FXF_CREAT | SSH_FXF_TRUNC;
                break;
            case JFileOpenFlags.OPEN_OR_CREATE:
                pflags |= SSH_FXF_CREAT;
                break;
            case JFileOpenFlags.TRUNCATE_EXISTING:
                pflags |= SSH_FXF_TRUNC;
                break;
        }
        return pflags;
    }

    /**
     * Picks the disposition by testing CREAT first, then EXCL, then TRUNC. Without CREAT, EXCL is
     * ignored: 0x30 (TRUNC|EXCL) gives TRUNCATE_EXISTING. With CREAT, EXCL wins over TRUNC: 0x38
     * gives CREATE_NEW.
     */
    private static JFileOpenFlags toOpenFlags(int pflags) {
        int flags;
        if ((pflags & SSH_FXF_CREAT) == 0) {
            flags = (pflags & SSH_FXF_TRUNC) != 0 ? JFileOpenFlags.TRUNCATE_EXISTING : JFileOpenFlags.OPEN_EXISTING;
        } else if ((pflags & SSH_FXF_EXCL) != 0) {
            flags = JFileOpenFlags.CREATE_NEW;
        } else {
            flags = (pflags & SSH_FXF_TRUNC) != 0 ? JFileOpenFlags.CREATE_TRUNCATE : JFileOpenFlags.OPEN_OR_CREATE;
        }
        if ((pflags & SSH_FXF_APPEND) != 0) {
            // APPEND_DATA is ORed onto the disposition value, so the two must not share bits in
            // JFileOpenFlags or the disposition would change.
            flags |= JFileOpenFlags.APPEND_DATA;
        }
        return new JFileOpenFlags(flags);
    }

    /**
     * Only the READ and WRITE bits map to the mask. For example, pflags 0x03 gives
     * READ_DATA|WRITE_DATA, and pflags with neither bit give an empty mask.
     */
    private static JAcl.Mask toAccessType(int pflags) {
        int mask = 0;
        if ((pflags & SSH_FXF_READ) != 0) {
            mask |= JAcl.Mask.READ_DATA;
        }
        if ((pflags & SSH_FXF_WRITE) != 0) {
            mask |= JAcl.Mask.WRITE_DATA;
        }
        return new JAcl.Mask(mask);
    }

}
