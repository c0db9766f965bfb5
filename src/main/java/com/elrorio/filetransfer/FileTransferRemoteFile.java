/*
 * Mutable holder for one entry of a remote listing: its name, directory and link flags, size, link
 * target and date. Each field is set through its own setter without checks, so a listing reader
 * can fill in only what it knows.
 */
package com.elrorio.filetransfer;

import java.util.Date;

/** An entry of a remote directory listing of a {@link FileTransfer}. */
public class FileTransferRemoteFile {
    private String filename;
    private boolean directory;
    private boolean link;
    /**
     * getFilesize returns -1 until setFilesize is called; the other fields stay null or false
     * until set.
     */
    private long filesize = -1;
    private String linkTarget;
    /**
     * The Date is stored and returned as given, not copied, so changing that object afterwards
     * changes this entry.
     */
    private Date fileDate;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }
}
