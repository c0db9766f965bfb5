package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two words that replace the pflags of SSH_FXP_OPEN: uint32 desired-access (ACE mask bits, as
 * {@link JAcl.Mask}) followed by uint32 flags (disposition and further flags, as {@link JFileOpenFlags}).
 */
public class SftpFileOpenFlags2 {

    private final JFileOpenFlags flags;
    private final JAcl.Mask accessType;

    public SftpFileOpenFlags2(JFileOpenFlags flags, JAcl.Mask accessType) {
        Preconditions.checkNotNull(flags);
        Preconditions.checkNotNull(accessType);
        this.flags = flags;
        this.accessType = accessType;
    }

    /**
     * Desired-access comes first on the wire, so it is read before the flags word. Note that the
     * constructor takes the two in the opposite order.
     */
    public static SftpFileOpenFlags2 readFrom(InputStream in, String encoding) throws IOException {
        JAcl.Mask accessType = new JAcl.Mask(SshUint32.readIntFrom(in));
        return new SftpFileOpenFlags2(new JFileOpenFlags(SshUint32.readIntFrom(in)), accessType);
    }

    /**
     * Writes the given arguments, not an instance: the mask word and then the flags word, each
     * passed through as is, the order readFrom reads.
     */
    public static void writeFlagsTo(JFileOpenFlags flags, JAcl.Mask accessType, OutputStream out) throws IOException {
        SshUint32.writeIntTo(accessType.getMask(), out);
        SshUint32.writeIntTo(flags.getFlags(), out);
    }

    public JFileOpenFlags asOpenFlags() {
        return flags;
    }

    public JAcl.Mask asAccessType() {
        return accessType;
    }

}
