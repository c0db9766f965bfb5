package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ATTRS structure of SFTP version 3: a flags word telling which of size, uid/gid, permissions,
 * access/modification times and extended pairs follow.
 */
public class SftpFileAttributes {

    public static final int SSH_FILEXFER_ATTR_SIZE        = 0x00000001;
    public static final int SSH_FILEXFER_ATTR_UIDGID      = 0x00000002;
    public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x00000004;
    public static final int SSH_FILEXFER_ATTR_ACMODTIME   = 0x00000008;
    /**
     * This is the high bit, so the int is negative; isPresent tests != 0 and so still works.
     */
    public static final int SSH_FILEXFER_ATTR_EXTENDED    = 0x80000000;

    public static boolean verbose;

    /**
     * Setters only ever add bits; no method clears a flag once it is set.
     */
    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long atime;
    protected long mtime;

    /** The extended pairs, type and data in turn. */
    protected final List<byte[]> extended = new ArrayList<byte[]>();

    /**
     * Creates attributes with no field present.
     */
    public SftpFileAttributes() {
    }

    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // The fields follow the flags in a fixed order: size, uid/gid, permissions, times,
        // extended. writeTo must keep the same order.
        attrs.flags = SshUint32.readIntFrom(in);
        if (attrs.isPresent(SSH_FILEXFER_ATTR_SIZE)) {
            // The size is a signed 64-bit big-endian value.
            attrs.size = new DataInputStream(in).readLong();
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_UIDGID)) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if (attrs.isPresent(SSH_FILEXFER_ATTR_ACMODTIME)) {
            // Times are unsigned 32-bit seconds, widened to long so values above 2^31 stay
            // positive.
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        // readExtendedFrom checks its own flag, so it is safe to call it unconditionally.
        attrs.readExtendedFrom(in);
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        Preconditions.checkNotNull(out);
        SshUint32.writeIntTo(flags, out);
        if (isPresent(SSH_FILEXFER_ATTR_SIZE)) {
            new DataOutputStream(out).writeLong(size);
        }
        if (isPresent(SSH_FILEXFER_ATTR_UIDGID)) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if (isPresent(SSH_FILEXFER_ATTR_PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        if (isPresent(SSH_FILEXFER_ATTR_ACMODTIME)) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        writeExtendedTo(out);
    }

    /**
     * @return the size in bytes, 0 if not present
     */
    public long getSize() {
        return size;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Sets the owner; the uid/gid pair becomes present.
     */
    public void setUid(int uid) {
        // Setting only the uid also marks gid present, so the current gid (0 if unset) gets
        // written.
        this.uid = uid;
        flags |= SSH_FILEXFER_ATTR_UIDGID;
    }

    public int getGid() {
        return gid;
    }

    /**
     * Sets the group; the uid/gid pair becomes present.
     */
    public void setGid(int gid) {
        this.gid = gid;
        flags |= SSH_FILEXFER_ATTR_UIDGID;
    }

    /**
     * @return the POSIX mode, 0 (type unknown, no rights) if not present
     */
    public JFilePermissions getPermissions() {
        // A new object is returned on each call; changing it does not change these attributes.
        return new JFilePermissions(permissions);
    }

    /**
     * Sets the POSIX mode; the permissions become present.
     */
    public void setPermissions(JFilePermissions permissions) {
        Preconditions.checkNotNull(permissions);
        this.permissions = permissions.getMode();
        flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
    }

    /**
     * @return the access time in seconds since 1970, 0 if not present
     */
    public long getAtime() {
        return atime;
    }

    /**
     * @return the modification time in seconds since 1970, 0 if not present
     */
    public long getMtime() {
        return mtime;
    }

    /**
     * True if any bit of flag is set.
     */
    protected boolean isPresent(int flag) {
        return (flags & flag) != 0;
    }

    protected void readExtendedFrom(InputStream in) throws IOException {
        if (isPresent(SSH_FILEXFER_ATTR_EXTENDED)) {
            int count = SshUint32.readIntFrom(in);
            for (int i = 0; i < count; i++) {
                // Type and data are appended in turn, so the list always holds an even number of
                // entries.
                extended.add(SshString.readValue(in));
                extended.add(SshString.readValue(in));
            }
        }
    }

    protected void writeExtendedTo(OutputStream out) throws IOException {
        if (isPresent(SSH_FILEXFER_ATTR_EXTENDED)) {
            // The count is of pairs; for example, four entries give a count of 2.
            SshUint32.writeIntTo(extended.size() / 2, out);
            for (byte[] value : extended) {
                SshString.writeValue(value, out);
            }
        }
    }
}
