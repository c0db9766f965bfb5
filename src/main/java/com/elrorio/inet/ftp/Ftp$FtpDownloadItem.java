package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpDownloadItem extends Thread {
    private Ftp source = null;
    private Ftp worker = null;
    private Vector files = null;
    private boolean verify = false;
    private String remoteDir = null;
    private File localDir = null;
    private boolean connected = true;
    private boolean cancelled = false;
    private boolean failed = false;
    private String errorMessage = null;
    final Ftp owner;

    public Ftp$FtpDownloadItem(Ftp owner, Ftp source, Vector files, boolean fileLength, String remoteDir, File localDir) {
        this.owner = owner;
        this.source = source;
        this.files = files;
        this.verify = fileLength;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        this.worker = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
        this.worker.setTimezone(source.getTimeZone());
        this.worker.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
        this.worker.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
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
        this.worker.setDebug(source.getDebug());
        this.worker.setDebugStream(source.getDebugStream());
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
        }
        finally {
            this.connected = false;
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
                File remoteName;
                this.worker.reset();
                this.worker.setDir(this.remoteDir);
                this.worker.setLocalDir(this.localDir);
                String itemName = (String)e.nextElement();
                remoteName = new File(itemName);
                String remotePath = FileUtils.getRelativePath(new File(this.remoteDir), remoteName);
                if (remotePath != null && !remotePath.equals("")) {
                    this.worker.setDir(remotePath);
                    this.worker.setLocalDir(this.worker.makeLocalDir(remotePath));
                }
                try {
                    this.worker.download(remoteName.getName());
                    File localFile = new File(this.worker.getLocalDir() + "" + remoteName.getName());
                    if (localFile.length() > 0L && this.verify && this.source.isFeatureSupported("")) {
                        boolean success;
                        String checksumFile = this.worker.getDir();
                        if (!checksumFile.endsWith("") && !checksumFile.endsWith("")) {
                            checksumFile = checksumFile + "";
                        }
                        if (!(success = this.worker.checksum(localFile, checksumFile += remoteName.getName()))) {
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
                        ((FtpErrorListener)listener).error(new FtpErrorEvent(this, remoteName.getName(), this.remoteDir + "" + remotePath, this.localDir + File.separator + remotePath + File.separator + remoteName.getName(), 1));
                    }
                    exc.printStackTrace();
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
