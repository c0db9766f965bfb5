/*
 * Callback contract for SFTP session events: connection and disconnection, directory change,
 * creation and deletion, file deletion and renaming, directory listings, transfer progress, and
 * completed downloads and uploads.
 */
package com.elrorio.inet.sftp.events;

public interface SftpListener {

    void connected(SftpConnectedEvent event);

    void disconnected(SftpDisconnectedEvent event);

    void changeDir(SftpChangeDirEvent event);

    void createDir(SftpCreateDirEvent event);

    void deleteDir(SftpDeleteDirEvent event);

    void deleteFile(SftpDeleteFileEvent event);

    void renameFile(SftpRenameFileEvent event);

    void dirListing(SftpListingEvent event);

    void progress(SftpProgressEvent event);

    void download(SftpDownloadEvent event);

    void upload(SftpUploadEvent event);

}
