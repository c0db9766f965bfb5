/*
 * Models the SFTP symlink request (type 20), which carries a link path and a target path.
 * SftpClient3.symlink builds this packet from createNewLink's arguments and then checks the status
 * reply. writeTo encodes the two paths after the base fields, and readFrom decodes them in the
 * same order. accept hands the packet to PacketDispatcher3.onSshFxpSymlink.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * SshFxpSymlink SFTP 3 packet. This packet is used to create a new link file.
 * The first parameter is the link path, the second parameter is the target path.
 * </p>
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 20;


    /**
     * Both paths are checked against null in the constructor. linkPath is where the new link is
     * created, and targetPath is what it points to.
     */
    private final String linkPath;
    private final String targetPath;

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        Preconditions.checkNotNull(linkPath);
        Preconditions.checkNotNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream os, String charset) throws IOException {
        super.writeTo(os, charset);
        // Order matters: the link path is written first and the target second. readFrom assumes
        // this layout, so swapping the two writes would swap the roles when the packet is decoded.
        SshString.writeValue(linkPath, charset, os);
        SshString.writeValue(targetPath, charset, os);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.checkNotNull(packetDispatcher);
        // This cast throws ClassCastException if the dispatcher is not a PacketDispatcher3.
        PacketDispatcher3 v3dispatcher = (PacketDispatcher3)packetDispatcher;
        return v3dispatcher.onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        int counter = SshFxpStatus2.counter;
        StringBuffer sb = new StringBuffer();
        sb.append("");
        // The separators appended here are empty, so the two paths are simply joined. For example,
        // link "a" and target "b" give "ab".
        sb.append("").append(linkPath);
        sb.append("").append(targetPath);
        String result = sb.toString();
        if (Preconditions.flag) {
            SshFxpStatus2.counter = counter + 1;
        }
        return result;
    }

    public static SftpPacket readFrom(InputStream is, String charset) throws IOException {
        long id = SshUint32.readLongFrom(is);
        // Left-to-right argument evaluation makes the first string read the link path and the
        // second the target, matching writeTo.
        SftpPacket link = new SshFxpSymlink(SshString.readValue(is, charset), SshString.readValue(is, charset));
        // The id read before the paths is attached after construction, because the constructor has
        // no id parameter.
        link.setId(id);
        return link;
    }
}
