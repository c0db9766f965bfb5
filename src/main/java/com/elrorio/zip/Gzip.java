package com.elrorio.zip;

import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This {@link Archive} implementation compresses or decompresses data using gzip algorithm.
 * 
 */
public class Gzip implements Archive
{
    public static final int BUF_SIZE = 16384;

    private final transient List<ArchiveListener> listeners =
        new CopyOnWriteArrayList<ArchiveListener>();

    private static final String extension = "";

    /**
     * Creates a Gzip instance
     * 
     */
    public Gzip() {
        LicenseChecker lc = new LicenseChecker();
        if (!lc.isLicenseValid()) {
            throw new RuntimeException(lc.getMessages());
        }
    }

    /**
     * Compresses one source file into its parent directory with default file extension.
     * 
     * @param src source file to compress
     * 
     * @exception ArchiveException
     * 
     */
    public void compress(File src) throws ArchiveException {
        try {
            File dest = src.getAbsoluteFile().getParentFile();

            compress(src, dest);

            File destFile = new File(dest.getPath() + File.separator + src.getName() + extension);
        } catch (Exception e) {
            throw new ArchiveException(e);
        }
    }

    /**
     * Compresses one source file into one destination directory with default file extension.
     * 
     * @param src  source file to compress
     * @param dest destination directory or file
     * 
     * @exception ArchiveException
     * 
     */
    public void compress(File src, File dest) throws ArchiveException {
        FileOutputStream fos = null;
        try {
            File output =
                dest.isDirectory() ? new File(dest, src.getName() + extension)
                                  : (dest.getName().contains(
                                     extension) ? dest : new File(dest.getAbsolutePath()
                                                                  + extension));

            GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(fos = new FileOutputStream(output)));

            byte[] buffer = new byte[BUF_SIZE];
            int len;

            FileInputStream fis = null;
            try {
                BufferedInputStream in =
                    new BufferedInputStream(fis = new FileInputStream(src), BUF_SIZE);

                while ((len = in.read(buffer, 0, BUF_SIZE)) != -1) {
                    zos.write(buffer, 0, len);
                }

                IoUtils.closeQuietly(in);
                zos.close();

                fireCompressedEvent(new ArchiveCompressedEvent(this, src));
            } finally {
                IoUtils.closeQuietly(fis);
            }
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Decompresses one source file into its parent directory.
     * 
     * @param src source file to decompress
     * 
     * @exception ArchiveException
     * 
     */
    public void decompress(File src) throws ArchiveException {
        decompress(src, src.getAbsoluteFile().getParentFile());
    }

    /**
     * Decompresses one source file into one destination directory.
     * 
     * @param src  source file to decompress
     * @param dest destination directory
     * 
     * @exception ArchiveException
     * 
     */
    public void decompress(File src, File dest) throws ArchiveException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(fis = new FileInputStream(src)));;

            String name = src.getName();
            name = name.substring(0, name.length() - 3);
            File output = new File(dest, name);

            byte[] buffer = new byte[BUF_SIZE];
            int len;

            BufferedOutputStream out =
                new BufferedOutputStream(fos = new FileOutputStream(output), BUF_SIZE);

            while ((len = zis.read(buffer, 0, BUF_SIZE)) != -1) {
                out.write(buffer, 0, len);
            }

            out.flush();
            IoUtils.closeQuietly(zis);
            IoUtils.closeQuietly(out);

            fireDecompressedEvent(new ArchiveDecompressedEvent(this, output));
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Adds <code>ArchiveListener</code>.
     * 
     * @param l the <code>ArchiveListener</code> to add
     * 
     */
    public void addArchiveListener(ArchiveListener l) {
        listeners.add(l);
    }

    /**
     * Removes <code>ArchiveListener</code>.
     * 
     * @param l the <code>ArchiveListener</code> to remove
     * 
     */
    public void removeArchiveListener(ArchiveListener l) {
        listeners.remove(l);
    }

    /**
     * Fires compressed event to all listeners registered.
     * 
     * @param evt event to fire
     * 
     */
    protected void fireCompressedEvent(ArchiveCompressedEvent evt) {
        for (ArchiveListener l : listeners) {
            l.compressed(evt);
        }
    }

    /**
     * Fires decompressed event to all listeners registered.
     * 
     * @param evt event to fire
     * 
     */
    protected void fireDecompressedEvent(ArchiveDecompressedEvent evt) {
        for (ArchiveListener l : listeners) {
            l.decompressed(evt);
        }
    }
}
