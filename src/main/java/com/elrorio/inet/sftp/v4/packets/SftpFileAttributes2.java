/*
 * Reads and writes the version 4 attribute block, where presence flags decide which fields follow.
 * readFrom and writeTo walk the fields in the same order, so a new field must go at the same place
 * in both. On read, a field whose flag is clear keeps its default. On write, it is not sent even
 * if it holds a value. Extended pairs come last, through the inherited readExtendedFrom and
 * writeExtendedTo.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ATTRS structure of SFTP version 4: flags, file type, then size, owner and group names, permissions,
 * 64-bit access, creation and modification times (with nanoseconds when subsecond times are present),
 * ACL and extended pairs, each as the flags say.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    /**
     * These are the presence bits added here; the size and permissions bits are inherited.
     */
    public static final int SSH_FILEXFER_ATTR_ACCESSTIME      = 0x00000008;
    public static final int SSH_FILEXFER_ATTR_CREATETIME      = 0x00000010;
    public static final int SSH_FILEXFER_ATTR_MODIFYTIME      = 0x00000020;
    public static final int SSH_FILEXFER_ATTR_ACL             = 0x00000040;
    public static final int SSH_FILEXFER_ATTR_OWNERGROUP      = 0x00000080;
    public static final int SSH_FILEXFER_ATTR_SUBSECOND_TIMES = 0x00000100;

    public static final int SSH_FILEXFER_TYPE_UNKNOWN = 5;

    /**
     * New objects start with the unknown type, and readFrom replaces it with the byte it reads.
     */
    protected int fileType = SSH_FILEXFER_TYPE_UNKNOWN;
    protected String owner;
    protected String group;
    protected long createtime;
    /**
     * The nanosecond parts travel only when SUBSECOND_TIMES is set; otherwise readFrom sets them
     * to 0.
     */
    protected int atimeNsec;
    protected int createtimeNsec;
    protected int mtimeNsec;
    /**
     * The ACL is kept as raw bytes and is not parsed.
     */
    protected byte[] acl;

    /**
     * Creates attributes of unknown type with no field present.
     */
    public SftpFileAttributes2() {
    }

    public static SftpFileAttributes2 readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        DataInputStream data = new DataInputStream(in);
        attrs.flags = SshUint32.readIntFrom(in);
        // The type is one unsigned byte (0 to 255) and is read before any optional field.
        attrs.fileType = data.readUnsignedByte();
        if (attrs.isPresent(SSH_FILEXFER_ATTR_SIZE)) {
            attrs.size = data.readLong();
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_OWNERGROUP)) {
            attrs.owner = SshString.readValue(in, encoding);
            attrs.group = SshString.readValue(in, encoding);
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        // One flag covers all three times. Example: flags 0x128 (ACCESSTIME 0x08, MODIFYTIME 0x20,
        // SUBSECOND 0x100) read 8+4 bytes for the access time, none for the create time, then 8+4
        // for the modify time.
        boolean subseconds = attrs.isPresent(SSH_FILEXFER_ATTR_SUBSECOND_TIMES);
        if (attrs.isPresent(SSH_FILEXFER_ATTR_ACCESSTIME)) {
            attrs.atime = data.readLong();
            attrs.atimeNsec = subseconds ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_CREATETIME)) {
            attrs.createtime = data.readLong();
            attrs.createtimeNsec = subseconds ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_MODIFYTIME)) {
            attrs.mtime = data.readLong();
            attrs.mtimeNsec = subseconds ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_ACL)) {
            attrs.acl = SshString.readValue(in);
        }
        // The extended pairs are read last, after the ACL, matching writeTo.
        attrs.readExtendedFrom(in);
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        Preconditions.checkNotNull(out);
        DataOutputStream data = new DataOutputStream(out);
        SshUint32.writeIntTo(flags, out);
        // writeByte sends only the low 8 bits, which holds any type obtained from readFrom.
        data.writeByte(fileType);
        if (isPresent(SSH_FILEXFER_ATTR_SIZE)) {
            data.writeLong(size);
        }
        if (isPresent(SSH_FILEXFER_ATTR_OWNERGROUP)) {
            SshString.writeValue(owner, encoding, out);
            SshString.writeValue(group, encoding, out);
        }
        if (isPresent(SSH_FILEXFER_ATTR_PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        boolean subseconds = isPresent(SSH_FILEXFER_ATTR_SUBSECOND_TIMES);
        if (isPresent(SSH_FILEXFER_ATTR_ACCESSTIME)) {
            writeTime(atime, atimeNsec, subseconds, data);
        }
        if (isPresent(SSH_FILEXFER_ATTR_CREATETIME)) {
            writeTime(createtime, createtimeNsec, subseconds, data);
        }
        if (isPresent(SSH_FILEXFER_ATTR_MODIFYTIME)) {
            writeTime(mtime, mtimeNsec, subseconds, data);
        }
        if (isPresent(SSH_FILEXFER_ATTR_ACL)) {
            SshString.writeValue(acl, out);
        }
        writeExtendedTo(out);
    }

    /**
     * Writes 8 big-endian seconds, then 4 big-endian nanosecond bytes only when subseconds is set,
     * mirroring how readFrom decides whether to read them.
     */
    private static void writeTime(long seconds, int nanoseconds, boolean subseconds, DataOutputStream out) throws IOException {
        out.writeLong(seconds);
        if (subseconds) {
            out.writeInt(nanoseconds);
        }
    }

}
