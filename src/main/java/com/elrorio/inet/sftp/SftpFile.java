package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * The SFTP implementation of the JFile interface. It operates on files located
 * on a remote file system; the file system operations are delegated to a
 * SftpClient instance.
 */
public class SftpFile implements JFile {


    protected static final char PATH_SEPARATOR = '/';
    protected static final String CURRENT_DIR = "";
    protected static final String PARENT_DIR = "".intern();


    /**
     * The parent file of this SftpFile.
     */
    protected SftpFile parent = null;

    /**
     * The path of this file.
     */
    protected String path = null;

    /**
     * The SftpFileAttributes of this file.
     */
    protected SftpFileAttributes attrs = null;

    /** The SftpClient created this file. */
    protected final SftpClient client;


    /**
     * Constructs a new SftpFile object from the provided path, backed by the
     * provided SftpClient.
     *
     * @param path The path of this file.
     * @param client The SftpClient backing this file.
     */
    public SftpFile(String path, SftpClient client) {
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(client);
        this.path = path;
        this.client = client;

        initAbsolutePath();
    }


    /**
     * Constructs a new SftpFile object based on the provided parent file, name
     * and SftpClient. The attributes are left uninitialized.
     *
     * @param parent The parent file.
     * @param name The name of this file, relative to the parent.
     * @param client The SftpClient backing this file.
     */
    public SftpFile(SftpFile parent, String name, SftpClient client) {
        this(parent, name, null, client);

        initAbsolutePath();
    }


    /**
     * Constructs a new SftpFile object based on the provided parent file, name,
     * attributes and SftpClient.
     */
    protected SftpFile(SftpFile parent, String name, SftpFileAttributes attrs, SftpClient client) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(client);

        this.parent = parent;
        String parentPath = parent.getPath();
        this.path = parentPath + (parentPath.endsWith(String.valueOf(PATH_SEPARATOR)) ? name : PATH_SEPARATOR + name);
        this.attrs = attrs;
        this.client = client;
    }


    /**
     * Determines the filename of this file, by parsing the path.
     *
     * @return The filename of this file.
     */
    public String getFilename() {
        String path = getPath();
        int pos = path.lastIndexOf(PATH_SEPARATOR);
        return (pos >= 0) ? path.substring(pos + 1) : path;
    }


    /**
     * Returns the path of this file.
     *
     * @return The path of this file.
     */
    public String getPath() {
        return path;
    }


    /**
     * Returns the parent file. When no parent was given, it is resolved from
     * the path of this file.
     *
     * @return The parent file.
     */
    public JFile getParentFile() {
        if (parent != null) {
            return parent;
        }

        String path = getPath();
        int pos = path.lastIndexOf(PATH_SEPARATOR);
        path = (pos >= 0) ? path.substring(0, Math.max(pos, 1)) : path;

        return client.getFile(path);
    }


    /**
     * Returns the type of this file.
     *
     * @return The type of this file.
     */
    public JFileType getType() throws SftpException {
        return getPermissions().getType();
    }


    /**
     * Checks whether this is a directory.
     *
     * @return true when this is a directory.
     */
    public boolean isDirectory() throws SftpException {
        if (getType() == JFileType.DIRECTORY) {
            return true;
        }

        if (getType() != JFileType.SYMBOLIC) {
            return false;
        }

        // a symbolic link counts as a directory only if its name does not contain the marker
        return getFilename().indexOf(CURRENT_DIR) == -1;
    }


    /**
     * Retrieves the size of this file in bytes.
     *
     * @return The size of this file in bytes.
     */
    public long getFilesize() throws SftpException {
        ensureAttributesInit();
        return attrs.getSize();
    }


    /**
     * Returns the user id, in string format, of the owner of this file.
     *
     * @return The user id, in string format, of the owner of this file.
     */
    public String getOwner() throws SftpException {
        ensureAttributesInit();
        return Integer.toString(attrs.getUid());
    }


    /**
     * Sets the user id of the owner of this file.
     *
     * @param owner The user id number, in string format, of the owner.
     */
    public void setOwner(String owner) throws SftpException {
        Preconditions.checkNotNull(owner);
        ensureAttributesInit();
        attrs.setUid(Integer.parseInt(owner));
        setAttributes();
    }


    /**
     * Returns the group id, in string format, of the owner of this file.
     *
     * @return The group id, in string format, of the owner of this file.
     */
    public String getGroup() throws SftpException {
        ensureAttributesInit();
        return Integer.toString(attrs.getGid());
    }


    /**
     * Sets the group id of the group owning this file.
     *
     * @param group The group id number, in string format, of the group.
     */
    public void setGroup(String group) throws SftpException {
        Preconditions.checkNotNull(group);
        ensureAttributesInit();
        attrs.setGid(Integer.parseInt(group));
        setAttributes();
    }


    /**
     * Returns the permissions of this file.
     *
     * @return The permissions.
     */
    public JFilePermissions getPermissions() throws SftpException {
        ensureAttributesInit();
        return attrs.getPermissions();
    }


    /**
     * Returns the permissions of this file, in string format.
     *
     * @return The permissions.
     */
    public String getPermission() throws SftpException {
        return getPermissions().toString();
    }


    /**
     * Sets the permissions.
     *
     * @param permissions	The permissions to set.
     */
    public void setPermissions(JFilePermissions permissions) throws SftpException {
        Preconditions.checkNotNull(permissions);
        ensureAttributesInit();
        attrs.setPermissions(permissions);
        setAttributes();
    }


    /**
     * Returns the access time of this file.
     *
     * @return The access time.
     */
    public long getAccessTime() throws SftpException {
        ensureAttributesInit();
        return attrs.getAtime();
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public long getAccessTimeNsec() throws SftpException {
        throw new SftpException(messages[1]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public long getCreationTime() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public long getCreationTimeNsec() throws SftpException {
        throw new SftpException(messages[1]);
    }


    /**
     * Returns the modification time of this file.
     *
     * @return The modification time.
     */
    public long getModificationTime() throws SftpException {
        ensureAttributesInit();
        return attrs.getMtime();
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public long getModificationTimeNsec() throws SftpException {
        throw new SftpException(messages[1]);
    }


    /**
     * Returns the Date of modification of this file.
     *
     * @return The Date of modification.
     */
    public Date getDate() throws SftpException {
        return new Date(getModificationTime() * 1000L);
    }


    /**
     * Returns the date of modification of this file in string format.
     *
     * @return The date of modification in string format.
     */
    public String getTime() throws SftpException {
        return Long.toString(getDate().getTime());
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public JAcl[] getAcl() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     * @param acls The new ACL.
     */
    public void setAcl(JAcl[] acls) throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isReadOnly() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isSystem() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isHidden() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isCaseInsensitive() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isArchive() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     * @param archive Whether this file is archived or not.
     */
    public void setArchive(boolean archive) throws SftpException {
        throw new SftpException(SftpFile.messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isEncrypted() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isCompressed() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isSparse() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isAppendOnly() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isImmutable() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     * @param immutable Whether this file is immutable or not.
     */
    public void setImmutable(boolean immutable) throws SftpException {
        throw new SftpException(SftpFile.messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public boolean isSync() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     * @param sync Whether writing operations are written directly to the file
     * system.
     */
    public void setSync(boolean sync) throws SftpException {
        throw new SftpException(SftpFile.messages[0]);
    }


    /**
     * Checks whether or not this file exists on the server

     * @return true if the file exists and false if not
     */
    public boolean exists() throws SftpException {
        try {
            initAttributes();
            return true;
        } catch (RequestException e) {
            return false;
        }
    }


    /**
     * Creates an empty file on the server
     */
    public void createNewFile() throws SftpException {
        if (exists()) {
            return;
        }

        try {
            JFileOutputStream fos = new JFileOutputStream(this);
            fos.close();
        } catch (IOException ioe) {
            throw new SftpException(ioe.getMessage());
        }

        initAbsolutePath();
    }


    /**
     * Creates a directory on the server
     */
    public void createNewDirectory() throws SftpException {
        if (exists()) {
            return;
        }

        client.mkdir(path, new SftpFileAttributes());
        initAbsolutePath();
    }


    /**
     * Not supported; always throws an SftpException.
     * @param remote The file to link to.
     */
    public void createNewLink(JFile remote) throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Not supported; always throws an SftpException.
     * @param remote The new destination file.
     */
    public void renameTo(JFile remote) throws SftpException {
        Preconditions.checkNotNull(remote);
        throw new SftpException(messages[0]);
    }


    /**
     * Deletes this file or directory.
     */
    public void delete() throws SftpException {
        if (isDirectory()) {
            client.rmdir(path);
        } else {
            client.remove(path);
        }
    }


    /**
     * Deletes this file or directory and recursively on all sub directories.
     */
    public void deleteRecursive() throws SftpException {
        if (!isDirectory()) {
            delete();
        } else {
            JFile[] list = listFiles();

            for (int i = 0; i < list.length; ++i) {
                SftpFile file = (SftpFile)list[i];

                if (file.isDirectory()) {
                    file.deleteRecursive();
                } else {
                    file.delete();
                }
            }

            delete();
        }
    }


    /**
     * Returns the child files of this directory.
     * @return A list of child files.
     */
    public JFile[] listFiles() throws SftpException {
        return listFiles(new WildcardFileFilter(""));
    }


    /**
     * Returns a list of child files, matching the provided file name filter.
     * @param filter The filter to match the filenames.
     * @return A list of matching child files.
     */
    public JFile[] listFiles(JFileFilter filter) throws SftpException {
        Preconditions.checkNotNull(filter);
        byte[] handle = client.opendir(path);

        try {
            List items = new LinkedList();

            SftpName[] names;
            while ((names = client.readdir(handle)) != null) {
                items.addAll(Arrays.asList(names));
            }

            items = convertToFiles(items, filter);

            return (JFile[])items.toArray(new JFile[items.size()]);
        } finally {
            client.close(handle);
        }
    }


    /**
     * Not supported; always throws an SftpException.
     */
    public JFile getLinkTarget() throws SftpException {
        throw new SftpException(messages[0]);
    }


    /**
     * Retrieves a random access to this file.
     *
     * @param flags The open flags.
     * @param acl The acl.
     * @return A random access file.
     */
    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask acl) throws SftpException {
        Preconditions.checkNotNull(flags);
        Preconditions.checkNotNull(acl);
        return new SftpRandomAccessFile(this, flags, acl);
    }


    /**
     * Returns the filesystem used by this JFile implementation.
     * @return The file system used by this JFile implementation.
     */
    public JFileSystem getFileSystem() {
        return client;
    }


    /**
     * Returns a string representation of this file.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        try {
            buffer.append(getPermission()).append(' ');
            buffer.append(getOwner()).append(' ');
            buffer.append(getGroup()).append(' ');
            buffer.append(getFilesize()).append(' ');

            SimpleDateFormat sdf = new SimpleDateFormat(messages[2]);
            sdf.setTimeZone(TimeZone.getTimeZone(messages[3]));
            buffer.append(sdf.format(getDate())).append(' ');
        } catch (Exception e) {
        } finally {
            buffer.append(getFilename());
        }

        return buffer.toString();
    }


    protected void initAbsolutePath() {
        // do nothing
    }


    protected void ensureAttributesInit() throws SftpException {
        if (attrs == null) {
            initAttributes();
        }
    }


    protected void initAttributes() throws SftpException {
        try {
            attrs = client.lstat(path);
        } catch (RequestException re) {
            // fall back to stat when lstat is answered with a status packet
            if (re.getResponse() instanceof SshFxpStatus) {
                attrs = client.stat(path);
            }
        }
    }


    protected void setAttributes() throws SftpException {
        client.setStat(path, attrs);
        initAttributes();
    }


    protected List convertToFiles(List names, JFileFilter filter) {
        List files = new ArrayList();

        for (Object item : names) {
            SftpName name = (SftpName)item;
            JFile file = client.getFile(this, name.getFileName(client.getCharset()), name.getAttrs());

            if (!file.getFilename().equals(CURRENT_DIR) && !file.getFilename().equals(PARENT_DIR) && filter.accepts(file)) {
                files.add(file);
            }
        }

        return files;
    }


    private static final String[] messages = {
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };
}
