package com.elrorio.inet.ftp.events;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;

import java.io.File;

/**
 * A {@link com.elrorio.inet.ftp.FtpListener} that receives transfers as
 * {@link FtpEvent}s: progress events are passed on to
 * {@link #uploadProgress}/{@link #downloadProgress}, upload events to
 * {@link #uploadFinished}.
 */
public interface FtpListener extends com.elrorio.inet.ftp.FtpListener
{
	void fileNotFound(FtpEvent event) throws FtpException;

	void downloadFinished(FtpEvent event) throws FtpException;

	void downloadProgress(FtpEvent event) throws FtpException;

	void uploadFinished(FtpEvent event) throws FtpException;

	void uploadProgress(FtpEvent event) throws FtpException;

	/** {@inheritDoc} */
	default void progress(FtpProgressEvent event)
	{
		// Only the last element of the local path is passed on; for example, "/tmp/in/a.txt" gives
		// "a.txt". Without a local path the remote file name is used.
		String localName = event.getLocalPath() == null ? event.getFilename()
				: new File(event.getLocalPath()).getName();
		try
		{
			// Only direction 1 counts as a download. Every other value is reported as an upload.
			if(event.getDirection() == FtpEvent.FTP_DOWNLOAD)
			{
				downloadProgress(new FtpEvent(event.getSource(),FtpEvent.FTP_DOWNLOAD,event.getFilename(),
						localName,event.getBytesTransferred(),event.getTotal(),0));
			}
			else
			{
				uploadProgress(new FtpEvent(event.getSource(),FtpEvent.FTP_UPLOAD,event.getFilename(),
						localName,event.getBytesTransferred(),event.getTotal(),0));
			}
		}
		catch(FtpException e)
		{
			// a failing listener does not stop the transfer
		}
	}

	/** {@inheritDoc} */
	default void upload(FtpUploadEvent event)
	{
		String localName = event.getLocalPath() == null ? event.getFilename()
				: new File(event.getLocalPath()).getName();
		try
		{
			// The size sent fills both bytesRead and filesize, so a finished upload reads as
			// complete.
			uploadFinished(new FtpEvent(event.getSource(),FtpEvent.FTP_UPLOAD,event.getFilename(),localName,
					event.getSize(),event.getSize(),event.getTime()));
		}
		catch(FtpException e)
		{
			// a failing listener does not stop the transfer
		}
	}

	/** Renames are not passed on. */
	default void renameFile(FtpRenameFileEvent event)
	{
	}
}
