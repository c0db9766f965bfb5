package com.elrorio.inet.ftp;

import java.util.EventListener;

/** Receives the events of an FTP session. */
public interface FtpListener extends EventListener
{
	/**
	 * Called when a file has been uploaded.
	 *
	 * @param event FtpUploadEvent
	 */
	void upload(FtpUploadEvent event);

	/**
	 * Called when a file has been renamed.
	 *
	 * @param event FtpRenameFileEvent
	 */
	void renameFile(FtpRenameFileEvent event);

	/**
	 * Called as a transfer progresses.
	 *
	 * @param event FtpProgressEvent
	 */
	void progress(FtpProgressEvent event);
}
