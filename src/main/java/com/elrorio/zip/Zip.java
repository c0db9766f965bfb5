/*
 * Compresses files and directory trees into Zip archives and extracts Zip archives into folders,
 * reporting progress to registered listeners. The single-root compress path walks a directory
 * recursively through compressEntry, which keeps the path of the directory being walked in the
 * currentPath field and restores it after each subdirectory. The Vector-based compress flattens
 * each directory with getList and builds entry names from absolute paths. decompress skips entries
 * whose names end in a forward slash, rejects any entry that resolves outside the destination
 * folder and creates parent folders before writing; the compress and decompress methods report
 * failures as ArchiveException.
 */
package com.elrorio.zip;

import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class provides the functionality to compress and uncompress files into
 * Zip files and extract Zip files into local folders.
 *
 */
public class Zip
    implements Archive
{

    /**
     * Separators used by decompress to normalise entry names and destination paths to forward
     * slashes before joining them.
     */
    public static final char FORWARD_SLASH = '/';
    public static final char BACK_SLASH = '\\';
    /**
     * Size of every read buffer and of the BufferedOutputStream used when extracting, so reads and
     * writes move at most 16384 bytes per call.
     */
    public static final int BUF_SIZE = 16384;

    /**
     * Relative path of the directory compressEntry is currently walking; it is shared across the
     * recursive calls and must be trimmed back to the parent after each subdirectory so that
     * sibling entries get the right prefix.
     */
    private String currentPath = "";
    /**
     * Copy-on-write list, so the fire methods iterate over a snapshot and a listener added or
     * removed while an event is being delivered does not disturb that loop.
     */
    private final transient List<ArchiveListener> listeners = new CopyOnWriteArrayList<ArchiveListener>();
    /**
     * Set by interrupt and cleared by reset; isInterrupted reports it.
     */
    private boolean interrupted = false;

    /**
     * Fixed texts used by this class: index 0 is the suffix appended to archive names, indexes 1
     * and 2 surround the folder name in the destination error, and index 3 is the message for a
     * failed directory creation.
     */
    private static final String[] strings;
    static {
        String[] decrypted = new String[4];

        // Each text is run through _decrypt once when the class loads, so later lookups are plain
        // array reads.
        decrypted[0] = _decrypt("");
        decrypted[1] = _decrypt("");
        decrypted[2] = _decrypt("");
        decrypted[3] = _decrypt("");
        strings = decrypted;
    }

    /**
     * Creates a new <code>Zip</code> instance.
     */
    public Zip()
    {
        // Construction fails before any archive work when the license check reports invalid,
        // carrying the checker's messages in the RuntimeException.
        LicenseChecker licenseChecker = new LicenseChecker();
        if (!licenseChecker.isLicenseValid())
        {
            throw new RuntimeException(licenseChecker.getMessages());
        }
    }

    public void compress(final File filePath)
        throws ArchiveException
    {
        try
        {
            // A directory gets its archive inside itself, named after the directory plus the
            // suffix; a file gets its archive next to it, with the suffix appended to its full
            // path.
            File archiveFile = filePath.isDirectory()
                ? new File(filePath, filePath.getName() + strings[0])
                : new File(filePath.getAbsolutePath() + strings[0]);
            // The archive path is passed as the destination, so compressEntry's destination check
            // keeps the archive being written out of its own contents.
            compress(filePath, archiveFile);
        }
        catch (Exception e)
        {
            throw new ArchiveException(e);
        }
    }

    public void compress(File filePath, File destinationDirectory)
        throws ArchiveException
    {
        ZipOutputStream out = null;
        try
        {
            // If the destination is an existing directory the archive is created inside it;
            // otherwise the destination itself is taken as the archive file.
            File destinationFile = resolveArchiveFile(destinationDirectory, filePath.getName());
            out = new ZipOutputStream(new FileOutputStream(destinationFile));
            // Starts with an empty current path, so the root directory's own name becomes the
            // first path segment of every entry.
            compressEntry(out, filePath, "", destinationDirectory);
            // Closing here writes the Zip central directory; the later closeQuietly in finally
            // only matters when an exception skipped this line.
            out.close();
        }
        catch (Exception e)
        {
            throw new ArchiveException(e);
        }
        finally
        {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Writes one file, or the whole tree under one directory, into an open ZipOutputStream,
     * recursing into subdirectories and naming entries from currentPath.
     */
    private void compressEntry(ZipOutputStream out, File filePath, String currPath, File destinationDirectory)
        throws ArchiveException
    {
        File files[] = null;
        if (filePath.isDirectory())
        {
            if (currPath.length() == 0)
            {
                // For example, compressing folder proj sets currentPath to proj, and a
                // subdirectory src then makes it proj plus the separator plus src.
                currentPath = filePath.getName();
            }
            else
            { 
                currentPath = currPath + File.separator + filePath.getName();
            }
            files = filePath.listFiles();
        }
        else
        {
            // A plain file is handled as a one-element list so the same loop writes it.
            files = new File[1];
            files[0] = filePath;
        }

        byte buffer[] = new byte[BUF_SIZE];
        long totalProcessed = 0;
        // Progress is reported against the size of this call's root only, and totalProcessed
        // starts at zero in every recursive call, so each subdirectory reports its own progress.
        double fileSize = FileUtils.calculateSize(filePath, true);
        if (files.length != 0)
        {
            FileInputStream in = null;
            for (int i = 0; i < files.length; i++)
            {
                try
                {
                    File currFile = files[i];
                   
                    // Skips the archive file or destination folder when it lies inside the tree
                    // being compressed, so the output is never read back into itself.
                    if (currFile.getAbsolutePath().equals(destinationDirectory.getAbsolutePath()))
                    {
                        // never add the destination itself to the archive
                        continue;
                    }
                    else if (currFile.isDirectory())
                    {
                        compressEntry(out, currFile, currentPath, destinationDirectory);
                        // Restores currentPath after the subdirectory returns: proj/src is cut at
                        // its last separator back to proj before the next sibling is handled.
                        int pos = currentPath.lastIndexOf(File.separator);
                        currentPath = currentPath.substring(0, pos);
                        continue;
                    }
                    else
                    {
                        in = new FileInputStream(currFile);
                    }
                    
                    int len;
                    // A lone file compressed on its own is stored under its bare name with no
                    // directory prefix.
                    if (filePath.isFile() && files.length == 1)
                    {
                        out.putNextEntry(new ZipEntry(currFile.getName()));
                    }
                    else
                    {
                        // Files inside a directory are stored as currentPath, the platform
                        // separator and the file name.
                        String fileEntry = currentPath.length() == 0 ? currFile.getName() : currentPath
                            + File.separator + currFile.getName();
                        out.putNextEntry(new ZipEntry(fileEntry));
                    }
                    while ((len = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, len);
                        totalProcessed += len;
                        // Each buffer written fires an event carrying the running byte count and
                        // the root size computed above.
                        fireCompressionProgressEvent(new CompressionEvent(this,
                                                                          totalProcessed,
                                                                          fileSize,
                                                                          ProgressEventMode.Compression));
                    }
                    fireCompressedEvent(new ArchiveCompressedEvent(this, currFile));
                    out.closeEntry();
                    in.close();
                }
                catch (Exception e)
                {
                    throw new ArchiveException(e);
                }
                finally
                {
                    try
                    {
                        // Runs on success and on failure; a second close of an entry or stream
                        // that is already closed raises an exception that is swallowed here.
                        out.closeEntry();
                        in.close();
                    }
                    catch (Exception e)
                    {
                        // ignore, entry or stream already closed
                    }
                }
            }
        }
        else
        {
            try
            {
                // Reached only when the directory has no children, so an empty directory is kept
                // as an entry named with its path and a trailing separator.
                String entry = currentPath.length() == 0 ? "" : currentPath + File.separator;
                out.putNextEntry(new ZipEntry(entry));
            }
            catch (IOException e)
            {
                throw new ArchiveException(e);
            }
        }
    }

    @SuppressWarnings("unused")
    private long getTotalLength(File[] files)
    {
        long totalLen = 0;
        for (File file : files)
        {
            totalLen += file.length();
        }
        return totalLen;
    }

    @SuppressWarnings("unused")
    private long getTotalLength(Vector<File> files)
    {
        long totalLen = 0;
        Enumeration<File> filePathsEnum = files.elements();
        while (filePathsEnum.hasMoreElements())
        {
            File file = filePathsEnum.nextElement();
            totalLen += file.length();
        }
        return totalLen;
    }      

    public void interrupt()
    {
        interrupted = true;
    }

    public void reset()
    {
        interrupted = false;
    }
    
    public boolean isInterrupted()
    {
        return interrupted;
    }

    /**
     * Creates a archive with the name <code>destinationPath</code> with the contents specified by <code>sourcePaths</code>.
     */
    public void compress(File destinationPath,
                         Vector sourcePaths)
        throws ArchiveException
    {
        // Builds one archive at destinationPath from a mixed list of files and directories,
        // reporting progress against the combined size of all of them.
        ZipOutputStream zipOS = null;
        try
        {
            zipOS = new ZipOutputStream(new FileOutputStream(destinationPath.getAbsolutePath()));
            byte[] buffer = new byte[BUF_SIZE];
            
            // Total is computed up front so each progress event can carry the bytes written so far
            // over the whole job.
            long totalLength = getSize(sourcePaths);
            int len;
            double currentLength = 0;
            Iterator<File> filesEnum = (Iterator<File>)sourcePaths.iterator();
            while (filesEnum.hasNext())
            {
                File filePath = filesEnum.next();
                if (filePath.isDirectory())
                { 
                    // Only files are collected, so empty subdirectories produce no entries in this
                    // path.
                    Vector<File> files = getList(filePath.getAbsolutePath());
                    Iterator<File> pathEnum = files.iterator();
                    while (pathEnum.hasNext())
                    {
                        File file = pathEnum.next();
                        // The entry name starts at the directory's own name: for /home/u/docs,
                        // start is 12 minus 4, so /home/u/docs/a.txt becomes docs/a.txt.
                        ZipEntry zipEntry = new ZipEntry(file.getAbsolutePath().substring(
                            filePath.getAbsolutePath().length() - filePath.getName().length()));
                        zipOS.putNextEntry(zipEntry);
                        FileInputStream in = new FileInputStream(file);
                        len = 0;
                        while ((len = in.read(buffer)) > 0)
                        {
                            zipOS.write(buffer, 0, len);
                            currentLength += len;
                            fireCompressionProgressEvent(new CompressionEvent(this,
                                                                              currentLength,
                                                                              totalLength,
                                                                              ProgressEventMode.Compression));
                        }
                        fireCompressedEvent(new ArchiveCompressedEvent(this, filePath));
                        in.close();
                        zipOS.closeEntry();
                    } 
                }
                if (filePath.isFile())
                {
                    // A top-level file is stored under its bare name, without any folder prefix.
                    ZipEntry zipEntry = new ZipEntry(filePath.getName());
                    zipOS.putNextEntry(zipEntry);
                    FileInputStream in = new FileInputStream(filePath);
                    len = 0;
                    while ((len = in.read(buffer)) > 0)
                    {
                        zipOS.write(buffer, 0, len);
                        currentLength += len;
                        fireCompressionProgressEvent(new CompressionEvent(this,
                                                                          currentLength,
                                                                          totalLength,
                                                                          ProgressEventMode.Compression));
                    }
                    fireCompressedEvent(new ArchiveCompressedEvent(this, filePath));
                    in.close();
                    zipOS.closeEntry();
                }
            }
            zipOS.close();
        }
        catch (Throwable e)
        {
            // Throwable is caught, so errors as well as exceptions reach the caller as
            // ArchiveException.
            throw new ArchiveException(e);
        }
        finally
        {
            try
            {
                // Finishing and closing are repeated here for the failure path; any exception from
                // them is swallowed.
                zipOS.flush();
                zipOS.finish();
                zipOS.close();
            }
            catch (Exception e)
            {
                // ignore, already closing
            }
        }
    }

    /**
     * Sums plain files by their length and anything else, such as a directory, through
     * FileUtils.calculateSize.
     */
    public long getSize(final Vector fileList)
    {
        long totalLen = 0;

        Iterator<File> it = fileList.iterator();
        while (it.hasNext())
        {
            File file = it.next();
            if (!file.isFile())
            {
                totalLen += FileUtils.calculateSize(file, true);
            }
            else
            {
                totalLen += file.length();
            } 
        }
        return totalLen;
    }

    /**
     * Gets a list of all <code>File</code>s in a <code>dir</code> and recursively in all subdirectories of <code>dir</code>.
     */
    public static Vector getList(String dir)
    {
        // Recurses depth first and adds only non-directory entries, so the result is a flat list
        // of files with directories omitted.
        Vector<File> files = new Vector<File>();
        File newPath = new File(dir);
        
        for (File path : newPath.listFiles())
        {
            if (!path.isDirectory())
            {
                files.add(path);
            }
            else
            {
                files.addAll(getList(path.getAbsolutePath()));
            }
        }
        
        return files;
    }

    /**
     * Extracts all files contained in <code>archiveFile</code> and places them in the arcive's location.
     */
    public void decompress(File archiveFile)
        throws ArchiveException
    {
        // Extracts into the folder that holds the archive, taken from its absolute path so a bare
        // relative file name still has a parent.
        decompress(archiveFile, archiveFile.getAbsoluteFile().getParentFile());
    }

    private boolean isFileEntry(ZipEntry entry)
    {
        // Returns false only for names ending in a forward slash; names ending in a backslash pass
        // as file entries and are handled by the directory branch in decompress after
        // normalisation.
        return entry.getName().endsWith(String.valueOf(FORWARD_SLASH)) ? !entry.getName().endsWith(String.valueOf(BACK_SLASH)) : true;
    }

    /**
     * Extracts all files contained in <code>archiveFile</code> and places them in the <code>destinationFolder</code>.
     */
    public void decompress(File archiveFile, File destinationFolder)
        throws ArchiveException
    {
        ZipInputStream in = null;
        try
        {
            ZipEntry entry = null;
            FileInputStream fs = new FileInputStream(archiveFile);
            in = new ZipInputStream(new BufferedInputStream(fs));
            byte[] buf = new byte[BUF_SIZE];
            // Reads entries in stream order; each file entry's data is read from the stream until
            // it signals the end of that entry.
            while ((entry = in.getNextEntry()) != null)
            {
                if (!isFileEntry(entry))
                {
                    continue;
                }
                
                String entryName = "";
                // Both sides are converted to forward slashes so archives written with either
                // separator join to a consistent path.
                String dstFolderPath = destinationFolder.getAbsolutePath().replace(BACK_SLASH, FORWARD_SLASH);
                String entryPath = entry.getName().replace(BACK_SLASH, FORWARD_SLASH);

                int slashLoc;
                
                // Checked per entry, so an archive whose first entry is a directory entry never
                // reaches this check.
                if (!destinationFolder.isDirectory())
                {
                    throw new ArchiveException(strings[1] + destinationFolder.getName() + strings[2]);
                }
                else
                {
                    entryName = dstFolderPath + FORWARD_SLASH + entryPath;
                    slashLoc = entryName.lastIndexOf(FORWARD_SLASH);
                }
                // Canonical paths defeat names with parent-folder steps: under /tmp/out, an entry
                // ../x resolves to /tmp/x and is rejected.
                if (!isInsideFolder(destinationFolder, new File(entryName)))
                {
                    throw new ArchiveException("Entry is outside of the destination folder: " + entry.getName());
                }
                // The parent folder of every entry is created first, so files in nested folders
                // can be opened.
                ensureDirectory(entryName.substring(0, slashLoc));
                // A name that ends with a separator after normalisation is a directory, already
                // created by the line above, so nothing is written.
                if (slashLoc == entryName.length() - 1)
                {
                    // directory entry, already created above
                }
                else
                {
                    FileOutputStream out = new FileOutputStream(entryName);
                    BufferedOutputStream bos = new BufferedOutputStream(out, BUF_SIZE);
                    int n;
                    n = 0;
                    while ((n = in.read(buf, 0, BUF_SIZE)) != -1)
                    {
                        bos.write(buf, 0, n);
                        // The event carries the size of this chunk only, not a running total, so
                        // listeners must add the values themselves.
                        fireDecompressionProgressEvent(new DecompressionEvent(this, n, ProgressEventMode.Decompression));
                    }
                    bos.flush();
                    bos.close();
                    out.flush();
                    out.close();
                }
                fireDecompressedEvent(new ArchiveDecompressedEvent(this, new File(entryName)));
            }
        }
        catch (Throwable e)
        {
            throw new ArchiveException(e);
        }
        finally
        {
            IoUtils.closeQuietly(in);
        }
    }

    private boolean isInsideFolder(File folder, File file)
        throws IOException
    {
        // Canonical form resolves dot segments and symbolic links before the comparison.
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /tmp/outside from matching a base of
        // /tmp/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void ensureDirectory(String absolutePath)
        throws IOException
    {
        // An existing path counts as success; otherwise mkdirs creates all missing parents and
        // reports false if it cannot.
        boolean success = new File(absolutePath).exists() ? true : new File(
            absolutePath).mkdirs();
        if (!success)
        {
            throw new IOException(strings[3]);
        }
    }

    /**
     * Adds an {@link ArchiveListener} to this <code>Archive</code>
     * @param listener the {@link ArchiveListener} to add
     */
    public void addArchiveListener(ArchiveListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes an {@link ArchiveListener} from this archive.
     * @param listener the {@link ArchiveListener} to remove
     */
    public void removeArchiveListener(ArchiveListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Fires a {@link DecompressionEvent} to {@link ArchiveListener}s registered with this archive.
     * @param evt a {@link DecompressionEvent} to broadcast to all listeners
     */
    protected void fireDecompressionProgressEvent(DecompressionEvent evt)
    {
        Iterator<ArchiveListener> listenersItr = listeners.iterator();
        while (listenersItr.hasNext())
        {
            listenersItr.next().decompressionProgress(evt);
        }
    }

    /**
     * Fires a {@link CompressionEvent} to {@link ArchiveListener}s registered with this archive.
     * @param evt a {@link CompressionEvent} to broadcast to all listeners
     */
    protected void fireCompressionProgressEvent(CompressionEvent evt)
    {
        Iterator<ArchiveListener> listenersItr = listeners.iterator();
        while (listenersItr.hasNext())
        {
            listenersItr.next().compressionProgress(evt);
        }
    }

    /**
     * Fires an {@link ArchiveCompressedEvent} to {@link ArchiveListener}s registered with this archive.
     * @param evt an {@link ArchiveCompressedEvent} to broadcast to all listeners
     */
    protected void fireCompressedEvent(ArchiveCompressedEvent evt)
    {
        Iterator<ArchiveListener> listenersItr = listeners.iterator();
        while (listenersItr.hasNext())
        {
            listenersItr.next().compressed(evt);
        }
    }

    /**
     * Fires an {@link ArchiveDecompressedEvent} to {@link ArchiveListener}s registered with this archive.
     * @param evt an {@link ArchiveDecompressedEvent} to broadcast to all listeners
     */
    protected void fireDecompressedEvent(ArchiveDecompressedEvent evt)
    {
        Iterator<ArchiveListener> listenersItr = listeners.iterator();
        while (listenersItr.hasNext())
        {
            listenersItr.next().decompressed(evt);
        }
    }

    private File resolveArchiveFile(File destinationDirectory, String originalFileName)
    {
       if (destinationDirectory.isDirectory())
        {
           return new File(destinationDirectory, originalFileName + strings[0]);
        }
        else
        {
            return destinationDirectory;
        }
    }

    /**
     * Each character is XORed with one of five fixed values chosen by its position modulo 5, and
     * the result is interned.
     */
    private static String _decrypt(String value) {
    	int i = 0; char[] data = value.toCharArray(); for (char c : data) { c ^= (i % 5) == 0 ? 55 : (i % 5) == 1 ? 12 : (i % 5) == 2 ? 61 : (i % 5) == 3 ? 2 : 43 ; data[i++] = c; } return new String(data).intern();
    }
}
