package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Abstract superclass for all SFTP packets. All packets have a type and an id.
 */
public abstract class SftpPacket {


    private static final String readMethodName = "".intern();
    private static final Class[] readParameterTypes = new Class[]{InputStream.class, String.class};

    protected final int type;
    protected long id = 0L;

    public static boolean unchecked;

    private static final String separator = "".intern();


    /**
     * Creates a new SftpPacket by reading from the provided stream.
     * @param packetClass The packet Class.
     * @param charsetName The charset name.
     * @param in The input stream to read from.
     * @return A new SftpPacket.
     * @throws SftpException when the packet cannot be read.
     */
    public static SftpPacket readFrom(InputStream in, Class packetClass, String charsetName) throws SftpException {
        try {

            return (SftpPacket)packetClass.getMethod(readMethodName, readParameterTypes).invoke(null, in, charsetName);

        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            throw new SftpException(target.getClass().getName() + separator + target.getMessage(), e);
        } catch (Exception e) {
            throw new SftpException(e.getClass().getName() + separator + e.getMessage(), (e instanceof SftpException) ? ((SftpException)e).getCause() : e);
        }
    }


    /**
     * Creates a new SftpPacket by reading from the provided reader.
     * @param packetClass The packet Class.
     * @param reader The reader to read from.
     * @return A new SftpPacket.
     * @throws SftpException when the packet cannot be read.
     */
    public static SftpPacket readFrom(SshReader reader, Class packetClass) throws SftpException {
        try {
            return (SftpPacket)packetClass.getMethod(readMethodName, SshReader.class).invoke(null, reader);
        } catch (InvocationTargetException e) {
            throw new SftpException(e.getTargetException());
        } catch (Throwable e) {
            throw SftpException.wrap(e);
        }
    }


    /**
     * Creates a new SftpPacket with the provided type.
     * @param type The type of the packet.
     */
    protected SftpPacket(int type) {
        this.type = type;
    }


    /**
     * Returns the packet type.
     * @return The packet type.
     */
    public int getType() {
        return type;
    }


    /**
     * Sets the packet id.
     * @param id The packet id.
     */
    public void setId(long id) {
        this.id = id;
    }


    /**
     * Returns the packet id.
     * @return The packet id.
     */
    public long getId() {
        return id;
    }


    /**
     * Writes the byte representation of the packet type and packet id to an
     * output stream.
     * @param out The output steam to write to.
     * @param charsetName The charset name to use for encoding strings, not used
     *                    in this method.
     * @throws IOException when thrown by the output stream.
     */
    public void writeTo(OutputStream out, String charsetName) throws IOException {
        Preconditions.checkNotNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }


    /**
     * Writes the byte representation of the packet type and packet id to a
     * SshWriter.
     * @param writer The SshWriter to write to.
     * @throws IOException when thrown by the SshWriter.
     */
    public void writeTo(SshWriter writer) throws IOException {
        Preconditions.checkNotNull(writer);
        writer.writeByte(type);
        writer.writeUint32(id);
    }
}
