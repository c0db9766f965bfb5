package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpUploadItem extends Thread {
    private Ftp source = null;
    private Ftp worker = null;
    private String remoteName = null;
    private Vector files = null;
    private String remoteDir = null;
    private boolean connected = true;
    private File currentFile = null;
    private File localDir = null;
    private boolean verify = false;
    private boolean cancelled = false;
    private boolean failed = false;
    private String errorMessage = null;
    final Ftp owner;

    public Ftp$FtpUploadItem(Ftp owner, Ftp source, String remoteName, Vector files, String remoteDir, File localDir, boolean verify) {
        this.owner = owner;
        this.source = source;
        this.remoteName = remoteName;
        this.files = files;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        this.verify = verify;
        this.worker = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
        this.worker.setTimezone(source.getTimeZone());
        this.worker.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
        this.worker.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
        this.worker.setPassive(source.getPassive());
        this.worker.setPort(source.getPort());
        this.worker.setConnectBeforeCommand(source.getConnectBeforeCommand());
        this.worker.setBlockTransferSize(source.getBlockTransferSize());
        this.worker.setCompression(source.getCompression());
        this.worker.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
        this.worker.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
        this.worker.setFtpFileParser(source.getFtpFileParser());
        this.worker.setLocalDir(source.getLocalDir());
        this.worker.setLinger(source.getLinger());
        try {
            this.worker.setNATAddress(source.getNATAddress());
        }
        catch (Exception exc) {
            // empty catch block
        }
        this.worker.setPortAddress(source.getPortAddress());
        this.worker.setProxyAuthentication(Ftp.getImplementation(source).getProxyUsername(), Ftp.getImplementation(source).getProxyPassword());
        this.worker.setProxyHost(Ftp.getImplementation(source).getProxyHostname(), Ftp.getImplementation(source).getProxyPort());
        this.worker.setProxyType(Ftp.getImplementation(source).getProxyType());
        this.worker.setTimeout(source.getTimeout());
        this.worker.setUseEPRT(source.getUseEPRT());
        this.worker.setUseEPSV(source.getUseEPSV());
        Ftp.getImplementation(this.worker).setListeners(Ftp.getImplementation(source).getListeners());
    }

    public boolean getConnected() {
        return this.connected;
    }

    public void interruptTransfer() {
        try {
            this.worker.interrupt();
        }
        catch (Exception exc) {
            // empty catch block
        }
    }

    public void cancelTransfer() {
        try {
            this.cancelled = true;
            this.worker.interrupt();
        }
        catch (Exception exc) {
            // empty catch block
        }
    }

    public boolean error() {
        return this.failed;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public void run() {
        int temp;
        try {
            this.worker.connect();
            this.connected = true;
            temp = this.worker.getMode();
            if (temp == 1) {
                this.worker.setAscii();
            } else if ((temp = this.worker.getMode()) == 2) {
                this.worker.setBinary();
            } else if ((temp = this.worker.getMode()) == 0) {
                this.worker.setAuto(true);
            }
            Enumeration e = this.files.elements();
            while (e.hasMoreElements() && !this.cancelled) {
                String relative;
                this.worker.reset();
                this.worker.setDir(this.remoteDir);
                String path = (String)e.nextElement();
                this.currentFile = new File(path);
                if ((relative = FileUtils.getRelativePath(this.localDir, this.currentFile)) != null && !relative.equals("")) {
                    Ftp.ensureRemoteDirsFor(this.worker, relative);
                }
                if (this.currentFile.isFile()) {
                    try {
                        boolean success;
                        String checksumFile;
                        this.worker.upload(this.remoteName, this.currentFile);
                        long fileCheckLen = this.currentFile.length();
                        if (fileCheckLen > 0L && this.verify && this.source.isFeatureSupported("")) {
                            checksumFile = this.worker.getDir();
                            if (!checksumFile.endsWith("") && !checksumFile.endsWith("")) {
                                checksumFile = checksumFile + "";
                            }
                            if (!(success = this.worker.checksum(this.currentFile, checksumFile += this.currentFile.getName()))) {
                                throw new FtpException("");
                            }
                        }
                    }
                    catch (FtpException exc) {
                        if (this.worker.interrupted()) continue;
                        this.failed = true;
                        this.errorMessage = exc.getMessage();
                        Iterator iterator = Ftp.getImplementation(this.owner).getListeners().iterator();
                        while (iterator.hasNext()) {
                            FtpListener listener = (FtpListener)iterator.next();
                            if (!(listener instanceof FtpErrorListener)) continue;
                            ((FtpErrorListener)listener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.worker.getDir(), this.currentFile.getPath(), 0));
                        }
                        exc.printStackTrace();
                    }
                }
            }
        }
        catch (Exception exc) {
            // empty catch block
        }
        finally {
            this.worker.disconnect();
            this.connected = false;
        }
    }
}
